/*
 * Stand-in for the Facebook SDK 3 Session (a sign-in service, not rebuilt here). Opening a session
 * only makes it the active one and leaves it OPENING: nobody is signed in by the stand-in itself.
 * A test's own call to finishOpening(token) opens it; closing clears the token. Each change is
 * told to the callback of the last open request.
 */
package com.facebook;

import java.util.List;

import android.app.Activity;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback mCallback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}

		/** Nobody grants permissions here, so they are not kept. */
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}
	}

	private static Session sActiveSession;

	private SessionState mState = SessionState.CREATED;
	private StatusCallback mCallback;
	private String mAccessToken;

	public static Session getActiveSession() {
		return sActiveSession;
	}

	/** Makes a new session the active one and opens it for reading. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		sActiveSession = new Session();
		sActiveSession.openForRead(new OpenRequest(activity).setCallback(callback));
		return sActiveSession;
	}

	public void openForRead(OpenRequest request) {
		mCallback = request.mCallback;
		mState = SessionState.OPENING;
	}

	/** Opens an opening session with the given token: only a test calls this. */
	public void finishOpening(String accessToken) {
		if (mState == SessionState.OPENING) {
			mAccessToken = accessToken;
			setState(SessionState.OPENED);
		}
	}

	public void closeAndClearTokenInformation() {
		mAccessToken = null;
		setState(SessionState.CLOSED);
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED;
	}

	public boolean isClosed() {
		return mState == SessionState.CLOSED;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	private void setState(SessionState state) {
		mState = state;
		if (mCallback != null) {
			mCallback.call(this, state, null);
		}
	}
}
