/*
 * Keeps a debug message log in a local SQLite table, with one shared instance created by init and
 * used through log or write. Writes are queued and inserted by a dedicated background thread, so
 * callers never wait on the database. Trimming old rows and reading all rows run as AsyncTasks,
 * and the read hands a DebugLogCursor back to a delegate on the UI thread. Dates are stored as
 * whole seconds.
 */
package com.zenvevex.espnfantasylm.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

public class DebugLog {

	public interface GetMessagesDelegate {
		void getMessagesSuccess(DebugLog debugLog, DebugLogCursor cursor);
		void getMessagesFailure(DebugLog debugLog);		
	}

	class DebugMessage {
		
		private Date mDate;
		private String mMessage;
		
		private DebugMessage(Date date, String message) {
			mDate = date;
			mMessage = message;
		}

		public Date getDate() {
			return mDate;
		}

		public String getMessage() {
			return mMessage;
		}
		
	}
	
	private static final String DATABASE_NAME = "debug.db";
	private static final String TABLE_NAME = "log";
	private static final int DATABASE_VERSION = 1;
	
	private SQLiteDatabase mDatabase;
	
	/**
	 * Column names are package-visible statics so DebugLogCursor can look up the same columns.
	 */
	static String KEY_ID = "_id";
	static String KEY_DATE = "_date";
	static String KEY_MESSAGE = "_message";

	class DebugDbHelper extends SQLiteOpenHelper {
		
		public DebugDbHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			final String CREATE_TABLE =
					"CREATE TABLE " + TABLE_NAME + "(" +
					KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
					KEY_DATE + " INTEGER, " +
					KEY_MESSAGE + " TEXT NOT NULL)";
			try {
				db.execSQL(CREATE_TABLE);
			} catch (SQLException e) {
				Log.e("DebugDbAdapter", "Couldn't create database table", e);
			}
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
		
	}
	
	class WriteThread extends Thread {

		private LinkedBlockingQueue<DebugMessage> m_WriteQueue;
		
		public WriteThread() {
			super("DebugLog->WriteThread");
			
			m_WriteQueue = new LinkedBlockingQueue<DebugLog.DebugMessage>();
		}
		
		@Override
		public void run() {
			// Blocks on the queue until a message arrives; an interrupt during the wait ends the
			// loop, and messages still queued are not written.
			while (!Thread.interrupted()) {
				try {
					DebugMessage m = m_WriteQueue.take();
					ContentValues values = new ContentValues();
					// Milliseconds are divided down to seconds, so 5,999 ms is stored as 5 and
					// sub-second precision is lost.
					values.put(DebugLog.KEY_DATE, m.getDate().getTime() / 1000);
					values.put(DebugLog.KEY_MESSAGE, m.getMessage());
					mDatabase.insert(TABLE_NAME, null, values);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		
		public void addMessage(DebugMessage message) {
			m_WriteQueue.add(message);
		}

	}
	
	class DeleteMessagesTask extends AsyncTask<Date, Void, Integer> {

		@Override
		protected Integer doInBackground(Date... dates) {
			Integer c = 0;
			try {
				long milliseconds = dates[0].getTime();
				long seconds = milliseconds / 1000;
				// Rows dated strictly before the cutoff second are removed; because the cutoff is
				// also truncated, a row in the same second as the cutoff is kept. If the delete
				// throws, the task reports 0.
				c = mDatabase.delete(TABLE_NAME, KEY_DATE + " < " + seconds, null);
			} catch (Exception e) {
			}
			return c;
		}
		
	}
	
	class GetMessagesTask extends AsyncTask<GetMessagesDelegate, Void, Boolean> {

		private GetMessagesDelegate mDelegate;
		private DebugLogCursor mCursor;
		
		@Override
		protected Boolean doInBackground(GetMessagesDelegate... params) {
			mDelegate = params[0];
			
			// Selects every row with no ordering clause; the open cursor is handed to the delegate
			// and is not closed here.
			mCursor = new DebugLogCursor(DebugLog.this, mDatabase.query(TABLE_NAME,
				new String[] { DebugLog.KEY_ID, DebugLog.KEY_DATE, DebugLog.KEY_MESSAGE },
				null, null, null, null, null));
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				mDelegate.getMessagesSuccess(DebugLog.this, mCursor);
			} else {
				mDelegate.getMessagesFailure(DebugLog.this);
			}
			super.onPostExecute(result);
		}
		
	}
	
	private static DebugLog sInstance;
	
	private WriteThread mWriteThread = new WriteThread();

	/**
	 * Creates the instance only once; if opening the database throws SQLiteException, null is
	 * returned and log stays a no-op until a later init succeeds.
	 */
	public static DebugLog init(Context context) {
		if (sInstance == null) {
			try {
				sInstance = new DebugLog(context);
			} catch (SQLiteException e) {
				sInstance = null;
			}
		}
		return sInstance;
	}
	
	public static DebugLog getInstance() {
		return sInstance;
	}
	
	public static void log(String message) {
		if (sInstance != null) {
			sInstance.write(message);
		}
	}
	
	private DebugLog(Context context) {

		mWriteThread.start();
		
		DebugDbHelper helper = new DebugDbHelper(context);
		mDatabase = helper.getWritableDatabase();
		
	}
	
	public void term() {
		mDatabase.close();
	}
	
	public void write(String message) {
		mWriteThread.addMessage(new DebugMessage(new Date(), message));
	}
	
	public void trimBeforeDate(Date date) {
		DeleteMessagesTask task = new DeleteMessagesTask();
		task.execute(date);
	}

	public void beginGetMessages(DebugLog.GetMessagesDelegate dlgt) {
		GetMessagesTask task = new GetMessagesTask();
		task.execute(dlgt);
	}
	
}
