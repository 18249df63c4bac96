package com.solrotix.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Small helpers shared by the network, web, video and widget parts.
 */
public class EspnUtils {

	private static final String[] VIDEO_EXTENSIONS = { ".mp4", ".3gp", ".m3u8" };

	/**
	 * The device's current offset from GMT in seconds, daylight saving included, e.g. "-18000"
	 * for New York in winter.
	 */
	public static String getCurrentGMTOffsetInSeconds() {
		// getOffset returns milliseconds for this instant, so daylight saving now in effect
		// counts: -18,000,000 ms gives "-18000".
		return String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
	}

	/**
	 * Appends key=value to the url's query, starting it with "?" when the url has none; the key
	 * and value are encoded.
	 */
	public static String addParamToUrl(String url, String key, String value) {
		// Any "?" in the url, wherever it sits, makes this append with "&".
		String separator = url.contains("?") ? "&" : "?";
		// Only the key and value are percent-encoded, e.g. "a b" becomes "a%20b"; the url is left
		// as given.
		return url + separator + Uri.encode(key) + "=" + Uri.encode(value);
	}

	/**
	 * True for a direct stream: an rtsp url, or a path ending in .mp4, .3gp or .m3u8 in any case.
	 */
	public static boolean isVideoUrl(String url) {
		Uri uri = Uri.parse(url);
		if ("rtsp".equalsIgnoreCase(uri.getScheme())) {
			return true;
		}
		String path = uri.getPath();
		if (path == null) {
			return false;
		}
		// Locale.US keeps the lowering the same on every device locale, so ".MP4" matches ".mp4".
		path = path.toLowerCase(Locale.US);
		for (String extension : VIDEO_EXTENSIONS) {
			if (path.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The logo the manifest gives the activity, or its application, or -1 when neither has one.
	 */
	public static int loadLogoFromManifest(Activity activity) {
		try {
			int logo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getLogoResource();
			// getLogoResource gives 0 when there is no logo; callers get -1 instead.
			return logo != 0 ? logo : -1;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	/**
	 * Opens launchURL (usually an app's own scheme); when no app takes it, opens fallbackURL.
	 */
	public static void handleExternalLink(Context context, String launchURL, String fallbackURL) {
		try {
			context.startActivity(viewIntent(launchURL));
		} catch (ActivityNotFoundException e) {
			// With no fallback a missing handler is dropped without any message.
			if (!TextUtils.isEmpty(fallbackURL)) {
				context.startActivity(viewIntent(fallbackURL));
			}
		}
	}

	private static Intent viewIntent(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets this start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
