/*
 * Sends a one-shot HTTP GET to a tracking URL on a newly started thread, so the caller returns at
 * once; only the status code is requested and the body is never read. Any exception ends the ping,
 * with a debug dialog when one is requested.
 */
package com.solrotix.adsdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * AdTracking pings logging URLs for different events and triggers
 */
class AdTracking {

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void pingTrackingUrl(final Context context,
			final String urlString, final boolean showDebugDialog) {
		// Ping the tracking URL on a background thread
		Thread thread = new Thread() {
			@Override
			public void run() {

				HttpURLConnection conn = null;
				try {

					// A null URL sends nothing, and the thread simply ends.
					if (urlString != null) {
						URL url = new URL(urlString.trim());

						conn = (HttpURLConnection) url.openConnection();
						conn.setReadTimeout(10000);
						conn.setConnectTimeout(15000);
						conn.setRequestMethod("GET");
						conn.setDoInput(true);

						// Asking for the response code is what actually sends the request.
						conn.getResponseCode();
					}

				} catch (Exception e) {
					if (showDebugDialog) {
						AdUtils.showErrorDialog(
								context,
								context.getResources().getString(
										R.string.failed_to_ping_tracking_title),
								context.getResources().getString(
										R.string.failed_to_ping_tracking_message),
								urlString);
					}
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		};

		thread.start();
	}
}
