/*
 * Stand-in for the legacy GCM client's GCMBroadcastReceiver: it hands each REGISTRATION and
 * RECEIVE broadcast to the app's intent service, <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		String pkg = context.getPackageName();
		// Takes no wake lock, unlike the library's receiver.
		context.startService(new Intent(intent).setClassName(pkg, pkg + ".GCMIntentService"));
	}
}
