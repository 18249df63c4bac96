/*
 * Wraps a cursor over the debug log table, resolving the date and message column indexes once and
 * turning stored seconds back into a Date, so 5 becomes 5,000 ms.
 */
package com.zenvevex.espnfantasylm.util;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Date;

public class DebugLogCursor extends CursorWrapper {

	private int mDateColumnIndex;
	private int mMessageColumnIndex;

	DebugLogCursor(DebugLog debugLog, Cursor cursor) {
		super(cursor);
		mDateColumnIndex = getColumnIndex(DebugLog.KEY_DATE);
		mMessageColumnIndex = getColumnIndex(DebugLog.KEY_MESSAGE);
	}
	
	public Date getDate() {
		long seconds = getLong(mDateColumnIndex);
		long milliseconds = seconds * 1000;
		return new Date(milliseconds);
	}
	
	public String getMessage() {
		return getString(mMessageColumnIndex);
	}
	
}
