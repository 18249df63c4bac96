/*
 * Exercises the team clubhouse screen, started with a clubhouse document and a "callback" extra in
 * the way the teamClubhouse web command starts it. The screen loads the team and then its roster
 * table into the content layout, and the tests treat the table's action button as the sign that
 * the table is built. They cover paging the roster by week, opening a player card from a row's
 * tag, loading after a pause or a result arriving mid-load, and a team-management reply that
 * rebuilds the table.
 */
package com.zenvevex.espnfantasylm.activity;

import static com.zenvevex.espnfantasylm.activity.LeagueActivityTest.press;
import static com.zenvevex.espnfantasylm.activity.LeagueActivityTest.whileTasksWait;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solrotix.espnfantasylm.R;


import leagueserver.LeagueServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TeamClubhouseActivityTest {

	static final String LEAGUE = "http://127.0.0.1:8642/league/";

	@Rule
	public LeagueServerRule league = new LeagueServerRule();

	/**
	 * Set by start() or inside the lifecycle lambda; mContent is the layout that the table is
	 * built into.
	 */
	private TeamClubhouseActivity mActivity;
	private View mContent;

	/** Starts the clubhouse as the web command teamClubhouse does, and waits for its first tab's table. */
	private void start() {
		Intent intent = new Intent().putExtra("url", LEAGUE + "clubhouse/1.json").putExtra("callback", "reload");
		mActivity = Robolectric.buildActivity(TeamClubhouseActivity.class, intent).setup().get();
		mContent = mActivity.findViewById(R.id.ActivityConentLayout);
		// The action button exists only once the first tab's table is built, so this serves as the
		// readiness signal.
		LeagueServerRule.waitFor(() -> mContent.findViewById(R.id.NativeTableActionButton) != null);
	}

	@Test
	public void showsTheTeamWithItsTableThatPagesAndOpensPlayerCards() {
		start();
		assertEquals("Team One", ((TextView) mActivity.findViewById(R.id.PageTitle)).getText().toString());
		// The roster request carries the team id from the clubhouse document.
		assertEquals("teamId=1", league.server().getRequests("/league/clubhouse/roster.json").get(0).query);

		// Player rows are tagged with their card URL, so findViewWithTag finds the row for player
		// 12.
		press(mContent.findViewWithTag(LEAGUE + "player/12.json"));
		Intent card = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(PlayerCardActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(LEAGUE + "player/12.json", card.getStringExtra("url"));

		View more = mContent.findViewById(R.id.NativeTableMoreButton);
		assertEquals("Next week", ((TextView) more).getText().toString());
		press(more);
		// Needs both the second roster request and a rebuilt table showing its action button
		// again.
		LeagueServerRule.waitFor(() -> league.server().getRequests("/league/clubhouse/roster.json").size() == 2
				&& mContent.findViewById(R.id.NativeTableActionButton) != null);
		// Paging keeps the team id and adds the week, here week=2.
		assertEquals("teamId=1&week=2", league.server().getRequests("/league/clubhouse/roster.json").get(1).query);
	}

	@Test
	public void theTeamLoadsAfterLeavingOrAResultWhileItLoads() throws Exception {
		Intent intent = new Intent().putExtra("url", LEAGUE + "clubhouse/1.json").putExtra("callback", "reload");
		String reply = LeagueServerRule.read("league/manage/result.json");
		// Every step runs while tasks are held, so the pause and the result both arrive before the
		// team has loaded.
		whileTasksWait(() -> {
			ActivityController<TeamClubhouseActivity> controller = Robolectric.buildActivity(TeamClubhouseActivity.class, intent)
					.setup().pause();
			mActivity = controller.get();
			// A result delivered while paused, before any table exists; the screen must still
			// complete its load after resume.
			mActivity.onActivityResult(R.id.REQUEST_CODE_GENERAL, Activity.RESULT_OK, new Intent().putExtra("jsonStr", reply));
			controller.resume();
		});
		mContent = mActivity.findViewById(R.id.ActivityConentLayout);
		LeagueServerRule.waitFor(() -> mContent.findViewById(R.id.NativeTableActionButton) != null);
		assertEquals("Team One", ((TextView) mActivity.findViewById(R.id.PageTitle)).getText().toString());
	}

	@Test
	public void anActionIconOpensTeamManagementWhoseResultRebuildsTheTable() throws Exception {
		start();
		press(mContent.findViewById(R.id.NativeTableActionButton));
		// Started for a result, so the intent is in the for-result queue rather than behind
		// getNextStartedActivity.
		Intent manage = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		assertEquals(TeamManagementActivity.class.getName(), manage.getComponent().getClassName());
		// The first action button belongs to player 11 and opens the drop action with its URL and
		// actionType.
		assertEquals(LEAGUE + "manage/drop.json?playerId=11", manage.getStringExtra("url"));
		assertEquals("drop", manage.getStringExtra("actionType"));

		String reply = LeagueServerRule.read("league/manage/result.json");
		mActivity.onActivityResult(R.id.REQUEST_CODE_GENERAL, Activity.RESULT_OK, new Intent().putExtra("jsonStr", reply));
		LeagueServerRule.waitFor(() -> ShadowToast.getLatestToast() != null);
		TextView message = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.MessageText);
		assertEquals("Transaction complete", message.getText().toString());
		// After the reply rebuilds the table, the first action button's TeamManagementActionModel
		// tag carries the move URL instead of the drop URL.
		assertEquals(LEAGUE + "manage/move.json?playerId=11", ((com.zenvevex.espnfantasylm.model.EspnNativeTableModel.TeamManagementActionModel)
				mContent.findViewById(R.id.NativeTableActionButton).getTag()).getActionUrl());
	}
}
