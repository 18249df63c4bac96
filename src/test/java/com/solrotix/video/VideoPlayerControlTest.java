/*
 * Checks two pieces of the video controls: how a duration in milliseconds is shown, and the system
 * UI hider when fullscreen is not allowed in portrait.
 */
package com.solrotix.video;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.solrotix.utilities.SystemUiHider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerControlTest {

	@Test
	public void durationsShowHoursOnlyFromOneHour() {
		Context context = RuntimeEnvironment.getApplication();
		// 125000 ms is 125 s, that is 2 min 5 s, giving "2:05" with no hour field.
		assertEquals("2:05", VideoPlayerControl.formatDuration(context, 125000));
		// 3725000 ms is 3725 s, that is 1 h 2 min 5 s, so the hour field appears and minutes get
		// two digits.
		assertEquals("1:02:05", VideoPlayerControl.formatDuration(context, 3725000));
	}

	@Test
	public void systemUiShownInPortraitAfterLandscapeIsReportedShown() {
		ActionBarActivity activity = Robolectric.buildActivity(ActionBarActivity.class).setup().get();
		View anchor = new View(activity);
		// Fullscreen is asked for, except in portrait, where the flag combined with it forbids
		// fullscreen.
		SystemUiHider hider = SystemUiHider.getInstance(activity, anchor,
				SystemUiHider.FLAG_FULLSCREEN | SystemUiHider.FLAG_DO_NOT_ALLOW_FULLSCREEN_IN_PORTRAIT, false);
		hider.setup();
		final List<Boolean> heard = new ArrayList<Boolean>();
		// Records each visibility value the hider reports, in order.
		hider.setOnVisibilityChangeListener(heard::add);
		Context context = RuntimeEnvironment.getApplication();
		// Shows the UI once in landscape and once in portrait, changing the configuration between
		// the two calls.
		RuntimeEnvironment.setQualifiers("+land");
		hider.show(context);
		RuntimeEnvironment.setQualifiers("+port");
		hider.show(context);
		// Replays the anchor's current system UI flags as a visibility change, as the framework
		// would after the portrait show.
		anchor.dispatchSystemUiVisibilityChanged(anchor.getSystemUiVisibility());
		// Exactly one report of "shown" is expected from the two shows.
		assertEquals("[true]", heard.toString());
	}
}
