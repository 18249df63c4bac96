/*
 * Stand-in for the Facebook SDK 3 Request: only the "me" request. No Graph server stands behind
 * it, so executeAsync answers on the main thread with no user and an empty Response.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final GraphUserCallback mCallback;

	private Request(GraphUserCallback callback) {
		mCallback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mCallback.onCompleted(null, new Response());
			}
		});
	}
}
