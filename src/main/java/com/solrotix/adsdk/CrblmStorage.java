package com.solrotix.adsdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores the CRBLM data in shared preferences.
 */
class CrblmStorage {

	private static final String CRBLM_PREF = "com.solrotix.adsdk.CRBLM";
	private static final String CRBLM_EXPIRES = "CRBLM_EXPIRES";
	private static final String CRBLM_VALUE = "CRBLM_VALUE";

	/**
	 * Stores a CRBLM Map, which will be converted into delimited string for storage
	 *
	 * @param context Any context, as long as we have a valid context.
	 * @param value The CRBLM value map
	 * @param exp The expire time stamp that we write too
	 */
	public static void storeCrblm(Context context, Map<String, String> value, long exp) {

		// Convert Map to delimited String
		StringBuilder crblmBuilder = new StringBuilder("");
		// The map is written as key=value pairs joined by commas, e.g. {a=1, b=2} becomes
		// "a=1,b=2"; keys or values containing ',' or '=' will not split back into the same map.
		int i = 0;

		for (Map.Entry<String, String> entry : value.entrySet()) {
			if (i > 0) {
				crblmBuilder.append(",");
			}
			crblmBuilder.append(entry.getKey()).append("=").append(entry.getValue());
			i++;
		}

		// An empty map stores an empty string, which getCrblmValue treats the same as no value and
		// returns null.
		String store = crblmBuilder.toString();

		// Store it
		context.getSharedPreferences(CRBLM_PREF, Context.MODE_PRIVATE).edit().putLong(CRBLM_EXPIRES, exp)
				.putString(CRBLM_VALUE, store).commit();
	}

	/**
	 * Quick check to see if we have crblm data existing
	 *
	 * @param context Any context, as long as we have a valid context.
	 * @return True if we have values saved, false otherwise
	 */
	public static boolean hasCrblm(Context context) {
		// True even when the stored string is empty or expired; pair with isCrblmExpired before
		// use.
		return context.getSharedPreferences(CRBLM_PREF, Context.MODE_PRIVATE).contains(CRBLM_VALUE);
	}

	/**
	 * Returns true if our CRBLM value has hit it's expiration time stamp.
	 *
	 * @param context Any context, as long as we have a valid context.
	 * @return True if our current CRBLM values are expired, false otherwise.
	 */
	public static boolean isCrblmExpired(Context context) {
		// With no stored expiry the default is Long.MIN_VALUE, so a missing timestamp always reads
		// as expired.
		long storedExp = context.getSharedPreferences(CRBLM_PREF, Context.MODE_PRIVATE).getLong(CRBLM_EXPIRES,
				Long.MIN_VALUE);
		// exp is compared against wall-clock milliseconds, so callers must pass an absolute epoch
		// time, not a duration.
		return System.currentTimeMillis() > storedExp;
	}

	/**
	 * Gets the current CRBLM values, converting the delimited String into a Map and returns it.
	 *
	 * @param context Any context, as long as we have a valid context.
	 * @return A Map containing the CRBLM Key/Values, null if none found.
	 */
	public static Map<String, String> getCrblmValue(Context context) {
		Map<String, String> crblmValues = null;
		String storedString = context.getSharedPreferences(CRBLM_PREF, Context.MODE_PRIVATE).getString(CRBLM_VALUE,
				null);

		if (!TextUtils.isEmpty(storedString)) {
			String[] segments = storedString.split(",");
			crblmValues = new HashMap<String, String>();
			for (String s : segments) {
				// The -1 limit keeps an empty value, so "k=" reads back as k with "".
				String[] keyValue = s.split("=", -1);
				crblmValues.put(keyValue[0], keyValue[1]);
			}
		}

		return crblmValues;
	}
}
