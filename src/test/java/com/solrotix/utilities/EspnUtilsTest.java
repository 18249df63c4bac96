/*
 * Checks two URL helpers: adding a query parameter, and telling a direct video stream from another
 * link.
 */
package com.solrotix.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EspnUtilsTest {

	@Test
	public void addParamToUrlStartsOrExtendsTheQuery() {
		// A URL with no query yet gets "?" before the first parameter.
		String url = EspnUtils.addParamToUrl("http://h/page", "w", "320");
		assertEquals("http://h/page?w=320", url);
		// A URL that already has a query gets "&" instead, and the value is percent-encoded: "#"
		// becomes %23 and the space becomes %20, not "+".
		assertEquals("http://h/page?w=320&background=%23fff%20a", EspnUtils.addParamToUrl(url, "background", "#fff a"));
	}

	@Test
	public void videoUrlsAreDirectStreams() {
		// The extension is matched without regard to case, and the query after it is ignored.
		assertTrue(EspnUtils.isVideoUrl("http://h/clip.MP4?x=1"));
		assertTrue(EspnUtils.isVideoUrl("http://h/live/index.m3u8"));
		// An rtsp scheme counts as video with no extension at all.
		assertTrue(EspnUtils.isVideoUrl("rtsp://h/stream"));
		// A page that only carries a video id, with no stream extension or scheme, is not a direct
		// stream.
		assertFalse(EspnUtils.isVideoUrl("http://h/video?id=12"));
	}
}
