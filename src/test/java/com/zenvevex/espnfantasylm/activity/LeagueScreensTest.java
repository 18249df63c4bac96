/*
 * Robolectric tests for the league's smaller screens: the player card, the activity feed, the
 * new-topic form and the fantasy cast. Each screen is built from the intent its caller sends and
 * talks to the rule's local server. shown, tabHost and selectTab are static helpers that read web
 * content and find or switch tabs, and requests polls the server's log until a path has been asked
 * for often enough. press and whileTasksWait come from LeagueActivityTest, pressInDialog from
 * TeamManagementActivityTest, and pausedWhileLoading from SettingsActivityTest.
 */
package com.zenvevex.espnfantasylm.activity;

import static com.zenvevex.espnfantasylm.activity.LeagueActivityTest.press;
import static com.zenvevex.espnfantasylm.activity.LeagueActivityTest.whileTasksWait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.views.GoTabHost;
import com.zenvevex.android.commons.views.GoTabWidget;

import java.util.List;

import leagueserver.LeagueServer;
import leagueserver.LeagueServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The league's smaller screens, each started with the intent its caller builds. */
@RunWith(RobolectricTestRunner.class)
public class LeagueScreensTest {

	static final String LEAGUE = "http://127.0.0.1:8642/league/";

	@Rule
	public LeagueServerRule league = new LeagueServerRule();

	/**
	 * Returns null until the first loadDataWithBaseURL call, so callers can poll on it and then
	 * compare the exact HTML.
	 */
	static String shown(View webView) {
		ShadowWebView.LoadDataWithBaseURL load = shadowOf((WebView) webView).getLastLoadDataWithBaseURL();
		return load == null ? null : load.data;
	}

