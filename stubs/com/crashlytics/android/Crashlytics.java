/*
 * Stand-in for Crashlytics 1.x (a crash-reporting service, not rebuilt here): it keeps the
 * context it is started with and the user identifier it is told, and reports nothing.
 */
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {

	private static Context sContext;
	private static String sUserIdentifier;

	private Crashlytics() {
	}

	public static void start(Context context) {
		sContext = context.getApplicationContext();
	}

	public static void setUserIdentifier(String identifier) {
		sUserIdentifier = identifier;
	}

	public static String getUserIdentifier() {
		return sUserIdentifier;
	}
}
