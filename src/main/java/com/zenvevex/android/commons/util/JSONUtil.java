/*
 * Reads typed values from org.json objects and arrays without throwing. Each getter starts from
 * the caller's default and replaces it only when the container is non-null and either holds the
 * key or has an index below its length. A value that cannot be converted prints a stack trace, and
 * the default is returned. The last getJSONArray has no default and can supply a new empty array
 * instead.
 */
package com.zenvevex.android.commons.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	public static boolean getBoolean(final String key, final boolean def, JSONObject jsonObj) {
		boolean result = def;
		// has() is false for a missing key, so that case returns def with no trace. Only a value
		// that is present but unconvertible reaches the catch, such as the string "abc" for
		// getBoolean.
		if ((jsonObj != null) && jsonObj.has(key)) {
			try {
				result = jsonObj.getBoolean(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static int getInt(final String key, final int def, JSONObject jsonObj) {
		int result = def;
		if ((jsonObj != null) && jsonObj.has(key)) {
			try {
				// getInt coerces numbers and numeric strings by truncating them, so 12.9 and
				// "12.9" both give 12.
				result = jsonObj.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static int getInt(final int key, final int def, JSONArray jsonObj) {
		int result = def;
		// The length is checked before reading, so key 3 on a three-element array returns def
		// without a trace.
		if ((jsonObj != null) && (jsonObj.length() > key)) {
			try {
				result = jsonObj.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static long getLong(final String key, final long def, JSONObject jsonObj) {
		long result = def;
		if ((jsonObj != null) && jsonObj.has(key)) {
			try {
				result = jsonObj.getLong(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static String getString(final String key, final String def, JSONObject jsonObj) {
		String result = def;
		if ((jsonObj != null) && jsonObj.has(key)) {
			try {
				// Non-string values are turned into their text, so the number 5 comes back as "5"
				// rather than falling back to def.
				result = jsonObj.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static String getString(final int key, final String def, JSONArray jsonObj) {
		String result = def;
		if ((jsonObj != null) && (jsonObj.length() > key)) {
			try {
				result = jsonObj.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Boxed so the caller can pass null as the default; a value that is found gets autoboxed.
	 */
	public static Double getDouble(final String key, final Double def, JSONObject jsonObj) {
		Double result = def;
		if ((jsonObj != null) && jsonObj.has(key)) {
			try {
				result = jsonObj.getDouble(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static JSONObject getJSONObject(final String key, final JSONObject def, JSONObject jsonObj) {
		JSONObject result = def;
		if ((jsonObj != null) && jsonObj.has(key)) {
			try {
				result = jsonObj.getJSONObject(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static JSONObject getJSONObject(final int key, final JSONObject def, JSONArray jsonObj) {
		JSONObject result = def;
		if ((jsonObj != null) && (jsonObj.length() > key)) {
			try {
				result = jsonObj.getJSONObject(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static JSONArray getJSONArray(final int key, final JSONArray def, JSONArray jsonObj) {
		JSONArray result = def;
		if ((jsonObj != null) && (jsonObj.length() > key)) {
			try {
				result = jsonObj.getJSONArray(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static JSONArray getJSONArray(final String key, final JSONArray def, JSONObject jsonObj) {
		JSONArray result = def;
		if ((jsonObj != null) && jsonObj.has(key)) {
			try {
				result = jsonObj.getJSONArray(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static JSONArray getJSONArray(final String key, final JSONObject jsonObj, boolean replaceWithAnEmptyArrayIfNull) {
		JSONArray result = null;
		if ((jsonObj != null) && jsonObj.has(key)) {
			try {
				result = jsonObj.getJSONArray(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A missing key and a value that is not an array both leave result null. With the flag
		// set, the caller then gets a new JSONArray, so a key mapped to "x" yields an empty array.
		if ((result == null) && replaceWithAnEmptyArrayIfNull) {
			result = new JSONArray();
		}
		return result;
	}
}
