/*
 * Stand-in for the comScore analytics library (a measurement service, not rebuilt here): it
 * keeps the context it is given and whether the app is in the foreground, and sends nothing.
 */
package com.comscore.analytics;

import android.content.Context;

public final class comScore {

	private static Context sAppContext;
	private static int sForegroundCount;

	private comScore() {
	}

	public static void setAppContext(Context context) {
		sAppContext = context;
	}

	public static synchronized void onEnterForeground() {
		sForegroundCount++;
	}

	public static synchronized void onExitForeground() {
		sForegroundCount--;
	}

	public static synchronized boolean isInForeground() {
		return sForegroundCount > 0;
	}
}
