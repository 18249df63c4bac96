/*
 * Robolectric tests drive the league screen against the local server that LeagueServerRule runs,
 * started with the extras a matchup card's button sends. Each test presses views found by their
 * shown text, then checks which feeds were asked for, with which query strings, and what each
 * reply put on screen. The helpers share mController and mActivity, so start (or a test's own
 * buildActivity) must run before await, find, tabs or actionIcon. await polls the server's request
 * log until a feed has been asked for often enough and the progress bar is hidden again. find,
 * press and whileTasksWait are static so the sibling screen tests reuse them.
 */
package com.zenvevex.espnfantasylm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.views.GoTabHost;
import com.zenvevex.espn.views.ESPNScrollableTable;
import com.zenvevex.espn.views.FantasyFilterViewInterface;
import com.zenvevex.espnfantasylm.model.EspnNativeTableModel;

import leagueserver.LeagueServerRule;

import java.util.List;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformDialogs.class)
public class LeagueActivityTest {

	/**
	 * Every feed URL these tests pass in or expect starts with this base, and queries strips it
	 * back to the "/league/" path the server logs.
	 */
	private static final String LEAGUE = "http://127.0.0.1:8642/league/";

	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own rule and
	 * starts with an empty request log.
	 */
	@Rule
	public LeagueServerRule league = new LeagueServerRule();

	/**
	 * Null until start or a test's own buildActivity call sets it.
	 */
	private ActivityController<LeagueActivity> mController;
	private LeagueActivity mActivity;

	/** Starts the screen as a matchup card's button does, and waits for the tab's first load. */
	private void start(String initialTab, final String firstFeed) {
		Intent intent = new Intent().putExtra("url", LEAGUE + "league.json").putExtra("title", "Rook Squad")
				.putExtra("subtitle", "Hoop Dreams League").putExtra("initialTab", initialTab);
		mController = Robolectric.buildActivity(LeagueActivity.class, intent).setup();
		mActivity = mController.get();
		// The first feed is given apart from the tab: the Players tab waits on
		// "tabs/players.json", while a league that answers with an error waits on "league.json"
		// itself.
		await(firstFeed, 1);
	}

	/** Waits until the path has been asked for the given number of times and its reply is shown. */
	private void await(final String path, final int times) {
		// A request alone is not enough, because the reply is parsed and shown after it arrives;
		// the progress bar going from VISIBLE marks that the reply has been drawn. The check is
		// "at least", so await("tabs/players.json", 3) returns once the third request has been
		// made and shown, and any later one also satisfies it.
		LeagueServerRule.waitFor(() -> queries(path).size() >= times && mActivity.findViewById(R.id.ProgressBar)
				.getVisibility() != View.VISIBLE);
	}

	private List<String> queries(String path) {
		List<String> queries = new java.util.ArrayList<String>();
		// The query strings are kept in request order, so get(0) is the first time the path was
		// asked for and get(2) is the third.
		for (leagueserver.LeagueServer.Request request : league.server().getRequests("/league/" + path)) {
			queries.add(request.query);
		}
		return queries;
	}

	private GoTabHost tabs() {
		return (GoTabHost) mActivity.findViewById(R.id.GoTabHost);
	}

	/** The shown view whose text is this, or null. */
	static View find(View view, String text) {
		// A match needs the exact full text and isShown, which also requires every ancestor to be
		// visible, so rows in hidden tabs or closed dialogs never count.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
			return view;
		}
		// The search is depth-first in child order and returns the first match. A view that is not
		// a ViewGroup fails the loop test at once and falls through to null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Presses the view as a finger does: only an enabled one reacts. */
	public static void press(View view) {
		// performClick runs the click listener even on a disabled view, so this assertion is what
		// makes a press on a disabled view fail the test instead of acting.
		assertTrue(view.isEnabled());
		view.performClick();
	}

