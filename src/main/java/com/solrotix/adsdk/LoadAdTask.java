package com.solrotix.adsdk;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * An AsyncTask used to generate an Ad URL, retrieve the Ad Xml, parse it, then preemptively cache the current AdComponent
 * in the background, then finally creates an AdView and notifies the client application through the AdClientCallbacks.
 */
class LoadAdTask extends AsyncTask<Void, Void, MobileCreative> {

	AdClientCallbacks mCallbacks;

	/**
	 * Used from the background thread and the UI thread, so it must stay valid for the whole task.
	 */
	Context mContext;
	int mChildGravity;
	String mKey;
	Rect mSize;
	String mOrd;
	String mType;
	String mDma;
	String mSwid;
	boolean mLoadXml;
	String mXmlString;
	boolean mDebug;
	/**
	 * Written in doInBackground and read in onPostExecute; it only stays false when no
	 * MobileCreative was produced, where the null result causes the failure path instead.
	 */
	boolean mBadXml;

	/**
	 * Initializes the AsyncTask to generate an Ad URL, get the Ad XML, parse it, then pre-emptively cache the 
	 * first AdComponent.
	 *
	 * @param context Any initialized Context
	 * @param childGravity The layout gravity the AdView container should adhere to.
	 * @param key The main portion of the Ad Call
	 * @param sz The Rectangle size of the current device.
	 * @param ord The ord value of the Ad Call
	 * @param type The type value of the Ad Call
	 * @param dma The dma value of the Ad Call
	 * @param swid The SWID value of the current user
	 * @param loadNewXML Set to true to load and parse the Ad Xml, false to skip loading
	 * @param xmlString The Ad Xml String handed to the Xml parsing
	 * @param callbacks The AdClientCallbacks to handle success/failure between the app and AdView.
	 * @param debug Set to true to enable debugging (error dialogs/logs).  Any debugging specific code should be gated by this field.
	 */
	public LoadAdTask(Context context, int childGravity, String key, Rect sz, String ord, String type, String dma,
			String swid, boolean loadNewXML, String xmlString, AdClientCallbacks callbacks, boolean debug) {
		mContext = context;
		mChildGravity = childGravity;
		mKey = key;
		mSize = sz;
		mOrd = ord;
		mType = type;
		mDma = dma;
		mSwid = swid;
		mLoadXml = loadNewXML;
		mXmlString = xmlString;
		mCallbacks = callbacks;
		mDebug = debug;

		// Create static handler for creative
		AdUtils.initHandler();
	}

	@Override
	protected MobileCreative doInBackground(Void... nothing) {

		MobileCreative mc = null;

		if (mLoadXml) {
			// Generate the URL as a String
			String urlString = AdUtils.generateAdUrl(mContext, mKey, mSize, mOrd, mType, mDma, mSwid);
			if (mDebug)
				Log.d("AdClient", urlString);

			// Decoding first and then rebuilding through the multi-argument URI constructor
			// re-encodes every component once, so a URL that arrives partly encoded is not double
			// encoded.
			try {
				// Create a properly formatted URL URI.
				URL tempUnencoded = new URL(URLDecoder.decode(urlString, "UTF-8"));
				URI temp = new URI(tempUnencoded.getProtocol(), tempUnencoded.getUserInfo(), tempUnencoded.getHost(),
						tempUnencoded.getPort(), tempUnencoded.getPath(), tempUnencoded.getQuery(),
						tempUnencoded.getRef());

				// Retrieve the XML and parse into a MobileCreative
				mc = AdUtils.handleXmlParsing(mContext, temp.toURL(), mXmlString, mDebug);

			} catch (URISyntaxException e) {
				// All three URL errors fall through with mc still null, so the task reports
				// onAdLoadFail; the dialog is only shown in debug mode.
				if (mDebug) {
					AdUtils.showErrorDialog(mContext, mContext.getString(R.string.invalid_url_title),
							mContext.getString(R.string.invalid_url_message), urlString);
				}
			} catch (UnsupportedEncodingException e) {
				if (mDebug) {
					AdUtils.showErrorDialog(mContext, mContext.getString(R.string.invalid_url_title),
							mContext.getString(R.string.invalid_url_message), urlString);
				}
			} catch (MalformedURLException e) {
				if (mDebug) {
					AdUtils.showErrorDialog(mContext, mContext.getString(R.string.invalid_url_title),
							mContext.getString(R.string.invalid_url_message), urlString);
				}
			}
		} else {
			// The ad's XML was handed in (displayAdFromXML): there is no request to build.
			mc = AdUtils.handleXmlParsing(mContext, null, mXmlString, mDebug);
		}

		// Null check to see if we succeeded
		if (mc == null) {
			// Covers any URL or parse failure.
			return null;
		}

		// Set the Orientation
		mc.setOrientation(AdUtils.getCurrentOrientation(mContext));

		// if MobileCreative is to be returned and it has invalid data
		mBadXml = (mc.getAdUnits() == null || mc.getAdUnits().isEmpty()
				|| mc.getCurrentAdUnit().getAdComponents() == null || mc.getCurrentAdUnit().getAdComponents().isEmpty());

		// grab the first AdComponent, and cache it
		if (!mBadXml) {
			// Caching happens here on the background thread so the first component's creative is
			// ready before the view shows it.
			AdComponent ad = mc.getCurrentAdUnit().getCurrentAdComponent();
			AdUtils.loadCreativeForComponent(mContext, ad, mDebug);
		}

		return mc;
	}

	/**
	 * Result of doInBackground(), will create an AdView and execute it's first AdComponent if the callbacks are valid.
	 * <p/>
	 * This will run on the UI thread
	 *
	 * @param mc The MobileCreative that we are giving the AdView.  A valid MobileCreative will have downloaded the XML successfully, 
	 * and at least downloaded the first portion of a creative (not guaranteed to have loaded the image tile). 
	 */
	@Override
	protected void onPostExecute(MobileCreative mc) {

		// Run the Ad
		if (!mBadXml && mc != null) {
			if (mCallbacks != null) {
				// The AdView is handed to the client before display so the client can attach it
				// first.
				AdView view = new AdView(mContext, mc, mChildGravity, mCallbacks, mDebug);
				mCallbacks.onAdLoaded(view);
				view.displayFirstAdComponent();
			}
		} else {
			if (mCallbacks != null) {
				mCallbacks.onAdLoadFail();
			}
		}
	}
}
