/*
 * Drives the bottom-line ticker against feeds served by LeagueServerRule on a fixed local port. It
 * checks the ticker's rotation through items and sports, the story screen a tap opens, and when
 * the feed is fetched again based on its refresh attribute. It also covers pause and resume, a
 * truncated download, an empty sport, and a manager created on its own and then given new feed
 * URLs. Request counts read from the server show how many downloads took place.
 */
package com.zenvevex.espn.bottomline;

import static com.zenvevex.espnfantasylm.activity.LeagueActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.espnfantasylm.activity.MainMenuActivity;
import com.zenvevex.espnfantasylm.activity.WebScreensTest;
import com.zenvevex.espnfantasylm.activity.WebViewActivity;

import leagueserver.LeagueServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BottomLineMangerTest {

	private static final String HOST = "http://127.0.0.1:8642";

	@Rule
	public LeagueServerRule league = new LeagueServerRule();

	@Test
	public void tickerRotatesTheFeedAndOpensAStory() {
		final MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class,
				new Intent().putExtra("url", HOST + "/mainmenu.json").putExtra("bottomLineFeed", HOST + "/bottomline.xml"))
				.setup().get();
		final TextView sport = (TextView) menu.findViewById(R.id.BLSportName);
		final TextSwitcher ticker = (TextSwitcher) menu.findViewById(R.id.BLTextSwitcher);
		// Every ticker text is expected with a leading space before the item text.
		LeagueServerRule.waitFor(() -> " Hawks 101, Bulls 99 - Final/OT".equals(text(ticker)));
		assertEquals("NBA", sport.getText().toString());

		// one item every five seconds, the next sport after the last item
		LeagueServerRule.waitFor(() -> " Celtics 95, Knicks 90 - Final".equals(text(ticker)));
		LeagueServerRule.waitFor(() -> " Guard rotation: who to start this week".equals(text(ticker)));
		assertEquals("FBA", sport.getText().toString());

		press(ticker);
		Intent story = shadowOf(menu).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), story.getComponent().getClassName());
		assertEquals(HOST + "/story/2.html", story.getStringExtra("url"));
		assertEquals("News", story.getStringExtra("title"));
		assertEquals("Guard rotation: who to start this week", story.getStringExtra("head"));
		assertTrue(story.getBooleanExtra("handle", false));
		// A single feed request shows that moving through items and sports reuses the downloaded
		// feed instead of fetching it again.
		assertEquals(1, league.server().getRequests("/bottomline.xml").size());

		// the story's matchup link hands on the title the story shows
		Activity page = Robolectric.buildActivity(WebViewActivity.class, story).setup().get();
		WebView view = (WebView) page.findViewById(R.id.WebView);
		LeagueServerRule.waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
		assertEquals("News", WebScreensTest.tapLink(page, view, "Your matchup").getStringExtra("title"));
	}

	private static Intent menuWithTicker() {
		return new Intent().putExtra("url", HOST + "/mainmenu.json").putExtra("bottomLineFeed", HOST + "/bottomline.xml");
	}

	/**
	 * refresh is raw attribute text including its leading space, such as " refresh=\"1\""; an
	 * empty string leaves the root without a refresh attribute.
	 */
	private static String feed(String refresh, String sports) {
		return "<bottomline" + refresh + ">" + sports + "</bottomline>";
	}

	/**
	 * Each sport built here holds one item, and every item links to story 1.
	 */
	private static String sport(String name, String text) {
		return "<sport name=\"" + name + "\"><item><text>" + text + "</text><link>" + HOST + "/story/1.html</link></item></sport>";
	}

	/** Lets the looper and background work run for this many seconds of the looper's clock. */
	private static void runFor(int seconds) {
		// Multiplying by 1000L keeps the sum in long arithmetic.
		final long until = SystemClock.uptimeMillis() + seconds * 1000L;
		LeagueServerRule.waitFor(() -> SystemClock.uptimeMillis() >= until);
	}

	@Test
	public void refreshFollowsTheFeedStopsWhilePausedAndOutlivesAFailedDownload() throws Exception {
		league.with("bottomline.xml", feed(" refresh=\"1\"", sport("NBA", "Hawks 101, Bulls 99")));
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class, menuWithTicker())
				.setup();
		TextSwitcher ticker = (TextSwitcher) controller.get().findViewById(R.id.BLTextSwitcher);
		LeagueServerRule.waitFor(() -> " Hawks 101, Bulls 99".equals(text(ticker)));

		controller.pause();
		runFor(3);
		// With a one-second refresh, three seconds paused would have brought more requests if
		// updates kept running, so the count stays at 1.
		assertEquals(1, league.server().getRequests("/bottomline.xml").size());

		// after the screen comes back, a cut-off download is tried again a second later
		league.with("bottomline.xml", "<bottomline refresh=\"1\"><sport name=");
		controller.resume();
		LeagueServerRule.waitFor(() -> league.server().getRequests("/bottomline.xml").size() == 2);
		// The retry receives this complete feed. Having no refresh attribute, it ends further
		// fetching.
		league.with("bottomline.xml", feed("", sport("NBA", "Celtics 95, Knicks 90")));
		LeagueServerRule.waitFor(() -> " Celtics 95, Knicks 90".equals(text(ticker)));

		// a feed without a refresh interval is not fetched again
		runFor(3);
		// Three requests: the first feed, the cut-off one, and the successful retry.
		assertEquals(3, league.server().getRequests("/bottomline.xml").size());
	}

	@Test
	public void feedsGivenMidDownloadOrCutShortByAPauseAreShownPassingOverAnEmptySport() throws Exception {
		// The NFL sport has no items, so the first text shown comes from NBA.
		league.with("bottomline.xml", feed(" refresh=\"300\"", "<sport name=\"NFL\"></sport>" + sport("NBA", "Hawks 101, Bulls 99")));
		// the menu only lends its context; paused, its own ticker stays still
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class,
				new Intent().putExtra("url", HOST + "/mainmenu.json")).setup().pause().get();
		View line = menu.getLayoutInflater().inflate(R.layout.main_menu, null).findViewById(R.id.BottomLineLayout);
		TextSwitcher ticker = (TextSwitcher) line.findViewById(R.id.BLTextSwitcher);
		BottomLineManger manager = new BottomLineManger(line, HOST + "/bottomline.xml?edition=1");
		// init replaces the URL given to the constructor; the request with edition=2 checked below
		// shows the new URL was used.
		manager.init(line, HOST + "/bottomline.xml?edition=2");
		// a tap before any item is shown opens nothing
		press(ticker);
		assertNull(shadowOf(menu).getNextStartedActivity());

		LeagueServerRule.waitFor(() -> " Hawks 101, Bulls 99".equals(text(ticker)));
		assertTrue(league.server().getRequests("/bottomline.xml").stream().anyMatch(request -> "edition=2".equals(request.query)));

		// a download cut short by a pause starts again on resume
		league.with("bottomline.xml", feed(" refresh=\"300\"", sport("NBA", "Bucks 110, Heat 104")));
		manager.init(line, HOST + "/bottomline.xml?edition=3");
		// Cancelling right after init cuts short the download just started. updateItem then begins
		// it again, and the new feed still arrives.
		manager.cancelUpdates();
		manager.updateItem();
		LeagueServerRule.waitFor(() -> " Bucks 110, Heat 104".equals(text(ticker)));
	}

	/**
	 * Reads the view the switcher currently shows, not the one waiting to come in next.
	 */
	private static String text(TextSwitcher ticker) {
		return ((TextView) ticker.getCurrentView()).getText().toString();
	}
}
