package com.solrotix.video;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerControlTest {

	@Test
	public void durationsShowHoursOnlyFromOneHour() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("2:05", VideoPlayerControl.formatDuration(context, 125000));
		assertEquals("1:02:05", VideoPlayerControl.formatDuration(context, 3725000));
	}
}
