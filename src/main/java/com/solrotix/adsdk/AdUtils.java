package com.solrotix.adsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Utility class used by the SDK for a variety of reasons. Primarily for convenience, i.e., easier usage throughout the SDK classes.
 * For the most part, all methods in this class are static.
 */
class AdUtils {

	/**
	 * Created when this class is first initialized, so it binds to that thread's Looper;
	 * initHandler exists so callers can force that to happen on the main thread before any dialog
	 * is posted.
	 */
	private static Handler sHandler = new Handler();

	/**
	 * Show an error dialog which just displays constant text passed in through this helper method. This method does nothing if the provided context is null.
	 * 
	 * @param context the context within which the error dialog is displayed
	 * @param title the title of the error dialog
	 * @param message the message displayed in the error dialog
	 * @param adUrl The url loaded in the AdView
	 * @post this method allows the error dialog to be displayed.
	 */
	public static void showErrorDialog(final Context context, final String title, final String message, final String adUrl) {
		if (context != null) {
			// Posted to the static Handler so the dialog is built on the Handler's thread even
			// when called from a background loader.
			sHandler.post(new Runnable() {
				public void run() {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(title);
						String errorMessage;
						if (null != adUrl) {
							// The message is used as a format string only when adUrl is present,
							// so it is expected to contain a %s slot for the URL.
							errorMessage = String.format(message, adUrl);
						} else {
							errorMessage = message;
						}

						builder.setMessage(errorMessage);
						builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setPositiveButton("E-Mail", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
								// Needed because the context may not be an Activity, and starting
								// an activity from a plain Context requires a new task.
								emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								emailIntent.setType("plain/text");
								emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
								// The e-mail body gets the raw message, not the formatted one, so
								// the ad URL is not included in it.
								emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
								context.startActivity(Intent.createChooser(emailIntent, "Send email using:"));
							}
						});

						builder.show();
					} catch (Exception e) {
						// Nothing we can do if the dialog can't be shown.
					}
				}
			});
		}
	}

	/**
	 * Builds the ad request URL. With an adCode of "a/b", a 320x50 size and an ord of "123", the
	 * result starts with ".../adx/a/b;app=espn;dcmt=text/xml;sz=320x50;ord=123". Optional key, dma
	 * and CRBLM segments follow, each led by ";". A null adCode throws.
	 */
	public static String generateAdUrl(Context context, String adCode, Rect size, String ord, String key, String dma, String swid) {
		// We append a ";" to ourselves so callers don't have to worry about forgetting to add it.
		if (!adCode.endsWith(";")) {
			adCode += ";";
		}
		
		StringBuilder url = new StringBuilder(String.format(Locale.US, AdClient.DOUBLE_CLICK_BASE, adCode, getSizeStringFromRect(size), ord));
		
		if( !TextUtils.isEmpty( key ) ){
			url.append( ";int=").append( key );
		}
		
		//Append the DMA String to the URL if needed
		if( !TextUtils.isEmpty( dma ) ){
			url.append( ";dma=" ).append( dma );
		}

		//If the caller supplied a SWID, then try to fetch the CRBLM values
		if( !TextUtils.isEmpty( swid ) ){
			// This may run a network request, so generateAdUrl must not be called on the main
			// thread when no stored CRBLM is valid.
			Map<String, String> crblm = getCRBLMSegments(context, swid);
			if( crblm != null && crblm.size() > 0 ){
				//Get the segments and add them to the URL
				String segString = getDeliminatedString(crblm, ";");
				url.append( segString );
			}
		}
		
		return url.toString();
	}

	/**
	 * Get the String equivalent of the passed Rect object.
	 * 
	 * @param rect The Rect object whose dimensions we want
	 * @return A String in the format widthxheight.
	 */
	public static String getSizeStringFromRect(Rect rect) {
		// A Rect of (0,0,320,50) yields "320x50".
		return new StringBuilder(String.valueOf(rect.width())).append("x").append(rect.height()).toString();
	}

	/**
	 * Load the creative for the provided AdComponent. Components whose creative is already loaded are left untouched.
	 * 
	 * @param context the context the AdComponent will be displayed in
	 * @param ac the AdComponent whose creative will be loaded
	 * @param debug whether or not we're in debug mode
	 * @post the bitmap data or an HTML block will be set on this AdComponent
	 */
	public static void loadCreativeForComponent(Context context, AdComponent ac, boolean debug) {	
		// Runs once per component: it is marked loaded even when the download fails or the URL is
		// empty, so a failed creative is not retried.
		if (!ac.isCreativeLoaded()) {
			String url = ac.getCreativeUrl();
			// Type 0 is handled as a downloaded image; every other type is handled as script-based
			// HTML.
			if (ac.getType() == AdComponent.TYPE_IMAGE) {
				byte[] bitmap = getByteArrayFromUrl(url);
				if (bitmap != null) {
					ac.setBitmapData(bitmap);
				} else if (debug) {
					AdUtils.showErrorDialog(context, context.getString(R.string.failed_to_load_ad_images_title), context.getString(R.string.failed_to_load_ad_images_message), url);
				}
			} else {
				// If this is HTML, we'll load the URL as a script inside a blank page.
				if (url != null && !TextUtils.isEmpty(url)) {
					// The creative URL is HTML-encoded before going into the src attribute, so
					// quotes in it cannot end the attribute.
					url = String.format(AdClient.HTML_TEMPLATE_FOR_AD_JS, TextUtils.htmlEncode(url));
					ac.setHTML(url);
				}
			}

			// We're done with this creative, so mark it as loaded.
			ac.setCreativeLoaded();
		}
	}

	/**
	 * Retrieve a byte array from a given url.
	 * 
	 * @param urlString the url where the data is located.
	 * @return the contents of the specified URL's response.
	 */
	public static byte[] getByteArrayFromUrl(String urlString) {
		byte data[] = null;
		if (urlString != null) {
			InputStream in = null;
			HttpURLConnection connection = null;

			try {
				URL url = new URL(urlString);
				connection = (HttpURLConnection) url.openConnection();
				// Anything other than 200, redirects included, leaves data null and the body
				// unread.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					in = connection.getInputStream();
					int read;
					int bufferSize = 1024;
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buffer = new byte[bufferSize];
					// A large body is held fully in memory; an OutOfMemoryError is caught below
					// and null is returned.
					while ((read = in.read(buffer, 0, bufferSize)) != -1) {
						bos.write(buffer, 0, read);
					}
					data = bos.toByteArray();
				}
			} catch (OutOfMemoryError oom) { 
				// Nothing to do, data will already be set to null.
				System.gc();
			} catch (MalformedURLException e) {
				// Nothing to do, data will already be set to null.
				e.printStackTrace();
			} catch (IOException e) {
				// Nothing to do, data will already be set to null.
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// Nothing to do, we've got our data already.
					}
				}

				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		return data;
	}


	/**
	 * Handles the parsing of the ad xml, either from the given xml string or from the given URL.
	 * 
	 * @param context the context we are operating within, for displaying error dialogs
	 * @param feedUrl the URL where the remote data is loaded from
	 * @param xml xml to parse instead of loading the URL, if not empty
	 * @param debug whether or not we're in debug mode
	 * @return the parsed MobileCreative, or null
	 */
	public static MobileCreative handleXmlParsing(Context context, URL feedUrl, String xml, boolean debug) {
		MobileCreative mc = null;

		// A null feedUrl returns null unless xml is supplied.
		if (feedUrl != null || !TextUtils.isEmpty(xml)) {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();

				// Inline xml takes priority; the URL is fetched only when xml is null or empty.
				if (!TextUtils.isEmpty(xml)) {
					Reader feedStream = new StringReader(xml);
					xpp.setInput(feedStream);
					mc = AdXMLParser.parse(context, xpp, debug); 
					feedStream.close();
				} else {
					// The stream is closed only when parse returns; IOException and
					// XmlPullParserException skip the close.
					InputStream feedStream = feedUrl.openConnection().getInputStream();
					xpp.setInput(feedStream, null);
					mc = AdXMLParser.parse(context, xpp, debug); 
					feedStream.close();
				}
			} catch (IOException e) {
				if (debug) {
					AdUtils.showErrorDialog(context, context.getResources().getString(R.string.failed_to_load_ad_xml_title), context.getResources().getString(R.string.failed_to_load_ad_xml_message), String.valueOf(feedUrl));
				}
			} catch (XmlPullParserException e) {
				if (debug) {
					// The parse-failure title is paired with the load-failure message here.
					AdUtils.showErrorDialog(context, context.getResources().getString(R.string.failed_to_parse_xml_title), context.getResources().getString(R.string.failed_to_load_ad_xml_message), String.valueOf(feedUrl));
				}
			}
		}
		
		return mc;
	}

	/**
	 * Get the current orientation of our device, either portrait or landscape.
	 * 
	 * @param context the Context used to determine the current screen orientation
	 * @pre in order to get an accurate reading of the current orientation, this method must be called from the main UI thread
	 * @return Configuration.ORIENTATION_LANDSCAPE or Configuration.ORIENTATION_PORTRAIT
	 */
	public static int getCurrentOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	/**
	 * Get the device's UI scale, which is just a measure of pixel size.
	 * 
	 * @param context the Context initially used to retrieve device metrics.
	 * @return the device's UI scale.
	 */
	public static float getDeviceUiScale(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Scale the given width and height, taken as dip values, by the device's display metrics.
	 * 
	 * @param width the width of the view
	 * @param height the height of the view
	 * @param displayMetrics the metrics of the device
	 * @return the converted ViewGroup.LayoutParams
	 */
	public static ViewGroup.LayoutParams convertFromDipToPixels(int width, int height, DisplayMetrics displayMetrics) {
		// At density 2.0, a 320x50 input gives 640x100; fractions are truncated.
		float pxWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, displayMetrics);
		float pxHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, displayMetrics);
		return new ViewGroup.LayoutParams((int) pxWidth, (int) pxHeight);
	}
	
	/**
	 * Does nothing; calling it forces this class, and its static Handler, to be initialized on the calling thread.
	 */
	public static void initHandler(){
		
	}
	
	/**
	 * Get the CRBLM segments associated with the provided swid String.
	 * 
	 * @param context The Context we're operating in
	 * @param swid The String containing the SWID value.
	 * @return a Map containing the CRBLM segment and values as key value pairs. Will return null if no CRBLM values were found.
	 */
	public static Map<String, String> getCRBLMSegments( Context context, String swid ){
		Map<String, String> decoded = null;
		
		// A stored, unexpired value avoids the network call; otherwise a fresh cookie is fetched
		// and stored.
		if(CrblmStorage.hasCrblm( context ) && !CrblmStorage.isCrblmExpired( context ) ){
			//If we have a non-expired CRBLM in storage, then return that
			decoded = CrblmStorage.getCrblmValue(context);
			
		}else{
			//If we don't have a CRBLM in storage, or it's expired, get a new one from the network
			//build the CRBLM URL
			String url = String.format( Locale.US, AdClient.CRBLM_GET, getRandomDigitString() );
			
			//Send the request to the server
			String crblmCookie = getCRBLMCookieFromNetwork( url, swid );
			
			//If we got a value, parse it and put it in storage
			if( !TextUtils.isEmpty(crblmCookie) ){
				//Get the response parts
				String[] parts = crblmCookie.split(";\\s*");
				String cookieOnly = null;
				
				//Get the current time in ms
				long now = System.currentTimeMillis();
				
				// Max-Age in seconds moves the stored expiry on from the current time.
				for( String part : parts ){
					if( part.startsWith( "CRBLM=" )){
						//This is the cookie for CRBLM
						// The limit of 2 keeps '=' padding in the value and an empty value as "".
						String[] pieces = part.split("=", 2);
						cookieOnly = pieces[1];
					}else if( part.startsWith( "Max-Age=" ) ){
						//Get the Max-Age in seconds
						String[] pieces = part.split("=");
						String sMaxAge = pieces[1];
						//Turn it into ms
						now += Long.valueOf(sMaxAge) * 1000;
					}
				}
				
				// If no CRBLM part was found, cookieOnly is null and decodeCRBLM throws a
				// NullPointerException.
				decoded = decodeCRBLM( cookieOnly );
				CrblmStorage.storeCrblm(context, decoded, now);
			}

		}
		
		return decoded;
		
	}
	
	/**
	 * Utility method to take the keys of a Map and return them as "seg=" entries, each prefixed by a delimiter
	 * @param map The Map to get keys from
	 * @param deliminator The String used to delimit values 
	 * @return The joined segments as a String
	 */
	public static String getDeliminatedString( Map<String, String> map, String deliminator ){
		// Only keys are written, so segment values are dropped. The map {"12":"5"} with ";" gives
		// ";seg=12"; key order follows the map's iteration order.
		StringBuilder builder = new StringBuilder("");
		Set<String> keys = map.keySet();
		
		for( String key : keys ){
			builder.append( deliminator ).append( "seg=" ).append( key );
		}
		
		return builder.toString();
	}
	
	/**
	 * Attempt to retrieve the CRBLM value from the network.
	 * 
	 * @param url The URL to download from
	 * @param swid the SWID cookie to send in the request
	 * @return a String containing the CRBLM cookie value. Will returns null on error.
	 */
	private static String getCRBLMCookieFromNetwork( String url, String swid ) {
		String response = null;
		
		if( url == null ){
			return response;
		}

		InputStream in = null;
		HttpURLConnection connection = null;
		try {
			URL serverUrl = new URL(url);
			connection = (HttpURLConnection) serverUrl.openConnection();
			//Add the SWID as a cookie
			connection.setRequestProperty("Cookie", "SWID=" + swid + ";");
			
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = connection.getInputStream();
				
				//Get the cookies
				List<String> cookies = connection.getHeaderFields().get("Set-Cookie");
				if( cookies != null ){
					for( String cookie : cookies ){
						// Only the first Set-Cookie header starting with "CRBLM" is kept, with all
						// its attributes.
						if( cookie.startsWith( "CRBLM" )){
							//Store the cookie
							response = cookie;
							//we're done with this
							break;
						}
					}
				}
			}
		} catch (OutOfMemoryError err) {
			// Nothing to do, data will already be set to null.
			System.gc();
		} catch (MalformedURLException e) {
			// Nothing to do, data will already be set to null.
			e.printStackTrace();
		} catch (IOException e) {
			// Nothing to do, data will already be set to null.
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// Nothing to do, we've got our data already.
				}
			}

			if (connection != null) {
				connection.disconnect();
			}
		}
		return response;
	}
	
	/**
	 * Get a random number as a String, padded to at least 10 characters.
	 */
	private static String getRandomDigitString(){
		Random r = new Random();
		// "%10d" only pads to width 10 with spaces; a negative long keeps its "-" sign.
		return String.format(Locale.US, "%10d", r.nextLong() );
	}
	

	/**
	 * Decode the segment id/value pairs packed base64-style into a CRBLM cookie value.
	 * 
	 * @param cookie the CRBLM cookie value
	 * @return a Map of segment ids to values, empty if the format is not recognized
	 */
	private static Map<String, String> decodeCRBLM( String cookie ){
		Map<String, String> segments = new HashMap<String, String>();
		//Only the CBLM-001 format is understood, anything else yields no segments
		if( !cookie.startsWith("CBLM-001:")){
			return segments;
		}
		
		// 9 is the length of the "CBLM-001:" prefix.
		String encoded = cookie.substring(9);
		
		int segmentId = 0;
		int state = 0;
		int value = 0;
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
		int pos = 0;
		int length = encoded.length();
		// Only whole 4-character groups are decoded; 1 to 3 trailing characters are ignored.
		int limit = length - length % 4;
		while (pos < limit) {
			// Index 64 is '='. A character outside the alphabet gives -1, which is not treated as
			// padding.
			int c1 = alphabet.indexOf(encoded.charAt(pos++));
			int c2 = alphabet.indexOf(encoded.charAt(pos++));
			// The state cycles 0..5 per decoded byte: bytes at states 0 and 1 form a 16-bit
			// segment id, and bytes at states 2..5 form a 32-bit value stored once the sixth byte
			// arrives.
			int next = state + 1;
			value |= (c2 >> 4 | c1 << 2) << (state != 0 ? 0 : 8);
			next %= 6;
			// Multiplying by 0 clears the accumulator when a new id or value starts, at states 0
			// and 2.
			value *= next != 0 && next - 2 != 0 ? 1 : 0;
			int c3 = alphabet.indexOf(encoded.charAt(pos++));
			// A '=' in the third or fourth position adds no byte and leaves the state where it
			// was.
			if (c3 != 64) {
				int after = next + 1;
				value |= (c3 >> 2 | (c2 & 0xf) << 4) << (next != 0 ? 0 : 8);
				if (after - 2 == 0) {
					segmentId = value;
				}
				next = after % 6;
				value *= next != 0 && next - 2 != 0 ? 1 : 0;
			}
			int c4 = alphabet.indexOf(encoded.charAt(pos++));
			if (c4 != 64) {
				int after = next + 1;
				value |= ((c3 & 3) << 6 | c4) << (next != 0 ? 0 : 8);
				if (after - 6 == 0) {
					// A repeated segment id overwrites the earlier value.
					segments.put(String.valueOf(segmentId), String.valueOf(value));
				}
				state = after % 6;
				value *= state != 0 && state - 2 != 0 ? 1 : 0;
				continue;
			}
			state = next;
		}
		return segments;
	}

}
