package com.solrotix.adsdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Random;

/**
 * AdClient is the main controller class for all ad creation tasks. In order to
 * create any ads, AdClient must be called with proper parameters.
 * 
 */
public class AdClient {
	private static final String TAG = AdClient.class.getSimpleName();
	// URLs; the system property adsdk.server (e.g. http://127.0.0.1:8643, the ad-server stand-in)
	// takes the place of the ad, CRBLM and script hosts
	static final String DOUBLE_CLICK_BASE = server("http://ad.doubleclick.net") + "/N6444/adx/%1$sapp=espn;dcmt=text/xml;sz=%2$s;ord=%3$s";
	static final String HTML_TEMPLATE_FOR_AD_JS = "<html><head><script>var isESPNSDK = true;</script><script src=\"" + server("https://a.espncdn.com") + "/combiner/c?v=2&js=m/apps/common/android/linkLanguage.js&minify=false\"></script><script src=\"%1$s\"></script><style>html, body { margin: 0; padding: 0; }</style></head><body></body></html>";
	static final String CRBLM_GET = server("http://log.go.com") + "/log?srvc=sz&guid=%1$s&a=100";

	private static String server(String host) {
		return System.getProperty("adsdk.server", host);
	}

	/**
	 * Returns a string of 9 digits long which would be used as the ordinal
	 * value for the DoubleClick URL.
	 * 
	 * @return string of 9 digits long for the ordinal value
	 */
	public static String getOrdinalValueString() {
		// nextInt(1000000000) gives 0 to 999999999 and %09d left-pads with zeros, so the result is
		// always nine digits, e.g. 42 becomes "000000042".
		Random random = new Random();
		return String.format("%09d", random.nextInt(1000000000));
	}

	/**
	 * Main method used to create ads
	 * 
	 * @param context
	 *            Application or Activity context
	 * @param adLocation
	 *            Gravity applied to the ad's child view
	 * @param key
	 *            Ad key; must not be empty
	 * @param size
	 *            The size of the ad slot
	 * @param ord
	 *            Ordinal value; a random one is generated when empty
	 * @param type
	 *            {@link AdType}
	 * @param swidValue
	 *            String value of the SWID
	 * @param dma
	 *            DMA value
	 * @param debug
	 *            Whether to show debug error dialogs
	 * @param adClientListener
	 *            Callback interface for events
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void createAd(Context context, Rect size, int adLocation,
			String key, AdType type, String ord, String swidValue,
			String dma, boolean debug, AdClientCallbacks adClientListener) {

		// Key, size and type are checked before any task is built, so a bad call fails at once on
		// the calling thread instead of inside the background load.
		if (TextUtils.isEmpty(key)) {
			throw new RuntimeException("Key cannot be empty/null value!");
		}

		if (size == null) {
			throw new RuntimeException("size cannot be null value!");
		}

		if (type == null) {
			throw new RuntimeException("type cannot be null value!");
		}

		// A caller-supplied ordinal is kept as given; only a null or empty one is replaced with a
		// random nine-digit value.
		String tempOrd = ord;
		if (TextUtils.isEmpty(tempOrd)) {
			tempOrd = AdClient.getOrdinalValueString();
		}

		// The true flag and null XML mark this as a network load by key, the opposite of
		// displayAdFromXML.
		final LoadAdTask loader = new LoadAdTask(context, adLocation, key,
				size, tempOrd, type.toString(), dma, swidValue, true, null,
				adClientListener, debug);

		// Use a different Async execution method on HoneyComb and above
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// From API 11 plain execute() runs tasks one at a time, so the thread pool lets
			// several ad loads proceed in parallel.
			loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			loader.execute();
		}
	}

	/**
	 * Alternate method to create and display ads by passing in an XML string
	 * 
	 * @param context
	 *            Application or Activity context
	 * @param adLocation
	 *            Gravity applied to the ad's child view
	 * @param xmlString
	 *            XML formatted ad
	 * @param debug
	 *            Whether to show debug error dialogs
	 * @param adClientListener
	 *            Callback interface for events
	 */
	public static void displayAdFromXML(Context context, int adLocation,
			String xmlString, boolean debug,
			AdClientCallbacks adClientListener) {
		// Key, size, ordinal, type, DMA and SWID are all null here because the ad comes from the
		// supplied XML string; the false flag marks that mode.
		final LoadAdTask loader = new LoadAdTask(context, adLocation, null,
				null, null, null, null, null, false, xmlString,
				adClientListener, debug);
		// This always uses plain execute(), so on API 11 and above the task is queued behind other
		// serial AsyncTasks.
		loader.execute();
	}

	/**
	 * Save the necessary information from an AdView to a bundle for future
	 * restore
	 * 
	 * @param adView
	 *            The AdView to save
	 * @param outState
	 *            Bundle in which to store information
	 */
	public static void writeToBundle(AdView adView, Bundle outState) {
		adView.writeToBundle(outState);
	}

	/**
	 * Restore an AdView from a bundle
	 * 
	 * @param context
	 *            Activity or Application context
	 * @param savedInstanceState
	 *            Bundle from which to restore information
	 * @param adLocation
	 *            Gravity applied to the ad's child view
	 * @param debug
	 *            Whether to show debug error dialogs
	 * @param adClientListener
	 *            Callback interface for events
	 */
	public static void restoreFromBundle(Context context,
			Bundle savedInstanceState, int adLocation, boolean debug,
			AdClientCallbacks adClientListener) {
		// A null bundle means nothing was saved, so no view is created and no callback fires.
		if (savedInstanceState != null) {
			MobileCreative mobileCreative = AdView
					.getCreativeFromBundle(savedInstanceState);

			// If the bundle holds no creative the restore ends silently without calling any
			// listener method.
			if (mobileCreative == null) {
				return;
			}

			// The orientation is refreshed before tracking and view creation, since the device may
			// have rotated since the bundle was written.
			mobileCreative.setOrientation(AdUtils.getCurrentOrientation(context));
			AdView adView;

			AdClient.trackOrientationChangeIfNeeded(context, mobileCreative,
					debug);

			adView = new AdView(context, mobileCreative, adLocation,
					adClientListener, debug);
			// onAdLoaded fires before the first component is shown, so the listener can attach the
			// view first.
			adClientListener.onAdLoaded(adView);
			adView.displayFirstAdComponent();
		}
	}

	private static void trackOrientationChangeIfNeeded(Context context,
			MobileCreative mobileCreative, boolean debug) {
		// The orientation URL is pinged only while the current unit is not yet marked as tracked,
		// which avoids duplicate pings across restores.
		if (!mobileCreative.getCurrentAdUnit().wasOrientationTracked()) {
			AdTracking.pingTrackingUrl(context,
					mobileCreative.getOrientationTrackingUrl(), debug);
			mobileCreative.getCurrentAdUnit().setOrientationTracked(true);
		}
	}
}
