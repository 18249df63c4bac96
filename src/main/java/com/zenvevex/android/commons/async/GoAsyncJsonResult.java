/*
 * Wraps a JSON object, possibly null, as a task result and adds static lookups that forward
 * unchanged to the JSONUtil method with the same arguments, so defaults and missing-key handling
 * are JSONUtil's. Each lookup takes the object or array to search as an argument, so subclasses
 * can use them on nested values as well as on getJSONobject().
 */
package com.zenvevex.android.commons.async;

import com.zenvevex.android.commons.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A result holding a JSON document (may be null), with the JSONUtil lookups its subclasses use.
 */
public class GoAsyncJsonResult extends GoAsyncResult {

	private final JSONObject mJSONObject;

	public GoAsyncJsonResult(JSONObject json) {
		mJSONObject = json;
	}

	/**
	 * Returns the very object given to the constructor, so changes to it show through every
	 * holder.
	 */
	public JSONObject getJSONobject() {
		return mJSONObject;
	}

	public static String getString(String key, String def, JSONObject json) {
		return JSONUtil.getString(key, def, json);
	}

	public static String getString(int index, String def, JSONArray json) {
		return JSONUtil.getString(index, def, json);
	}

	public static boolean getBoolean(String key, boolean def, JSONObject json) {
		return JSONUtil.getBoolean(key, def, json);
	}

	public static int getInt(String key, int def, JSONObject json) {
		return JSONUtil.getInt(key, def, json);
	}

	public static int getInt(int index, int def, JSONArray json) {
		return JSONUtil.getInt(index, def, json);
	}

	public static double getDouble(String key, double def, JSONObject json) {
		return JSONUtil.getDouble(key, def, json);
	}

	public static JSONArray getJSONArray(String key, JSONArray def, JSONObject json) {
		return JSONUtil.getJSONArray(key, def, json);
	}

	/**
	 * Takes a flag instead of a default; what the flag does is left to JSONUtil.
	 */
	public static JSONArray getJSONArray(String key, JSONObject json, boolean replaceWithAnEmptyArrayIfNull) {
		return JSONUtil.getJSONArray(key, json, replaceWithAnEmptyArrayIfNull);
	}

	public static JSONArray getJSONArray(int index, JSONArray def, JSONArray json) {
		return JSONUtil.getJSONArray(index, def, json);
	}

	public static JSONObject getJSONObject(String key, JSONObject def, JSONObject json) {
		return JSONUtil.getJSONObject(key, def, json);
	}

	public static JSONObject getJSONObject(int index, JSONObject def, JSONArray json) {
		return JSONUtil.getJSONObject(index, def, json);
	}
}
