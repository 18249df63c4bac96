/*
 * Stand-in for the Facebook SDK 3 UiLifecycleHelper. The Session stand-in shows no sign-in screen
 * and keeps no token between runs, so there is nothing to tie to the activity's lifecycle: the
 * session tells its changes to the open request's callback.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Every method is empty, unlike the SDK's helper, which drives the active session.
 */
public class UiLifecycleHelper {

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
