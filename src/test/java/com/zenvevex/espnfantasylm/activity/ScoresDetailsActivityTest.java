/*
 * Tests the game-details screen in Robolectric against the local league server, starting it with
 * the intent that gameIntent builds. text reads a TextView by id, and shownHtml returns the HTML
 * last loaded into the WebView of the current tab. The test checks the header fields and logo from
 * the first fetch and that each of the two tabs loads its own HTML. It then edits the fixture and
 * advances the looper clock 30 seconds, after which the header and the selected tab both show the
 * new data.
 */
package com.zenvevex.espnfantasylm.activity;

import static com.zenvevex.espnfantasylm.activity.LeagueActivityTest.press;
import static leagueserver.LeagueServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.views.GoTabHost;
import com.zenvevex.android.commons.views.GoTabWidget;

import java.time.Duration;

import leagueserver.LeagueServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoresDetailsActivityTest {

	@Rule
	public LeagueServerRule league = new LeagueServerRule();

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String shownHtml(GoTabHost tabs) {
		// The current tab must be a WebView, or the cast throws.
		return shadowOf((WebView) tabs.getCurrentView()).getLastLoadDataWithBaseURL().data;
	}

	/** The intent a tap on a scoreboard chiclet builds. */
	static Intent gameIntent(String gameId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScoresDetailsActivity.class);
		// The game id both ends the url and is sent separately as gameId.
		intent.putExtra("url", "http://127.0.0.1:8642/scores/game/" + gameId);
		intent.putExtra("title", "Scoreboard");
		intent.putExtra("gameId", gameId);
		intent.putExtra("logoUrl", "http://127.0.0.1:8642/scores/logos/nba/%@.png");
		return intent;
	}

	@Test
	public void showsTheLiveGameAndItsTabsFromEachRefresh() throws Exception {
		final Activity activity = Robolectric.buildActivity(ScoresDetailsActivity.class, gameIntent("401")).setup().get();
		final GoTabHost tabs = (GoTabHost) activity.findViewById(R.id.GoTabHost);
		// The title appears once the game has loaded, so this wait covers the first fetch.
		waitFor(() -> "LAL @ BOS".equals(activity.getTitle()));
		assertEquals("3rd", text(activity, R.id.FirstLine));
		assertEquals("Davis makes a layup", text(activity, R.id.LastPlay));
		assertEquals("LAL", text(activity, R.id.LeftTeam));
		// The feed reads LAL 77, BOS 70: LAL is on the left and BOS's 70 is on the right.
		assertEquals("70", text(activity, R.id.RightScore));
		final ImageView logo = (ImageView) activity.findViewById(R.id.RightTeamLogo);
		waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);
		assertTrue(shownHtml(tabs).contains("LAL 77, BOS 70"));

		GoTabWidget widget = (GoTabWidget) activity.findViewById(R.id.GoTabs);
		assertEquals(2, widget.getTabCount());
		press(widget.getChildTabViewAt(1));
		// Tab 1 holds the play-by-play HTML.
		assertTrue(shownHtml(tabs).contains("Davis makes a layup"));

		// The next poll shows the new feed's header and the selected tab's new HTML.
		String game = LeagueServerRule.read("scores/game/401");
		// Every "77" in the served game becomes "79", and the last play is swapped for a new one.
		league.with("scores/game/401", game.replace("\"77\"", "\"79\"").replace("5:12 Davis makes a layup", "4:40 James makes a three"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// LeftScore changing to 79 shows the poll has run; tab 1 is still selected, so its HTML
		// must also have been reloaded.
		waitFor(() -> text(activity, R.id.LeftScore).equals("79"));
		assertTrue(shownHtml(tabs).contains("James makes a three"));
	}
}
