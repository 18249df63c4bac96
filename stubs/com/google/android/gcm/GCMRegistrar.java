/*
 * Stand-in for the legacy GCM client's GCMRegistrar (Google's push service is not rebuilt here).
 * It works on the device side only: register() makes a registration id here and hands it on
 * through the REGISTRATION broadcast, GCMBroadcastReceiver and the app's GCMBaseIntentService,
 * the path a registration takes; unregister() goes the same way. The id and the on-server flag
 * with its lifespan are kept in SharedPreferences.
 */
package com.google.android.gcm;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";

	private static final String PREFS = "com.google.android.gcm";
	private static final String KEY_REGISTRATION_ID = "regId";
	private static final String KEY_ON_SERVER = "onServer";
	private static final String KEY_ON_SERVER_UNTIL = "onServerUntil";
	private static final String KEY_ON_SERVER_LIFESPAN = "onServerLifespan";
	private static final long DEFAULT_ON_SERVER_LIFESPAN = 7L * 24 * 60 * 60 * 1000;

	private GCMRegistrar() {
	}

	/** Throws UnsupportedOperationException on a platform older than GCM needs. */
	public static void checkDevice(Context context) {
		// The library also throws when the Google services framework is absent; this stub checks
		// only the version.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			throw new UnsupportedOperationException("GCM needs Android 2.2 or later");
		}
	}

	/**
	 * Throws IllegalStateException unless the manifest declares the package's C2D_MESSAGE
	 * permission and a receiver of the REGISTRATION and RECEIVE broadcasts for the package.
	 */
	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		String pkg = context.getPackageName();
		String permission = pkg + ".permission.C2D_MESSAGE";
		try {
			pm.getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Permission " + permission + " is not declared");
		}
		for (String action : new String[] { ACTION_REGISTRATION, ACTION_RECEIVE }) {
			if (pm.queryBroadcastReceivers(toPackage(context, new Intent(action)), 0).isEmpty()) {
				throw new IllegalStateException("No receiver for " + action + " in " + pkg);
			}
		}
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		// The id is made on the device from the sender ids and a random UUID; the library asks
		// Google's servers for one.
		intent.putExtra(EXTRA_REGISTRATION_ID, TextUtils.join(",", senderIds) + ":" + UUID.randomUUID());
		context.sendBroadcast(toPackage(context, intent));
	}

	public static void unregister(Context context) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
		context.sendBroadcast(toPackage(context, intent));
	}

	/** The registration id, or "" when the device is not registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REGISTRATION_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	static void setRegistrationId(Context context, String registrationId) {
		prefs(context).edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
	}

	/** Marks the registration as known to the app's server, for the lifespan set last. */
	public static void setRegisteredOnServer(Context context, boolean flag) {
		SharedPreferences prefs = prefs(context);
		long until = System.currentTimeMillis() + prefs.getLong(KEY_ON_SERVER_LIFESPAN, DEFAULT_ON_SERVER_LIFESPAN);
		prefs.edit().putBoolean(KEY_ON_SERVER, flag).putLong(KEY_ON_SERVER_UNTIL, until).commit();
	}

	/** True once setRegisteredOnServer(true) was called and its lifespan has not run out. */
	public static boolean isRegisteredOnServer(Context context) {
		SharedPreferences prefs = prefs(context);
		return prefs.getBoolean(KEY_ON_SERVER, false)
				&& System.currentTimeMillis() <= prefs.getLong(KEY_ON_SERVER_UNTIL, 0);
	}

	public static void setRegisterOnServerLifespan(Context context, long lifespan) {
		prefs(context).edit().putLong(KEY_ON_SERVER_LIFESPAN, lifespan).commit();
	}

	private static Intent toPackage(Context context, Intent intent) {
		String pkg = context.getPackageName();
		return intent.setPackage(pkg).addCategory(pkg);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
