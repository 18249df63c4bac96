/*
 * Forwards info-level messages straight to the Android log under the given tag.
 */
package com.zenvevex.android.commons.util;

import android.util.Log;

public class GoLog {
	
	public static void i(String tag, String message) {
		Log.i(tag, message);
	}
}
