/*
 * Counts launches in a private preferences file and prompts for a rating with a three-button
 * dialog. The counter and the "don't show again" flag are written with commit, which saves them
 * before the method goes on.
 */
package com.zenvevex.espnfantasylm.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.solrotix.espnfantasylm.R;

/**
 * Counts the app's launches and from the LAUNCHES_UNTIL_PROMPT-th on asks the user to rate the app
 * in the store, until they rate it or decline; "Later" starts the count again.
 */
public class AppRater {

	private static final int LAUNCHES_UNTIL_PROMPT = 5;
	private static final String PREFS = "apprater";
	private static final String LAUNCH_COUNT = "launch_count";
	private static final String DONT_SHOW_AGAIN = "dontshowagain";

	public static void appLaunched(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Once the user has rated the app or declined, launches are no longer counted.
		if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
			return;
		}
		// The first four launches only count. The fifth shows the dialog, and so does every later
		// launch until a button is pressed, because dismissing the dialog with Back changes
		// nothing and the count goes on to 6, 7 and beyond.
		int launches = prefs.getInt(LAUNCH_COUNT, 0) + 1;
		prefs.edit().putInt(LAUNCH_COUNT, launches).commit();
		if (launches < LAUNCHES_UNTIL_PROMPT) {
			return;
		}

		// The context must be able to host a dialog window, as an Activity can.
		new AlertDialog.Builder(context)
			.setTitle(R.string.app_rater_title)
			.setMessage(R.string.app_rater_message)
			.setPositiveButton(R.string.app_rater_rate, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The flag is saved before the store is opened, so it stays set even if the
					// store launch fails.
					prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + context.getPackageName())));
				}
			})
			.setNeutralButton(R.string.app_rater_later, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Resets the count to zero, so the next prompt comes on the fifth launch after
					// this one.
					prefs.edit().putInt(LAUNCH_COUNT, 0).commit();
				}
			})
			.setNegativeButton(R.string.app_rater_no_thanks, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
				}
			})
			.show();
	}
}