	/**
	 * Depth-first search for the first GoTabHost. It gives null until the screen has built one,
	 * which the player card does only after its feed loads.
	 */
	static GoTabHost tabHost(View parent) {
		if (parent instanceof GoTabHost) {
			return (GoTabHost) parent;
		}
		for (int i = 0; parent instanceof ViewGroup && i < ((ViewGroup) parent).getChildCount(); i++) {
			GoTabHost found = tabHost(((ViewGroup) parent).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static void selectTab(GoTabHost host, int index) {
		// Goes through press, so pressing a disabled tab fails the test.
		press(((GoTabWidget) host.findViewById(R.id.GoTabs)).getChildTabViewAt(index));
	}

	private List<LeagueServer.Request> requests(String path, int count) {
		// The path here is the full server path, including "/league/". The list comes back in
		// request order, so get(2) is the third request.
		LeagueServerRule.waitFor(() -> league.server().getRequests(path).size() >= count);
		return league.server().getRequests(path);
	}

	/** Opens the player's card as a table's player link does; gives the card once its tabs show. */
	private static PlayerCardActivity card(String player) {
		Intent intent = new Intent().putExtra("url", LEAGUE + "player/" + player);
		PlayerCardActivity card = Robolectric.buildActivity(PlayerCardActivity.class, intent).setup().get();
		// setup returns before the feed arrives. The tab host appearing marks that the card has
		// been built.
		LeagueServerRule.waitFor(() -> tabHost(card.findViewById(R.id.ActivityConentLayout)) != null);
		return card;
	}

	@Test
	public void playerCardShowsItsDetailsAndATabPerPage() {
		PlayerCardActivity card = card("11.json");
		assertEquals("<p>Al Guard, PG, Boston</p>", shown(card.findViewById(R.id.PlayerDetailsWebView)));
		GoTabHost host = tabHost(card.findViewById(R.id.ActivityConentLayout));
		// The first tab is current on open and shows the first page. Selecting index 1 shows the
		// second page's HTML.
		assertEquals("<p>21.0 points a game</p>", shown(host.getCurrentView()));
		selectTab(host, 1);
		assertEquals("<p>Al Guard is back from a sore ankle.</p>", shown(host.getCurrentView()));
	}

	@Test
	public void playerCardLeftWhileLoadingShowsOnReturn() {
		ActivityController<PlayerCardActivity> controller = Robolectric.buildActivity(PlayerCardActivity.class,
				new Intent().putExtra("url", LEAGUE + "player/11.json"));
		// Create, pause and resume all happen while the card's load is held. The load then runs,
		// and the card must still build its tabs and details.
		whileTasksWait(() -> controller.setup().pause().resume());
		PlayerCardActivity card = controller.get();
		LeagueServerRule.waitFor(() -> tabHost(card.findViewById(R.id.ActivityConentLayout)) != null);
		assertEquals("<p>Al Guard, PG, Boston</p>", shown(card.findViewById(R.id.PlayerDetailsWebView)));
	}

	@Test
	public void playerCardOpensItsLinksItselfAndConfirmsADrop() {
		PlayerCardActivity card = card("12.json");
		WebView tab = (WebView) tabHost(card.findViewById(R.id.ActivityConentLayout)).getCurrentView();
		// Links in the card's pages reach the WebViewClient as JSON command strings. A loadScreen
		// command for the team clubhouse starts it for a result, using the player card's request
		// code.
		shadowOf(tab).getWebViewClient().shouldOverrideUrlLoading(tab,
				"{\"commandName\":\"loadScreen\",\"params\":{\"screenName\":\"teamClubhouse\",\"URL\":\"" + LEAGUE + "clubhouse/1.json\"}}");
		IntentForResult clubhouse = shadowOf(card).getNextStartedActivityForResult();
		assertEquals(TeamClubhouseActivity.class.getName(), clubhouse.intent.getComponent().getClassName());
		assertEquals(R.id.REQUEST_CODE_PLAYER_CARD, clubhouse.requestCode);

		WebView details = (WebView) card.findViewById(R.id.PlayerDetailsWebView);
		shadowOf(details).getWebViewClient().shouldOverrideUrlLoading(details,
				"{\"commandName\":\"performTeamManagementAction\",\"params\":{\"action\":\"drop\",\"URL\":\"" + LEAGUE + "manage/drop.json\"}}");
		// A drop command shows a confirmation first. Only its positive button starts team
		// management, with the drop action and the same request code.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you wish to drop this player?", shadowOf(confirm).getMessage().toString());
		TeamManagementActivityTest.pressInDialog(AlertDialog.BUTTON_POSITIVE);
		IntentForResult drop = shadowOf(card).getNextStartedActivityForResult();
		assertEquals("drop", drop.intent.getStringExtra("actionType"));
		assertEquals(R.id.REQUEST_CODE_PLAYER_CARD, drop.requestCode);

		// The drop's result shows its msg as a toast, and the card stays open rather than
		// finishing.
		card.onActivityResult(drop.requestCode, Activity.RESULT_OK, new Intent().putExtra("msg", "Bo Wing dropped."));
		assertEquals("Bo Wing dropped.", ShadowToast.getTextOfLatestToast());
		assertFalse(card.isFinishing());
	}

	@Test
	public void activityFeedOpensTheAskedTabAndFiltersByTab() {
		Intent intent = new Intent().putExtra("url", LEAGUE + "activity/feed.json?leagueId=1").putExtra("title", "Activity Feed")
				.putExtra("initialTab", "Trades");
		ActivityFeedActivity feed = Robolectric.buildActivity(ActivityFeedActivity.class, intent).setup().get();
		// Two requests for the feed page are made: filter=all first, then trade for the asked
		// Trades tab, which is index 1.
		List<LeagueServer.Request> pages = requests("/league/activity/feed.html", 2);
		assertEquals("leagueId=1&filter=all", pages.get(0).query);
		assertEquals("leagueId=1&filter=trade", pages.get(1).query);
		GoTabHost host = (GoTabHost) feed.findViewById(R.id.GoTabHost);
		assertEquals(1, host.getCurrentTab());
		LeagueServerRule.waitFor(() -> shown(host.getCurrentView()) != null);
		assertTrue(shown(host.getCurrentView()).contains("Team One added Dee Shot."));

		selectTab(host, 2);
		// Selecting tab 2 asks for the page with filter=move as the third request.
		assertEquals("leagueId=1&filter=move", requests("/league/activity/feed.html", 3).get(2).query);
	}

	@Test
	public void newTopicPostsSubjectAndBodyOrAsksBeforeDiscarding() {
		Intent intent = new Intent().putExtra("url", LEAGUE + "topic/new.json?leagueId=1");
		PostNewTopicActivity topic = Robolectric.buildActivity(PostNewTopicActivity.class, intent).setup().get();
		View submit = topic.findViewById(R.id.NavButtonRight);
		// Submit stays disabled until both subject and message are filled.
		assertFalse(submit.isEnabled());
		((EditText) topic.findViewById(R.id.Topic)).setText("Trade deadline");
		press(topic.findViewById(R.id.NavButtonLeft));
		// With text typed, leaving asks first; the negative button keeps the screen open.
		press(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(topic.isFinishing());

		((EditText) topic.findViewById(R.id.Message)).setText("Is it Friday?");
		assertTrue(submit.isEnabled());
		press(submit);
		LeagueServerRule.waitFor(topic::isFinishing);
		LeagueServer.Request post = league.server().getRequests("/league/topic/new.json").get(0);
		assertEquals("POST", post.method);
		// The topic is sent as a form-encoded POST, so spaces become "+" and the question mark
		// becomes %3F. The screen finishes once it has been sent.
		assertEquals("subject=Trade+deadline&body=Is+it+Friday%3F", post.body);
	}

	@Test
	public void newTopicThatCannotBeSentStaysWithItsText() {
		// Nothing listens on port 1, as when the network is down.
		Intent intent = new Intent().putExtra("url", "http://127.0.0.1:1/league/topic/new.json?leagueId=1");
		PostNewTopicActivity topic = Robolectric.buildActivity(PostNewTopicActivity.class, intent).setup().get();
		((EditText) topic.findViewById(R.id.Topic)).setText("Trade deadline");
		press(topic.findViewById(R.id.NavButtonRight));
		LeagueServerRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// A post that cannot connect shows this toast. The screen stays, keeps the typed subject,
		// and enables submit again.
		assertEquals("The topic could not be posted. Please try again.", ShadowToast.getTextOfLatestToast());
		assertFalse(topic.isFinishing());
		assertEquals("Trade deadline", ((EditText) topic.findViewById(R.id.Topic)).getText().toString());
		assertTrue(topic.findViewById(R.id.NavButtonRight).isEnabled());
	}

	@Test
	public void fantasyCastPagesThroughTheLeaguesAndOpensTheScoreboard() {
		Intent intent = new Intent().putExtra("url", LEAGUE + "fantasycast.json").putExtra("league", "Second League")
				.putExtra("team", 1);
		FantasyCastActivity cast = Robolectric.buildActivity(FantasyCastActivity.class, intent).setup().get();
		// The league extra picks which league shows first: "Second League" loads page 2 and shows
		// its team.
		requests("/league/fantasycast/2.html", 1);
		assertEquals("Second League", ((TextView) cast.findViewById(R.id.LeagueName)).getText().toString());
		assertEquals("Night Owls", ((TextView) cast.findViewById(R.id.TeamName)).getText().toString());

		// Next moves to the other league and loads its page 1; Prev goes back.
		press(cast.findViewById(R.id.ButtonNext));
		assertEquals("Hoops League", ((TextView) cast.findViewById(R.id.LeagueName)).getText().toString());
		requests("/league/fantasycast/1.html", 1);
		press(cast.findViewById(R.id.ButtonPrev));
		assertEquals("Night Owls", ((TextView) cast.findViewById(R.id.TeamName)).getText().toString());

		press(cast.findViewById(R.id.NavButtonRight));
		Intent scores = shadowOf(cast).getNextStartedActivity();
		assertEquals(ScoreBoardActivityExtended.class.getName(), scores.getComponent().getClassName());
		// The scoreboard URL sits at the server root, not under /league/.
		assertEquals("http://127.0.0.1:8642/scores/scoreboard.json", scores.getStringExtra("url"));
	}

	@Test
	public void fantasyCastLoadsAgainAfterAPauseMidLoad() {
		// The shared helper pauses the screen while the feed loads. After that, the first league's
		// page must still load and show.
		FantasyCastActivity cast = SettingsActivityTest.pausedWhileLoading(FantasyCastActivity.class, LEAGUE + "fantasycast.json");
		requests("/league/fantasycast/1.html", 1);
		assertEquals("Hoops League", ((TextView) cast.findViewById(R.id.LeagueName)).getText().toString());
	}

	@Test
	public void fantasyCastOffersRetryWhenItsFeedFailsAndPagingWaitsForTheLeagues() {
		// A host name of its own: the shared client keeps the connection of a reply other than 200,
		// and these two must not use up those of 127.0.0.1.
		Intent intent = new Intent().putExtra("url", "http://localhost:8642/league/fantasycast/none.json");
		FantasyCastActivity cast = Robolectric.buildActivity(FantasyCastActivity.class, intent).setup().get();
		press(cast.findViewById(R.id.ButtonNext));
		// Paging before any league has loaded ends in the connection error dialog.
		LeagueServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Connection Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Prev while no leagues are loaded must not close the screen.
		press(cast.findViewById(R.id.ButtonPrev));
		assertFalse(cast.isFinishing());

		// The positive button retries, asking for the failed feed a second time.
		press(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		requests("/league/fantasycast/none.json", 2);
	}
}
