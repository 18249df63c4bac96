/*
 * Drives the team management screen for each action type it is started with: move, drop, add,
 * claim and the multi-step trade. Each test starts the screen with a document URL and an
 * "actionType", picks rows, presses the right nav button, then checks the query that reached the
 * league server and the JSON handed back in the result intent. Drop begins with a confirmation
 * dialog and claim checks the bid against limits. Trade runs as a chain of screens, each starting
 * the next with a "currentPage" number, and the final result is passed back through each step.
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
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.espnfantasylm.model.TeamManagementModel.PlayerModel;

import java.util.List;

import leagueserver.LeagueServer;
import leagueserver.LeagueServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TeamManagementActivityTest {

	static final String MANAGE = "http://127.0.0.1:8642/league/manage/";

	@Rule
	public LeagueServerRule league = new LeagueServerRule();

	/**
	 * Returns only once the scroll layout has a row, so callers can look rows up at once.
	 */
	static TeamManagementActivity start(Intent intent) {
		final TeamManagementActivity activity = Robolectric.buildActivity(TeamManagementActivity.class, intent).setup().get();
		LeagueServerRule.waitFor(() -> ((ViewGroup) activity.findViewById(R.id.ScrollLayout)).getChildCount() > 0);
		return activity;
	}

	/**
	 * The document may carry its own query, e.g. "move.json?playerId=11", which is appended as
	 * given.
	 */
	static Intent action(String document, String actionType) {
		return new Intent().putExtra("url", MANAGE + document).putExtra("actionType", actionType);
	}

	/**
	 * Matches the id in each row's PlayerModel tag; slot rows such as "BE" and "UTIL" are found
	 * the same way. Fails the test when no row matches.
	 */
	static CheckedTextView row(Activity activity, String playerId) {
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.ScrollLayout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			Object tag = rows.getChildAt(i).getTag();
			if (tag instanceof PlayerModel && playerId.equals(((PlayerModel) tag).getPlayerId())) {
				return (CheckedTextView) rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + playerId);
	}

	/** Presses the right button and waits for the screen to finish; gives the query it sent. */
	String submit(Activity activity, String path) {
		press(activity.findViewById(R.id.NavButtonRight));
		// Waiting for the finish ensures the submit has been handled before the recorded requests
		// are read.
		LeagueServerRule.waitFor(activity::isFinishing);
		List<LeagueServer.Request> sent = league.server().getRequests("/league/manage/" + path);
		// Takes the last request to the path, so earlier requests to it in the same test are
		// skipped.
		return sent.get(sent.size() - 1).query;
	}

	static String resultJson(Activity activity) {
		// Checks RESULT_OK first, so a cancelled screen fails here rather than on a missing result
		// intent.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent().getStringExtra("jsonStr");
	}

	static void pressInDialog(int button) {
		press(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
		// Idles the main looper so the click handler and anything it posts have run before the
		// next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void moveSubmitsTheChosenSlotAndReturnsTheTable() throws Exception {
		TeamManagementActivity activity = start(action("move.json?playerId=11", "move"));
		assertEquals("Move Player", ((TextView) activity.findViewById(R.id.PageTitle)).getText().toString());
		// The player being moved is listed but cannot be picked.
		assertFalse(row(activity, "11").isEnabled());

		press(row(activity, "BE"));
		press(row(activity, "UTIL"));
		// Only one slot stays checked: picking UTIL clears BE.
		assertFalse(row(activity, "BE").isChecked());

		// The query pairs the moved player with the slot picked last.
		assertEquals("move=11&slot=UTIL", submit(activity, "result.json"));
		assertTrue(resultJson(activity).contains("Transaction complete"));
	}

	@Test
	public void dropConfirmsFirstThenDropsThePlayerSelectedLast() {
		Intent intent = action("drop.json?teamId=1", "drop").putExtra("TITLE", "Drop Al Guard").putExtra("TEXT", "Sure?");
		TeamManagementActivity activity = Robolectric.buildActivity(TeamManagementActivity.class, intent).setup().get();
		// With TITLE and TEXT extras the screen asks first, and its rows load only after the
		// positive button.
		assertEquals("Drop Al Guard", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		pressInDialog(AlertDialog.BUTTON_POSITIVE);
		LeagueServerRule.waitFor(() -> ((ViewGroup) activity.findViewById(R.id.ScrollLayout)).getChildCount() > 0);
		assertTrue(row(activity, "11").isChecked());

		press(activity.findViewById(R.id.NavButtonRight));
		// The confirmation names the checked player; the negative button keeps the screen open for
		// another choice.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Al Guard"));
		pressInDialog(AlertDialog.BUTTON_NEGATIVE);

		// Checking player 12 replaces 11, so the drop request carries drop=12.
		press(row(activity, "12"));
		press(activity.findViewById(R.id.NavButtonRight));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Bo Wing"));
		pressInDialog(AlertDialog.BUTTON_POSITIVE);
		LeagueServerRule.waitFor(activity::isFinishing);
		assertEquals("drop=12", league.server().getRequests("/league/manage/result.json").get(0).query);
		assertTrue(resultJson(activity).contains("tableData"));
	}

	@Test
	public void cancellingTheDropReturnsNothing() {
		TeamManagementActivity activity = Robolectric.buildActivity(TeamManagementActivity.class, action("drop.json", "drop")).setup().get();
		// Cancelling the opening dialog finishes the screen without any request reaching the
		// server.
		pressInDialog(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		// The result intent exists but carries no jsonStr.
		assertFalse(shadowOf(activity).getResultIntent().hasExtra("jsonStr"));
		assertTrue(league.server().getRequests().isEmpty());
	}

	@Test
	public void addWithoutADropSubmitsTheNextFeed() {
		TeamManagementActivity activity = start(action("add.json?playerId=21", "add"));
		// With no drop chosen, the add goes straight to the result feed.
		assertEquals("add=21", submit(activity, "result.json"));
		assertTrue(resultJson(activity).contains("tableData"));
	}

	@Test
	public void claimBidsWithinTheBudgetThenSubmitsTheSuccessPage() {
		TeamManagementActivity activity = start(action("claim.json?playerId=21", "claim"));
		EditText bid = (EditText) activity.findViewById(R.id.BidEditText);
		View bidButton = activity.findViewById(R.id.NavButtonRight);
		assertEquals("Bid", ((TextView) bidButton).getText().toString());
		// The button is enabled for the initial bid; 41 is over the budget and 0 is too low, so
		// both disable it, and 7 enables it again.
		assertTrue(bidButton.isEnabled());
		bid.setText("41");
		assertFalse(bidButton.isEnabled());
		bid.setText("0");
		assertFalse(bidButton.isEnabled());
		bid.setText("7");
		assertTrue(bidButton.isEnabled());

		// The bid goes to claimed.json first, and the screen then submits the page that reply
		// named; submit() reads that later request.
		assertEquals("claimed=21", submit(activity, "result.json"));
		assertEquals("claim=21&bid=7", league.server().getRequests("/league/manage/claimed.json").get(0).query);
		assertEquals("Claim Submitted", ((TextView) activity.findViewById(R.id.PageTitle)).getText().toString());
		assertTrue(resultJson(activity).contains("tableData"));
	}

	/** Starts the step the previous one started, as the wizard does. */
	static TeamManagementActivity next(Activity previous, int page) {
		// Takes the intent the previous step started; currentPage must equal the given step, and
		// -1 means the extra was missing.
		Intent intent = shadowOf(previous).getNextStartedActivity();
		assertEquals("trade", intent.getStringExtra("actionType"));
		assertEquals(page, intent.getIntExtra("currentPage", -1));
		return start(intent);
	}

	@Test
	public void tradeOptionsWithoutADurationSendTheOffer() throws Exception {
		// Serves options with no duration spinner and a next feed that points at the offer with
		// fixed ids.
		league.with("league/manage/trade-options.json", "{\"RIGHT_BUTTON_ENABLED\":\"true\",\"RIGHT_BUTTON\":\"Submit\","
				+ "\"NEXT_FEED_URL\":\"" + MANAGE + "trade-offer.json?team=2&receive=21&send=12\",\"TABLE_CONTENTS\":[{\"TITLE\":"
				+ "\"You receive\",\"DATA\":[{\"PLAYER_ID\":\"21\",\"PLAYER_NAME\":\"Dee Shot\"}]}]}");
		ActivityController<TeamManagementActivity> controller = Robolectric.buildActivity(TeamManagementActivity.class,
				action("trade-options.json", "trade").putExtra("currentPage", 2));
		// The button is enabled before the options have loaded.
		whileTasksWait(() -> press(controller.setup().get().findViewById(R.id.NavButtonRight)));
		TeamManagementActivity options = controller.get();
		LeagueServerRule.waitFor(() -> ((ViewGroup) options.findViewById(R.id.ScrollLayout)).getChildCount() > 0);
		// The early press sent nothing; the offer may go only once the options have loaded.
		assertTrue(league.server().getRequests("/league/manage/trade-offer.json").isEmpty());

		press(options.findViewById(R.id.NavButtonRight));
		LeagueServerRule.waitFor(() -> shadowOf(options).peekNextStartedActivity() != null);
		// Without a duration the query has no duration parameter, while the email flag and an
		// empty comment are still sent.
		assertEquals("team=2&receive=21&send=12&sendEmailComments=false&commentsText=",
				league.server().getRequests("/league/manage/trade-offer.json").get(0).query);
	}

	@Test
	public void tradeWizardReceivesSendsOffersAndDrops() throws Exception {
		TeamManagementActivity receive = start(action("trade.json?team=2", "trade"));
		// Pressing 22 twice checks and then clears it, so the send step's URL ends with receive=21
		// alone.
		press(row(receive, "21"));
		press(row(receive, "22"));
		press(row(receive, "22"));
		press(receive.findViewById(R.id.NavButtonRight));

		TeamManagementActivity send = next(receive, 1);
		assertTrue(send.getIntent().getStringExtra("url").endsWith("receive=21"));
		press(row(send, "12"));
		press(send.findViewById(R.id.NavButtonRight));

		TeamManagementActivity options = next(send, 2);
		Spinner duration = (Spinner) options.findViewById(R.id.Spinner);
		assertEquals("2 days", ((TextView) duration.getSelectedView()).getText().toString());
		// Index 2 is the option sent below as duration=7.
		duration.setSelection(2);
		((ToggleButton) options.findViewById(R.id.ToggleButton)).setChecked(true);
		((EditText) options.findViewById(R.id.Comments)).setText("Fair deal?");
		press(options.findViewById(R.id.NavButtonRight));

		LeagueServerRule.waitFor(() -> shadowOf(options).peekNextStartedActivity() != null);
		// The comment is form-encoded, so the space becomes + and the question mark becomes %3F.
		assertEquals("team=2&receive=21&send=12&duration=7&sendEmailComments=true&commentsText=Fair+deal%3F",
				league.server().getRequests("/league/manage/trade-offer.json").get(0).query);
		// After the offer, the drop step arrives as page 4.
		TeamManagementActivity drop = next(options, 4);
		press(row(drop, "13"));
		assertEquals("offer=5&drop=13", submit(drop, "trade-done.json"));
		Intent sent = shadowOf(drop).getResultIntent();
		assertEquals("Trade offer sent to Team Two.", sent.getStringExtra("msg"));

		// Each step hands the result back to the one before it and ends.
		options.onActivityResult(R.id.REQUEST_CODE_GENERAL, Activity.RESULT_OK, sent);
		// Feeding the drop step's result to the options step makes it finish with the same
		// message.
		assertTrue(options.isFinishing());
		assertEquals("Trade offer sent to Team Two.", shadowOf(options).getResultIntent().getStringExtra("msg"));
	}
}
