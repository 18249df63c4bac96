/*
 * Tests the scoreboard screen in Robolectric against the local league server. The content layout
 * holds date headers, each followed by rows of at most two game chiclets, and each chiclet's view
 * id is its game id. The first test builds its intent as ActivityUtil does, then checks the
 * headers and chiclets, a live game's refresh after 30 seconds of looper time, and the details
 * intent that a tap starts. The second test loads the board, replaces the events fixture with one
 * date of three games, and a pause and resume makes the screen reload and rebuild the layout.
 */
package com.zenvevex.espnfantasylm.activity;

import static com.zenvevex.espnfantasylm.activity.LeagueActivityTest.press;
import static com.zenvevex.espnfantasylm.activity.SettingsActivityTest.text;
import static leagueserver.LeagueServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.espnfantasylm.util.ActivityUtil;

import java.time.Duration;

import leagueserver.LeagueServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScoreBoardActivityTest {

	@Rule
	public LeagueServerRule league = new LeagueServerRule();

	@Test
	public void showsChicletsByDateRefreshesTheLiveGameAndOpensItsDetails() {
		// As the main menu's scoreboard cell starts it.
		Intent intent = ActivityUtil.createIntent(RuntimeEnvironment.getApplication(), ScoreBoardActivity.class);
		intent.putExtra("title", "Scoreboard");
		intent.putExtra("url", "http://127.0.0.1:8642/scores/scoreboard.json");
		// createIntent points the intent at the Extended subclass, so the activity is built from
		// that class to match.
		assertEquals(ScoreBoardActivityExtended.class.getName(), intent.getComponent().getClassName());
		ScoreBoardActivity activity = Robolectric.buildActivity(ScoreBoardActivityExtended.class, intent).setup().get();
		final ViewGroup content = (ViewGroup) activity.findViewById(R.id.ActivityConentLayout);
		// Four children here: a date header, a row of games, a second date header and a second
		// row.
		waitFor(() -> content.getChildCount() == 4);

		assertEquals("Mon, Jan 6", ((TextView) content.getChildAt(0)).getText().toString());
		assertEquals("Tue, Jan 7", ((TextView) content.getChildAt(2)).getText().toString());
		ViewGroup yesterday = (ViewGroup) content.getChildAt(1);
		assertEquals("BOS", text(yesterday.getChildAt(0), R.id.AwayTeamAbbr));
		// Yesterday had one game, so the second slot of its row is kept INVISIBLE rather than
		// removed.
		assertEquals(View.INVISIBLE, yesterday.getChildAt(1).getVisibility());
		// The favourite team's game comes first; a game not started shows records.
		ViewGroup today = (ViewGroup) content.getChildAt(3);
		final View live = today.getChildAt(0);
		// A chiclet's id is its game id, which is also how findViewById(404) finds a game in the
		// other test.
		assertEquals(401, live.getId());
		assertEquals("77", text(live, R.id.AwayTeamScore));
		// The second game has not started, so its score field shows the team's record.
		assertEquals("16-15", text(today.getChildAt(1), R.id.HomeTeamScore));
		final ImageView logo = (ImageView) live.findViewById(R.id.HomeLogo);
		waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);

		// Advancing the looper clock 30 seconds lets the live-game poll run; the wait then sees
		// the away score go from 77 to 99.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitFor(() -> text(live, R.id.AwayTeamScore).equals("99"));
		assertEquals("4th 1:02", text(live, R.id.Header1));

		press(live);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(ScoresDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8642/scores/game/401", details.getStringExtra("url"));
		assertEquals("401", details.getStringExtra(ScoresDetailsActivity.EXTRA_KEY_GAME_ID));
		// The logo template is handed on with its %@ placeholder left as it is.
		assertEquals("http://127.0.0.1:8642/scores/logos/nba/%@.png",
				details.getStringExtra(ScoresDetailsActivity.EXTRA_KEY_LOGO_URL));
		// Confirms that the refresh came from live.json.
		assertTrue(league.server().getRequests("/scores/live.json").size() > 0);
	}

	@Test
	public void aReloadWithOtherGamesRebuildsTheBoard() throws Exception {
		// Built with the Extended class directly and without a title extra.
		ActivityController<ScoreBoardActivityExtended> controller = Robolectric.buildActivity(ScoreBoardActivityExtended.class,
				new Intent().putExtra("url", "http://127.0.0.1:8642/scores/scoreboard.json")).setup();
		final ViewGroup content = (ViewGroup) controller.get().findViewById(R.id.ActivityConentLayout);
		waitFor(() -> content.getChildCount() == 4);

		// One day with three games where there were two days with one and two.
		String teams = ",\"sportAbbrev\":\"nba\",\"teams\":[{\"logo\":\"bos\"},{\"logo\":\"nyk\"}]}";
		// One date with three events that share the same team block; ids 403 and 404 are new.
		league.with("scores/events.json", "{\"dates\":[{\"date\":\"Mon, Jan 6\",\"events\":["
				+ "{\"id\":400" + teams + ",{\"id\":403" + teams + ",{\"id\":404" + teams + "]}]}");
		// Pausing and resuming makes the screen load again, so it picks up the replaced fixture.
		controller.pause().resume();
		waitFor(() -> content.findViewById(404) != null);
		// Three children: one header and two rows, because three games fill a row of two and a row
		// of one.
		assertEquals(3, content.getChildCount());
		ViewGroup first = (ViewGroup) content.getChildAt(1);
		assertEquals(403, first.getChildAt(1).getId());
		// Slot 1 is shown again now that its row holds two games, unlike yesterday's single-game
		// row before the reload.
		assertEquals(View.VISIBLE, first.getChildAt(1).getVisibility());
		// 404 opens the second row.
		assertEquals(404, ((ViewGroup) content.getChildAt(2)).getChildAt(0).getId());
	}
}
