/*
 * Runs AdClient against a local ad server inside Robolectric. Each test creates or restores an ad
 * through a recording proxy of AdClientCallbacks, then waits, through LeagueServerRule.waitFor,
 * for the asynchronous load, tracking pings or callbacks. It then checks three things: the request
 * paths counted by AdServerRule, the ad view's widgets, and the exact order of the recorded
 * events.
 */
package com.solrotix.adsdk;

import static com.zenvevex.espnfantasylm.activity.LeagueActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import adserver.AdServer;
import adserver.AdServerRule;
import leagueserver.LeagueServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdClientTest {

	/**
	 * Starts the ad server before each test and stops it afterwards, so request counts begin at
	 * zero in every test.
	 */
	@Rule
	public AdServerRule ads = new AdServerRule();

	/**
	 * Filled in the order the SDK calls back, because the tests compare whole event lists.
	 */
	private final List<String> mEvents = new ArrayList<String>();
	private Activity mActivity;
	private AdView mAdView;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Records each callback (a tracked event by its name), shows the loaded ad, overrides no opening. */
	private AdClientCallbacks callbacks() {
		// The proxy answers false for each boolean callback, so the SDK never treats an opening as
		// handled by the app and launches the browser or video itself. Every other callback gets
		// null, which suits callbacks that return void.
		return (AdClientCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { AdClientCallbacks.class }, (proxy, method, args) -> {
					if (method.getName().equals("onAdLoaded")) {
						mAdView = (AdView) args[0];
						mActivity.setContentView(mAdView);
					}
					mEvents.add(method.getName().equals("shouldTrackAnalyticsEvent") ? (String) args[0] : method.getName());
					return method.getReturnType() == boolean.class ? false : null;
				});
	}

	private void createAd(String key, String swid) {
		// Cleared so that the wait below ends only when this ad has loaded, not one loaded
		// earlier.
		mAdView = null;
		// The arguments appear in the request path that the tests count: the rect gives sz=320x50,
		// AdType.LANDING gives int=landing, and "123" gives ord=123.
		AdClient.createAd(mActivity, new Rect(0, 0, 320, 50), 0, key, AdType.LANDING, "123", swid, null, false, callbacks());
		LeagueServerRule.waitFor(() -> mAdView != null);
	}

	@Test
	public void landingAdIsRequestedShownTrackedAndClickedThrough() {
		createAd("fantasy/landing", null);

		// Exactly one request matches the path built from the key and the createAd arguments.
		assertEquals(1, ads.count("/N6444/adx/fantasy/landing;app=espn;dcmt=text/xml;sz=320x50;ord=123;int=landing"));
		ImageView image = (ImageView) mAdView.findViewById(R.id.ad_image_button);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(32, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// The tracking ping is sent asynchronously, so the test waits for it rather than asserting
		// at once.
		LeagueServerRule.waitFor(() -> ads.count("/track/landing") == 1);

		press(image);
		assertEquals("http://127.0.0.1:8643/landing.html", shadowOf(mActivity).getNextStartedActivity().getDataString());
		// The click first asks shouldOverrideBrowserOpening, and because the proxy returns false
		// the SDK opens the link itself and tracks "clicktowebview".
		assertEquals(Arrays.asList("onAdLoaded", "shouldOverrideBrowserOpening", "clicktowebview"), mEvents);
	}

	@Test
	public void swipeAdExpandsIntoPagesTrackedAsShownAndCloses() {
		createAd("fantasy/swipe", null);
		// Pressing the banner of a swipe ad expands it, and onAdExpanded arrives asynchronously.
		press(mAdView.findViewById(R.id.ad_image_button));
		LeagueServerRule.waitFor(() -> mEvents.contains("onAdExpanded"));

		LeagueServerRule.waitFor(() -> ads.count("/track/swipe-1") == 1);
		assertEquals(View.VISIBLE, mAdView.findViewById(R.id.close_image).getVisibility());
		assertEquals(View.VISIBLE, mAdView.findViewById(R.id.circles).getVisibility());
		ViewPager pager = (ViewPager) mAdView.findViewById(R.id.view_pager);
		// The expanded swipe ad has two pages, and moving to the second page sends that page's own
		// tracking ping.
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		LeagueServerRule.waitFor(() -> ads.count("/track/swipe-2") == 1);
		press(pager.getChildAt(1));
		Intent video = shadowOf(mActivity).getNextStartedActivity();
		assertEquals("http://127.0.0.1:8643/clip.mp4", video.getDataString());
		assertEquals("video/*", video.getType());

		press(mAdView.findViewById(R.id.close_image));
		LeagueServerRule.waitFor(() -> mEvents.contains("onAdCollapsed"));
		assertEquals(Arrays.asList("onAdLoaded", "expand", "onAdExpanded", "expandwithswipe", "shouldOverrideVideoOpening",
				"clicktovideo", "close", "onAdCollapsed"), mEvents);
	}

	@Test
	public void adGivenAsXmlIsShownWithoutARequestAndExpands() throws Exception {
		// Reads the same XML that the server would send for the expand key, straight from the
		// fixture directory.
		String xml = new String(Files.readAllBytes(new File(AdServer.ADS, "N6444/adx/fantasy/expand").toPath()), "UTF-8");
		AdClient.displayAdFromXML(mActivity, 0, xml, false, callbacks());
		LeagueServerRule.waitFor(() -> mAdView != null);
		// No ad request reached the server, which shows that displayAdFromXML works from the given
		// XML only.
		assertEquals(0, ads.count("/N6444/"));

		press(mAdView.findViewById(R.id.ad_image_button));
		LeagueServerRule.waitFor(() -> mEvents.contains("onAdExpanded"));
		LeagueServerRule.waitFor(() -> ads.count("/track/expand-1") == 1);
		// The page circles stay hidden for this expanded ad, unlike the swipe ad above.
		assertEquals(View.GONE, mAdView.findViewById(R.id.circles).getVisibility());
	}

	@Test
	public void crblmSegmentsAreFetchedOnceWhileTheirMaxAgeLasts() {
		// Two ads with the same swid trigger one segment lookup. Both later ad requests carry the
		// segments 1234 and 77 that the lookup returned.
		createAd("fantasy/landing", "{SW-ID}");
		createAd("fantasy/landing", "{SW-ID}");

		assertEquals(1, ads.count("/log?srvc=sz&guid="));
		assertEquals(2, ads.count(";seg=1234"));
		assertEquals(2, ads.count(";seg=77"));
	}

	@Test
	public void storedCrblmSegmentWithAnEmptyValueIsSent() {
		// A stored segment that expires a minute from now, with an empty value, makes the lookup
		// unnecessary, and the segment is still added to the ad request.
		CrblmStorage.storeCrblm(mActivity, Collections.singletonMap("1234", ""), System.currentTimeMillis() + 60000);
		createAd("fantasy/landing", "{SW-ID}");

		assertEquals(0, ads.count("/log?srvc=sz&guid="));
		assertEquals(1, ads.count(";seg=1234"));
	}

	@Test
	public void restoredAdPingsItsOrientationOnce() throws Exception {
		createAd("fantasy/landing", null);
		Bundle state = new Bundle();
		// Saves the ad into a Bundle and restores it. The first restore sends the orientation
		// ping.
		AdClient.writeToBundle(mAdView, state);
		AdClient.restoreFromBundle(mActivity, state, 0, false, callbacks());
		LeagueServerRule.waitFor(() -> ads.count("/track/orientation") == 1);

		AdClient.writeToBundle(mAdView, state);
		AdClient.restoreFromBundle(mActivity, state, 0, false, callbacks());
		// A second save and restore sends no further ping. The sleep gives a late ping time to
		// arrive, so a count still at 1 is meaningful.
		Thread.sleep(300);
		assertEquals(1, ads.count("/track/orientation"));
	}
}