	/** Takes these steps while the tasks they start wait, then runs those tasks. */
	public static void whileTasksWait(Runnable steps) {
		PausedExecutorService tasks = new PausedExecutorService();
		// AsyncTasks submitted while steps run are queued in the paused executor rather than run,
		// so the steps can pause, resume or deliver results while a load is still pending.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		try {
			steps.run();
		} finally {
			// The override is reset in finally so that later tasks in the same test run normally
			// even if the steps throw.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		// The held tasks run only after all steps have finished, as if the loads completed after
		// the lifecycle changes.
		tasks.runAll();
	}

	private View find(String text) {
		return find(mActivity.getWindow().getDecorView(), text);
	}

	/** Waits for the current web view tab's page and gives it. */
	private String shownHtml() {
		// This works only when the current tab is a web view tab. A table tab would fail the cast.
		final ShadowWebView web = shadowOf((WebView) tabs().getCurrentView());
		// The shadow records the last loadDataWithBaseURL call; polling until it is non-null waits
		// for the tab's page to arrive.
		LeagueServerRule.waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
		return web.getLastLoadDataWithBaseURL().data;
	}

	private Intent clickAndGetStarted(View view) {
		press(view);
		return shadowOf(mActivity).getNextStartedActivity();
	}

	private View actionIcon(int row) {
		ViewGroup rows = (ViewGroup) mActivity.findViewById(R.id.StaticTable0);
		// row indexes the children of StaticTable0, and the action button is looked up inside that
		// row only.
		return ((ViewGroup) rows.getChildAt(row)).findViewById(R.id.NativeTableActionButton);
	}

