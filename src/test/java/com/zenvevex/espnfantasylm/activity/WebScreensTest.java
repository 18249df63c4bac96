/*
 * Tests the web-based screens (the mini browser, the web view activity, the video web view and the
 * dialog activity), each started directly or from a link in a final game's box score. tapLink
 * finds a link by its text in the HTML the view last received and hands its target to the view's
 * WebViewClient as a tap would, returning the intent that started. The tracking test reads the
 * states recorded by the shared ADMS_Measurement instance and counts only those added after its
 * start, since the instance outlives the screen.
 */
package com.zenvevex.espnfantasylm.activity;

import static com.zenvevex.espnfantasylm.activity.LeagueActivityTest.press;
import static leagueserver.LeagueServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.views.GoTabHost;
import com.zenvevex.espn.views.EspnWebView;
import com.zenvevex.espnfantasylm.util.WebAppTrackingInterface;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import leagueserver.LeagueServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web screens, each started as the app starts it: a list tap or a page's link command. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

	private static final String WEB = "http://127.0.0.1:8642/web/";

	@Rule
	public LeagueServerRule league = new LeagueServerRule();

	/** Taps the link with this text in the page the web view shows; returns what that started. */
	public static Intent tapLink(Activity activity, WebView view, String text) {
		String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
		// Matches a single-quoted href followed at once by the link text, e.g. href='x'>Recap<;
		// the text goes into the pattern unquoted, so it is read as a regex.
		Matcher link = Pattern.compile("href='([^']*)'>" + text + "<").matcher(html);
		assertTrue(link.find());
		// The client gets the target encoded and prefixed with about:blank, not the raw href.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "about:blank" + Uri.encode(link.group(1)));
		// Null when the link started no activity.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The final game's details, with its box score shown. */
	private static Activity finalGame() {
		// Game 400's details; waiting for the title ensures the details have loaded before the
		// status line is read.
		Activity details = Robolectric.buildActivity(ScoresDetailsActivity.class,
				ScoresDetailsActivityTest.gameIntent("400")).setup().get();
		waitFor(() -> "BOS @ NYK".equals(details.getTitle()));
		assertEquals("FINAL", ((TextView) details.findViewById(R.id.FirstLine)).getText().toString());
		return details;
	}

	private static WebView boxScore(Activity details) {
		// The box score is the tab host's current view, and the cast requires it to be a WebView.
		return (WebView) ((GoTabHost) details.findViewById(R.id.GoTabHost)).getCurrentView();
	}

	@Test
	public void miniBrowserShowsThePageWithItsBarOrUnderTheLinksTitle() {
		Intent headline = new Intent(RuntimeEnvironment.getApplication(), MiniBrowserActivity.class);
		headline.putExtra("url", WEB + "story.html");
		Activity browser = Robolectric.buildActivity(MiniBrowserActivity.class, headline).setup().get();
		assertEquals(WEB + "story.html", shadowOf((WebView) browser.findViewById(R.id.WebView)).getLastLoadedUrl());
		// The browser has no history yet, so its back button starts disabled.
		assertFalse(browser.findViewById(R.id.BrowserBackButton).isEnabled());
		// This button hands the current URL to another app with ACTION_VIEW.
		press(browser.findViewById(R.id.BrowserAndroidButton));
		Intent external = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, external.getAction());
		assertEquals(WEB + "story.html", external.getDataString());

		Activity details = finalGame();
		Intent recap = tapLink(details, boxScore(details), "Recap");
		Activity titled = Robolectric.buildActivity(MiniBrowserActivity.class, recap).setup().get();
		assertEquals("Recap", ((TextView) titled.findViewById(R.id.PageTitle)).getText().toString());
		// Opened from a link, the browser shows the link's title and hides its bar.
		assertEquals(View.GONE, titled.findViewById(R.id.MiniBrowserLayout).getVisibility());
		assertEquals(WEB + "recap.html", shadowOf((WebView) titled.findViewById(R.id.WebView)).getLastLoadedUrl());
	}

	@Test
	public void webViewActivityLoadsTheMatchupPageAndHandsOnItsLinks() {
		Activity details = finalGame();
		Intent matchup = tapLink(details, boxScore(details), "Matchup");
		assertEquals(WebViewActivity.class.getName(), matchup.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(WebViewActivity.class, matchup).setup().get();
		assertEquals("BOS @ NYK", ((TextView) page.findViewById(R.id.PageTitle)).getText().toString());
		final WebView view = (WebView) page.findViewById(R.id.WebView);
		waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("your players"));
		assertEquals(WEB + "matchup.html", shadowOf(view).getLastLoadDataWithBaseURL().baseUrl);

		Intent recap = tapLink(page, view, "Recap");
		assertEquals(WEB + "recap.html", recap.getStringExtra("url"));
		// Handing a link on also finishes the web view screen.
		assertTrue(page.isFinishing());
	}

	/** The names of the pages tracked since the first "from" ones. */
	private static List<Object> pageNames(ADMS_Measurement omniture, int from) {
		// from must not exceed the number of states, or subList throws.
		List<Hashtable<String, Object>> states = omniture.getTrackedAppStates();
		List<Object> names = new ArrayList<Object>();
		for (Hashtable<String, Object> state : states.subList(from, states.size())) {
			names.add(state.get("pageName"));
		}
		return names;
	}

	@Test
	public void pageOfAnotherSiteOpenedInTheViewRunsNoLinkCommandAndTracksNothing() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		intent.putExtra("url", WEB + "matchup.html").putExtra("handle", true);
		Activity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		final WebView view = (WebView) page.findViewById(R.id.WebView);
		waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
		WebAppTrackingInterface tracking = (WebAppTrackingInterface) shadowOf(view).getJavascriptInterface("AndroidTracking");
		final ADMS_Measurement omniture = ADMS_Measurement.sharedInstance(page);
		// Counted first, so pageNames reads only the states tracked during this test.
		final int before = omniture.getTrackedAppStates().size();

		// Loading another site in the view replaces the matchup page in the view.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/page.html");
		assertEquals("http://other.example/page.html", shadowOf(view).getLastLoadedUrl());
		// The old page's link command is not run while another site is shown: nothing starts and
		// the screen stays open.
		assertNull(tapLink(page, view, "Recap"));
		assertFalse(page.isFinishing());
		// Tracking sent while the other site is shown must not be recorded.
		tracking.track("{\"params\":{\"pageName\":\"other\"}}");

		// Keeps the last load so that the wait below can spot a new one by reference.
		final Object shown = shadowOf(view).getLastLoadDataWithBaseURL();
		((EspnWebView) view).loadUrl(WEB + "matchup.html");
		waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != shown);
		tracking.track("{\"params\":{\"pageName\":\"matchup\"}}");
		// Waits until the matchup name is recorded, then checks that "other" never was.
		waitFor(() -> pageNames(omniture, before).contains("matchup"));
		assertFalse(pageNames(omniture, before).contains("other"));
	}

	@Test
	public void webViewVideoActivityShowsThePageAndPlaysItsVideoLink() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewVideoActivity.class);
		intent.putExtra("url", WEB + "video.html");
		Activity activity = Robolectric.buildActivity(WebViewVideoActivity.class, intent).setup().get();
		WebView view = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(WEB + "video.html", shadowOf(view).getLastLoadedUrl());
		// This video link is handed to VideoActivity as the intent's data, and the page finishes.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1:8642/news/highlights.3gp");
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8642/news/highlights.3gp", video.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void dialogActivityShowsTheMessageUntilOk() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class);
		intent.putExtra(DialogActivity.MESSAGE, "Trade accepted: see http://127.0.0.1:8642/web/recap.html");
		Activity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		TextView message = (TextView) dialog.findViewById(R.id.Message);
		// The URL in the message becomes a link, giving exactly one URL span.
		assertEquals(1, message.getUrls().length);
		press(dialog.findViewById(R.id.ButtonOk));
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void linksThatNoInstalledAppTakesLeaveThePageOpen() {
		// Makes Robolectric resolve started intents against installed activities, so links no app
		// can open start nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent headline = new Intent(RuntimeEnvironment.getApplication(), MiniBrowserActivity.class);
		headline.putExtra("url", WEB + "story.html");
		Activity browser = Robolectric.buildActivity(MiniBrowserActivity.class, headline).setup().get();
		WebView page = (WebView) browser.findViewById(R.id.WebView);
		// The client still reports the link as handled, and the page stays open instead of
		// finishing.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:555-123-4567"));
		assertFalse(browser.isFinishing());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewVideoActivity.class);
		intent.putExtra("url", WEB + "video.html");
		Activity activity = Robolectric.buildActivity(WebViewVideoActivity.class, intent).setup().get();
		WebView view = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The same holds for the video screen: a store link no app takes is consumed and the page
		// stays.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "market://details?id=com.example.player"));
		assertFalse(activity.isFinishing());
	}
}
