/*
 * Tests how AdUtils.handleXmlParsing turns ad XML into a MobileCreative with AdUnits and
 * AdComponents, and how AdView then shows the first component. The last test loads a script
 * creative and calls the page's "linklanguage" JavaScript bridge through reflection.
 */
package com.solrotix.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Method;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdXMLParserTest {

	/**
	 * The creative has two units. The first is a portrait expand unit with three components: a
	 * banner, a larger image whose click-through uses a click tracker, and one with an empty path.
	 * The second is a landscape swipe unit holding a single js component, with its own creativeID.
	 */
	private static final String XML = "<DLCK><MobileCreative versions=\"1.0,1.3\" creativeID=\"cr-1\" advertiserName=\"Acme\""
			+ " orientationTrackingURL=\"http://127.0.0.1:9/orient\">"
			+ "<AdUnit interactionType=\"expand\" orientation=\"portrait\">"
			+ " <AdComponent trackingURL=\"http://127.0.0.1:9/attr\">"
			+ "  <AdComponentTrackingURL>http://127.0.0.1:9/t0</AdComponentTrackingURL>"
			+ "  <ClickThroughURL link=\"http://h/landing\" openFullBrowser=\"true\"/>"
			+ "  <CreativePath type=\"image\" width=\"320\" height=\"50\">http://127.0.0.1:9/banner.png</CreativePath>"
			+ " </AdComponent>"
			+ " <AdComponent trackingURL=\"http://127.0.0.1:9/t1\">"
			+ "  <ClickThroughURL clickTracker=\"http://h/click?u=\">http://h/page</ClickThroughURL>"
			+ "  <CreativePath type=\"image\" width=\"320\" height=\"250\">http://127.0.0.1:9/big.png</CreativePath>"
			+ " </AdComponent>"
			+ " <AdComponent><CreativePath type=\"image\" width=\"1\" height=\"1\"></CreativePath></AdComponent>"
			+ "</AdUnit>"
			+ "<AdUnit interactionType=\"swipe\" orientation=\"landscape\" creativeID=\"cr-2\">"
			+ " <AdComponent><CreativePath type=\"js\" width=\"480\" height=\"32\">http://h/ad.js</CreativePath></AdComponent>"
			+ "</AdUnit></MobileCreative></DLCK>";

	private static MobileCreative parse(Context context) throws Exception {
		return AdUtils.handleXmlParsing(context, new URL("http://127.0.0.1:9/ad"), XML, false);
	}

	@Test
	public void creativeIsReadIntoItsUnitsAndComponents() throws Exception {
		MobileCreative mc = parse(RuntimeEnvironment.getApplication());

		assertEquals(2, mc.getAdUnits().size());
		// The creativeID on the second AdUnit, read last, replaces the cr-1 given on
		// MobileCreative.
		assertEquals("cr-2", mc.getCreativeID());
		assertEquals("Acme", mc.getAdvertiserName());

		AdUnit expand = mc.getAdUnits().get(0);
		assertEquals(AdInteractionType.INTERACTION_TYPE_EXPAND, expand.getInteractionType());
		assertEquals("expand", expand.getInteractionType().toString());
		assertEquals(AdUnit.TYPE_IMAGE, expand.getType());
		// The component with an empty creative path is dropped.
		assertEquals(2, expand.getAdComponents().size());
		AdComponent first = expand.getAdComponentAt(0);
		// The component's nested tracking element is used in place of its trackingURL attribute.
		assertEquals("http://127.0.0.1:9/t0", first.getTrackingUrl());
		assertEquals("http://h/landing", first.getClickThroughUrl());
		assertTrue(first.shouldOpenInNativeBrowser());
		assertEquals(320, first.getWidth());
		assertEquals(50, first.getHeight());
		assertEquals("http://h/click?u=http://h/page", expand.getAdComponentAt(1).getClickThroughUrl());

		AdUnit swipe = mc.getAdUnits().get(1);
		assertEquals("swipe", swipe.getInteractionType().toString());
		assertEquals(AdUnit.TYPE_SINGLE_JS, swipe.getType());
		// In landscape the landscape unit is chosen, which is index 1.
		mc.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
		assertEquals(1, mc.getAdUnitIndex());
	}

	@Test
	public void adViewShowsTheFirstComponentInItsLayout() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MobileCreative mc = parse(context);
		// In portrait the first unit, the expand unit with image components, is the one displayed.
		mc.setOrientation(Configuration.ORIENTATION_PORTRAIT);

		AdView view = new AdView(context, mc, 0, null, false);
		view.displayFirstAdComponent();

		// An image component shows the image button and hides the web view, and the close button
		// stays hidden until the ad expands.
		assertEquals(View.VISIBLE, view.findViewById(R.id.ad_image_button).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.ad_webview).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.close_image).getVisibility());
		assertTrue(view.findViewById(R.id.circles) instanceof CirclePageIndicator);
		assertEquals("expand", view.getAdType());
	}

	@Test
	public void tagsOutsideAComponentAreSkippedAndAUnitWithoutComponentsHasNoType() throws Exception {
		String xml = "<DLCK><MobileCreative versions=\"1.0,1.3\"><AdUnit interactionType=\"landing\">"
				+ " <ClickThroughURL link=\"http://h/a\"/><CreativePath type=\"image\">http://h/a.png</CreativePath>"
				+ " <AdComponent><CreativePath type=\"image\"></CreativePath><ClickThroughURL link=\"http://h/b\"/></AdComponent>"
				+ "</AdUnit></MobileCreative></DLCK>";
		// The ClickThroughURL and CreativePath placed directly in the AdUnit are skipped. The one
		// AdComponent has an empty path and is dropped, so the unit has no components and its type
		// is unknown.
		MobileCreative mc = AdUtils.handleXmlParsing(RuntimeEnvironment.getApplication(), new URL("http://127.0.0.1:9/ad"), xml, false);

		AdUnit unit = mc.getAdUnits().get(0);
		assertEquals(0, unit.getAdComponents().size());
		assertEquals(AdUnit.TYPE_UNKNOWN, unit.getType());
	}

	@Test
	public void scriptAdTakesItsHelperScriptFromTheAdServerAndDecimalFrameSizes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MobileCreative mc = parse(context);
		mc.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
		// Loading a js component builds its HTML, and that HTML includes a helper script served
		// from the adsdk.server address under /combiner/.
		AdUtils.loadCreativeForComponent(context, mc.getCurrentAdUnit().getAdComponentAt(0), false);
		String helper = "<script src=\"" + System.getProperty("adsdk.server") + "/combiner/";
		assertTrue(mc.getCurrentAdUnit().getAdComponentAt(0).getHTML().contains(helper));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdView view = new AdView(activity, mc, 0, null, false);
		activity.setContentView(view);
		view.displayFirstAdComponent();
		WebView web = (WebView) view.findViewById(R.id.ad_webview);
		// The test reaches the bridge's methods through reflection. setAccessible lets them be
		// invoked even when the bridge class is not public.
		Object bridge = shadowOf(web).getJavascriptInterface("linklanguage");
		Method changeToCreative = bridge.getClass().getMethod("changeToCreative", String.class);
		Method changeFrame = bridge.getClass().getMethod("changeFrame", String.class, String.class, String.class);
		changeToCreative.setAccessible(true);
		changeFrame.setAccessible(true);

		changeToCreative.invoke(bridge, "0");
		// A decimal width such as "480.5" is accepted by changeFrame.
		changeFrame.invoke(bridge, "480.5", "96", "");
		// Runs the work that the bridge posted to the main looper before the test checks the
		// reloaded page and the animation.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(helper));
		assertNotNull(view.getAnimation());
	}
}