	private void assertStarted(Intent intent, Class<?> screen, String url) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("url"));
	}

	@Test
	public void opensTheButtonsTabThenOtherTabsAndTheActivityFeed() {
		start("Players", "tabs/players.json");
		assertEquals("Players", tabs().getCurrentTabTag());
		// The first Players request carries only the view, with no filter or sort added.
		assertEquals("view=free", queries("tabs/players.json").get(0));
		assertNotNull(find("Gus Hale"));

		// Pressing a tab's label switches to that tab; League Settings shows web content, read
		// through shownHtml.
		press(find("League Settings"));
		assertTrue(shownHtml().contains("10 teams, head-to-head points"));

		Intent feed = clickAndGetStarted(mActivity.findViewById(R.id.NavButtonRight));
		assertStarted(feed, ActivityFeedActivity.class, LEAGUE + "activity/feed.json");
		assertEquals("Activity Feed", feed.getStringExtra("title"));
	}

	@Test
	public void theLeagueLoadsAfterLeavingOrAResultWhileItLoads() {
		Intent intent = new Intent().putExtra("url", LEAGUE + "league.json").putExtra("title", "Rook Squad")
				.putExtra("initialTab", "Players");
		// The league load is held while the screen is paused, receives a result, and resumes. Only
		// after all three do the tasks run, and the Players tab must still load and show its rows.
		whileTasksWait(() -> {
			mController = Robolectric.buildActivity(LeagueActivity.class, intent).setup().pause();
			mActivity = mController.get();
			// The result is delivered directly with the general request code and an empty JSON
			// object, while the league feed has not yet been answered.
			mActivity.onActivityResult(R.id.REQUEST_CODE_GENERAL, Activity.RESULT_OK, new Intent().putExtra("jsonStr", "{}"));
			mController.resume();
		});
		await("tabs/players.json", 1);
		assertNotNull(find("Gus Hale"));
	}

	@Test
	public void aLeagueErrorIsShownAndRetryReloadsTheLeague() throws Exception {
		// The league feed is replaced by an error object, so no tab feed loads, and start waits on
		// league.json itself.
		league.with("league/league.json", "{\"error\":{\"title\":\"League closed\",\"text\":\"Come back later.\"}}");
		start("Players", "league.json");
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(find(error.getWindow().getDecorView(), "Come back later."));
		// The positive button retries: league.json must be asked for a second time.
		press(error.getButton(DialogInterface.BUTTON_POSITIVE));
		await("league.json", 2);
	}

	@Test
	public void pagesAndSortsThePlayers() {
		start("Players", "tabs/players.json");
		press(find("Next 2 players"));
		await("tabs/players-2.json", 1);
		// The second page keeps the view parameter and adds start=2. The first page's rows must no
		// longer be shown.
		assertEquals("view=free&start=2", queries("tabs/players-2.json").get(0));
		assertNotNull(find("Kai Lund"));
		assertNull(find("Gus Hale"));

		press(find("Previous 2 players"));
		await("tabs/players.json", 2);
		press(find("%OWN"));
		await("tabs/players.json", 3);
		// The third request is for the sort: it carries the Players tab's filter string together
		// with sort=own.
		assertEquals("view=free&&filterType=filter&filter=FA,all&sort=own", queries("tabs/players.json").get(2));
	}

	/**
	 * Opens the filter dialog and selects position in the spinner that is child number spinner of
	 * the dialog's layout. Idling the main looper lets the spinner's selection callback run before
	 * OK is pressed. The dialog is returned so callers can inspect it.
	 */
	private AlertDialog chooseInFilterDialog(int spinner, int position) {
		press(mActivity.findViewById(R.id.FilterButton));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ViewGroup spinners = (ViewGroup) dialog.findViewById(R.id.FilterDialogLayout);
		((Spinner) spinners.getChildAt(spinner)).setSelection(position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		return dialog;
	}

	@Test
	public void playerFilterIsSentAndKeptForItsTab() {
		start("Players", "tabs/players.json");
		chooseInFilterDialog(0, 1);
		await("tabs/players.json", 2);
		// Position 1 of the first spinner yields the filter string in the second request.
		assertEquals("view=free&filterType=filter&filter=WA,all", queries("tabs/players.json").get(1));

		press(find("My Team"));
		await("tabs/myteam.json", 1);
		assertEquals("view=roster", queries("tabs/myteam.json").get(0));
		press(find("Players"));
		await("tabs/players.json", 3);
		// After a trip to My Team and back, the Players tab asks again with the same filter, so
		// the choice is kept for its tab.
		assertEquals("view=free&filterType=filter&filter=WA,all", queries("tabs/players.json").get(2));
	}

	private static EspnNativeTableModel model(String path) throws Exception {
		// Builds the table model straight from the fixture file under league/, with no network and
		// no screen involved.
		return new EspnNativeTableModel(new JSONObject(LeagueServerRule.read("league/" + path)));
	}

	@Test
	public void aFilterDialogOpenedAgainStartsFromTheAppliedChoice() throws Exception {
		start("Players", "tabs/players.json");
		int[] layouts = {R.layout.espn_player_filter_layout, R.layout.espn_date_filter_layout};
		String[] feeds = {"tabs/players.json", "tabs/myteam.json"};
		// Runs once for the player filter with the Players fixture and once for the date filter
		// with the My Team fixture. Each filter is built outside the screen from its model's
		// filter JSON.
		for (int i = 0; i < layouts.length; i++) {
			FantasyFilterViewInterface filter = (FantasyFilterViewInterface) mActivity.getLayoutInflater().inflate(layouts[i], null);
			filter.setupWithJSONObject(model(feeds[i]).getFilter(), null);
			Dialog dialog = filter.getFilterDialog(mActivity.getLayoutInflater(), (d, which) -> { });
			TextView label = (TextView) filter.getView().findViewById(R.id.FilterSelectionText);
			dialog.show();
			filter.prepareDialog(dialog, mActivity.getLayoutInflater());
			((Spinner) ((ViewGroup) dialog.findViewById(R.id.FilterDialogLayout)).getChildAt(0)).setSelection(1);
			// Each idle lets the posted spinner and button callbacks finish before the label is
			// read.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			press(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
			shadowOf(android.os.Looper.getMainLooper()).idle();
			String applied = label.getText().toString();

			// opened again and left as it shows
			dialog.show();
			filter.prepareDialog(dialog, mActivity.getLayoutInflater());
			shadowOf(android.os.Looper.getMainLooper()).idle();
			press(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(applied, label.getText().toString());
		}
	}

	@Test
	public void aTableShowsThePagingButtonsOfEachModelItIsGiven() throws Exception {
		start("Players", "tabs/players.json");
		ESPNScrollableTable table = new ESPNScrollableTable(mActivity);
		// The second page model must hide the More button. The same table is then given the first
		// page, to show that each update sets the buttons afresh from its own model.
		table.updateData(model("tabs/players-2.json"), null);
		assertEquals(View.GONE, table.findViewById(R.id.NativeTableMoreButton).getVisibility());
		table.updateData(model("tabs/players.json"), null);
		assertEquals(View.VISIBLE, table.findViewById(R.id.NativeTableMoreButton).getVisibility());
		assertEquals(View.GONE, table.findViewById(R.id.NativeTablePreviousButton).getVisibility());
	}

	@Test
	public void myTeamShowsBothPartsPendingTransactionsAndItsDateFilter() {
		start("My Team", "tabs/myteam.json");
		// The position cell's text holds two lines joined by a newline, and find must match it
		// whole.
		assertNotNull(find("C\nUTIL"));
		assertNotNull(find("@BOS"));
		assertNotNull(find("Final"));
		assertNotNull(find("Games played limit: 820"));
		assertNotNull(find("Day 7 : Projections : Rest of Season"));
		// The pace message is shown as a custom toast view, so its text is read from MessageText
		// inside that view.
		TextView pace = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.MessageText);
		assertEquals("On pace for 820 games\nlimit is 820", pace.getText().toString());
		// pendingTransactions sit at the feed's root, where the table model reads them
		Intent pending = clickAndGetStarted(mActivity.findViewById(R.id.PendingTransactionsButton));
		// The pending moves screen gets the team's id appended to the pending feed URL.
		assertStarted(pending, PendingTransactionsActivity.class, LEAGUE + "pending/pending.json?teamId=1");
		assertEquals("Pending Moves", pending.getStringExtra("title"));

		AlertDialog dialog = chooseInFilterDialog(0, 1);
		// The My Team filter dialog holds three spinners. Choosing position 1 in the first one
		// sends the selection and scoring period in the second request.
		assertEquals(3, ((ViewGroup) dialog.findViewById(R.id.FilterDialogLayout)).getChildCount());
		await("tabs/myteam.json", 2);
		assertEquals("view=roster&selection=8,proj,rest,&scoringPeriodId=8", queries("tabs/myteam.json").get(1));
	}

	@Test
	public void searchNeedsAFilteredTableThenQueriesThePlayersTab() {
		start("Summary", "summary/summary.json");
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "gus h");
		mController.newIntent(search);
		// From the Summary tab a search only shows this toast, and no players feed is asked for.
		assertEquals("Player Search is only available from Players tab", ShadowToast.getTextOfLatestToast());

		press(find("My Team"));
		await("tabs/myteam.json", 1);
		mController.newIntent(search);
		await("tabs/players.json", 1);
		// After My Team has been shown, the search switches to Players. The query is URL-encoded,
		// so the space in "gus h" is sent as "+".
		assertEquals("view=free&filterType=search&search=gus+h", queries("tabs/players.json").get(0));
		assertEquals("Players", tabs().getCurrentTabTag());

		// A search that starts the screen finds no tab to search in yet.
		int toasts = ShadowToast.shownToastCount();
		Robolectric.buildActivity(LeagueActivity.class, search).setup();
		// The toast count must rise by exactly one, so the fresh screen shows the message once.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("Player Search is only available from Players tab", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playerAndActionIconOpenTheirScreensAndTheResultRebuildsMyTeam() {
		start("My Team", "tabs/myteam.json");
		// The row holding the player's name is pressed, rather than the name itself, to open the
		// player card.
		Intent card = clickAndGetStarted((View) find("Ada Brook").getParent());
		assertStarted(card, PlayerCardActivity.class, LEAGUE + "player/11.json");

		Intent move = clickAndGetStarted(actionIcon(1));
		// The action icon of row 1 opens team management with a move action for that row's player.
		assertStarted(move, TeamManagementActivity.class, LEAGUE + "manage/move.json?playerId=11");
		assertEquals("move", move.getStringExtra("actionType"));

		// An empty reply builds no table, and the next reply is still shown.
		shadowOf(mActivity).receiveResult(move, Activity.RESULT_OK, new Intent().putExtra("jsonStr", ""));
		await("tabs/myteam.json", 1);

		// The reply holds two tables, one of player names and one of points, plus a message. The
		// second string of a player's array, "PG", shows as its own cell.
		String reply = "{\"tableData\":[{\"columnHeaders\":[{\"label\":\"PLAYER\",\"key\":\"player\"}],"
				+ "\"rowData\":[{\"player\":[\"Cy Dunn\",\"PG\"]}]},{\"columnHeaders\":[{\"label\":\"PTS\",\"key\":\"pts\","
				+ "\"width\":\"30\"}],\"rowData\":[{\"pts\":\"12.0\"}]}],\"MESSAGE\":{\"TEXT\":\"Move complete\"}}";
		shadowOf(mActivity).receiveResult(move, Activity.RESULT_OK, new Intent().putExtra("jsonStr", reply));
		// The new rows replace the old ones, the tab stays on My Team, and the reply's
		// MESSAGE.TEXT is shown as a toast.
		LeagueServerRule.waitFor(() -> find("PG") != null);
		assertNull(find("Ada Brook"));
		assertEquals("My Team", tabs().getCurrentTabTag());
		TextView message = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.MessageText);
		assertEquals("Move complete", message.getText().toString());
	}

	@Test
	public void refreshesOnResumeAgainAfterAResult() {
		start("My Team", "tabs/myteam.json");
		Intent drop = clickAndGetStarted(actionIcon(2));
		mController.pause();
		// The result arrives while the screen is paused. On resume its msg is shown as a toast,
		// and the My Team feed is not asked for again.
		shadowOf(mActivity).receiveResult(drop, Activity.RESULT_OK, new Intent().putExtra("msg", "Trade sent"));
		mController.resume();
		LeagueServerRule.waitFor(() -> "Trade sent".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, queries("tabs/myteam.json").size());

		// A later plain pause and resume refreshes the tab again, so a result holds back the
		// refresh of only the resume right after it.
		mController.pause().resume();
		await("tabs/myteam.json", 2);
	}

	@Test
	public void summaryShowsItsSectionsAndTheirButtonsLead() {
		start("Summary", "summary/summary.json");
		// Each section's text must be on screen. The message is passed to assertNotNull so a
		// failure names the missing text.
		for (String text : new String[] {"Welcome to Hoop Dreams, season 3.", "League Manager: Pat Quill", "2 new messages",
				"Deadline is Friday at noon.", "Recent Activity", "added Gus Hale", "Awards: Best trade so far?"}) {
			assertNotNull(text, find(text));
		}
		Intent topic = clickAndGetStarted(find("New Topic"));
		// The new-topic screen gets the league's id in its URL, and All Activity opens the feed on
		// its All tab.
		assertStarted(topic, PostNewTopicActivity.class, LEAGUE + "topic/new.json?leagueId=101");
		Intent feed = clickAndGetStarted(find("All Activity"));
		assertStarted(feed, ActivityFeedActivity.class, LEAGUE + "activity/feed.json");
		assertEquals("All", feed.getStringExtra("initialTab"));

		// View All switches this screen to the Message Board tab, whose web page carries the
		// board's post.
		press(find("View All"));
		assertEquals("Message Board", tabs().getCurrentTabTag());
		assertTrue(shownHtml().contains("anyone need a center?"));
	}

	@Test
	public void pollStaysAfterARefreshAndShowsTheVote() {
		start("Summary", "summary/summary.json");
		// A resume asks for the summary again; the poll must survive that second reply.
		mController.pause().resume();
		await("summary/summary.json", 2);
		assertNotNull(find("Awards: Best trade so far?"));

		// The Vote button is found in the same row as the choice's text. Pressing it sends that
		// choice's number to the vote feed.
		press(((View) find("Hale for Dunn").getParent()).findViewById(R.id.VoteButton));
		await("summary/vote.json", 1);
		assertEquals("choice=1", queries("summary/vote.json").get(0));
		View voted = (View) find("Hale for Dunn").getParent();
		// After the vote, the chosen row shows its check image, and no Vote label is shown
		// anywhere on screen.
		assertTrue(voted.findViewById(R.id.checkImage).isShown());
		assertNull(find("Vote"));
	}
}
