/*
 * Exercises the pending-transactions screen in Robolectric against the local league server. start
 * launches it with a url and a title, keeps the controller for pause and resume, and waits until
 * the scroll layout has rows; every test calls it first. Rows are found by their tag, which holds
 * a transaction id: waivers lists the tags of rows that carry a cancel-waiver button, and click
 * presses a button inside each row whose tag matches. replyDialog waits until an action's request
 * has been recorded, rows are present and a dialog is showing, then returns that dialog's message.
 * The tests cover reordering claims, cancelling one, cancelling across a pause, and accepting a
 * trade from its details screen.
 */
package com.zenvevex.espnfantasylm.activity;

import static com.zenvevex.espnfantasylm.activity.LeagueActivityTest.press;
import static com.zenvevex.espnfantasylm.activity.LeagueActivityTest.whileTasksWait;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.espnfantasylm.model.PendingTransactionsModel.TradeTransactionModel;

import java.util.ArrayList;
import java.util.List;

import leagueserver.LeagueServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PendingTransactionsActivityTest {

	@Rule
	public LeagueServerRule league = new LeagueServerRule();

	/**
	 * Kept so that a test can pause and resume the same activity instance.
	 */
	private ActivityController<PendingTransactionsActivity> mController;
	private PendingTransactionsActivity mActivity;
	/**
	 * Holds every row the screen builds, waiver rows and others such as the "Trades" label; the
	 * child indexes used in the tests count all of them.
	 */
	private ViewGroup mRows;

	/** Starts the screen as the date filter's PendingTransactionsButton does. */
	private void start() {
		Intent intent = new Intent().putExtra("url", "http://127.0.0.1:8642/league/pending/pending.json?teamId=1")
				.putExtra("title", "Pending Transactions");
		mController = Robolectric.buildActivity(PendingTransactionsActivity.class, intent).setup();
		mActivity = mController.get();
		mRows = (ViewGroup) mActivity.findViewById(R.id.ScrollLayout);
		// Rows appear only after the fixture has loaded, so an empty layout means the screen is
		// still loading.
		LeagueServerRule.waitFor(() -> mRows.getChildCount() > 0);
	}

	/** The transaction ids of the waiver rows, in the order shown. */
	private List<String> waivers() {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < mRows.getChildCount(); i++) {
			// In this helper a CancelWaiverButton is what marks a row as a waiver row; the tag on
			// such a row is the claim id.
			if (mRows.getChildAt(i).findViewById(R.id.CancelWaiverButton) != null) {
				ids.add((String) mRows.getChildAt(i).getTag());
			}
		}
		return ids;
	}

	private void click(String waiver, int button) {
		for (int i = 0; i < mRows.getChildCount(); i++) {
			// Every row whose tag matches gets pressed, not just the first; an unknown tag presses
			// nothing and raises no error.
			if (waiver.equals(mRows.getChildAt(i).getTag())) {
				press(mRows.getChildAt(i).findViewById(button));
			}
		}
	}

	/** Waits for the rows to be rebuilt from an action's reply, and gives the dialog it showed. */
	private String replyDialog(String path) {
		// Rows and a dialog can both be present from before the action, so the recorded request to
		// path is what ties this wait to the action's own reply.
		LeagueServerRule.waitFor(() -> !league.server().getRequests(path).isEmpty() && mRows.getChildCount() > 0
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void reordersClaimsOfEqualPriceAndSubmitsTheOrder() {
		start();
		assertEquals("Pending Transactions", ((TextView) mActivity.findViewById(R.id.PageTitle)).getText().toString());
		ViewGroup trade = (ViewGroup) mActivity.findViewById(R.id.TextLayout);
		assertEquals("Team Two offers", ((TextView) trade.getChildAt(0)).getText().toString());
		// The fourth child of the trade's text layout is hidden for this fixture.
		assertEquals(View.GONE, trade.getChildAt(3).getVisibility());
		// Row 3 holds the top claim, whose move-up button is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, mRows.getChildAt(3).findViewById(R.id.MoveWaiverUpButton).getVisibility());

		// From the starting order w1, w2, w3, either click alone would give w2, w1, w3; since that
		// is the order after both, only one of the two moves took effect.
		click("w2", R.id.MoveWaiverUpButton);
		click("w1", R.id.MoveWaiverDownButton);
		assertEquals("[w2, w1, w3]", waivers().toString());
		// Row 3 (now w2) still hides its up button while row 4 (now w1) shows one, so the button's
		// visibility follows the row's position rather than the claim.
		assertEquals(View.INVISIBLE, mRows.getChildAt(3).findViewById(R.id.MoveWaiverUpButton).getVisibility());
		assertEquals(View.VISIBLE, mRows.getChildAt(4).findViewById(R.id.MoveWaiverUpButton).getVisibility());

		press(mActivity.findViewById(R.id.SubmitWaiverMoves));
		assertEquals("FAAB claim was moved successfully.", replyDialog("/league/pending/moved.json"));
		// The new order is sent as a single value joined by '|', which URL-encodes to %7C.
		assertEquals("order=w2%7Cw1%7Cw3", league.server().getRequests("/league/pending/moved.json").get(0).query);
		// The rows rebuilt from the reply keep the order that was submitted.
		assertEquals("[w2, w1, w3]", waivers().toString());
	}

	@Test
	public void cancelsAClaimAfterConfirming() {
		start();
		click("w3", R.id.CancelWaiverButton);
		// Cancelling asks for confirmation first; the request is only checked once the positive
		// button has been pressed.
		assertEquals("Do you want to cancel this FAAB claim?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		press(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("FAAB claim was cancelled successfully.", replyDialog("/league/pending/cancelled.json"));
		assertEquals("claim=w3", league.server().getRequests("/league/pending/cancelled.json").get(0).query);
		// w3 is missing from the rebuilt rows.
		assertEquals("[w1, w2]", waivers().toString());
	}

	@Test
	public void aCancelLeftWhileItRunsStillRebuildsTheList() {
		start();
		click("w3", R.id.CancelWaiverButton);
		// The confirm press, a drained main looper and a pause and resume all run inside
		// whileTasksWait, so the screen is left while the cancel is in progress, as the test name
		// describes.
		whileTasksWait(() -> {
			press(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
			shadowOf(Looper.getMainLooper()).idle();
			mController.pause().resume();
		});
		// The reply still reaches the resumed activity and rebuilds its rows.
		assertEquals("FAAB claim was cancelled successfully.", replyDialog("/league/pending/cancelled.json"));
		assertEquals("[w1, w2]", waivers().toString());
	}

	@Test
	public void aTradeOpensItsDetailsWhoseReplyRebuildsTheList() {
		start();
		press(mActivity.findViewById(R.id.TradeButton));
		Intent details = shadowOf(mActivity).getNextStartedActivity();
		// The model travels as a Serializable extra; its id is t5, while the accept request
		// further down sends trade=5.
		assertEquals("t5", ((TradeTransactionModel) details.getSerializableExtra("tradeModel")).getTransactionId());

		TradeDetailsActivity trade = Robolectric.buildActivity(TradeDetailsActivity.class, details).setup().get();
		assertEquals("Dee Shot", ((TextView) trade.findViewById(R.id.ReceivePlayers)).getText().toString());
		// The cancel button is GONE for this trade, which leaves decline and accept to press.
		assertEquals(View.GONE, trade.findViewById(R.id.CancelTradeButton).getVisibility());
		press(trade.findViewById(R.id.DeclineButton));
		LeagueServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Decline's reply appears in a dialog whose custom view is a TextView holding the server's
		// message, so the text is read from getView rather than from getMessage.
		assertEquals("This offer has expired.", ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
		press(trade.findViewById(R.id.AcceptButton));
		// Accepting finishes the details activity once its request completes.
		LeagueServerRule.waitFor(trade::isFinishing);
		assertEquals("trade=5", league.server().getRequests("/league/pending/accepted.json").get(0).query);

		// The details result is passed into onActivityResult by hand, using the intent the trade
		// activity set.
		mActivity.onActivityResult(R.id.REQUEST_CODE_GENERAL, Activity.RESULT_OK, shadowOf(trade).getResultIntent());
		// After the rebuild a single child remains, a TextView that reads "Trades".
		LeagueServerRule.waitFor(() -> mRows.getChildCount() == 1);
		assertEquals("Trades", ((TextView) mRows.getChildAt(0)).getText().toString());
		// Drains the main looper's pending work before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
