/*
 * Tests the team settings screen, whose rows carry show and hide toggles that each call a URL on
 * the league server, and the reorder screen its last row opens. A handled toggle reply sets the
 * application's static force-main-menu-reload flag. Each test clears the flag first and then waits
 * for it to become true as the sign that a request finished. The reorder tests move rows with up
 * and down buttons and check that leaving posts the new order once, or not at all after a failed
 * reload.
 */
package com.zenvevex.espnfantasylm.activity;

import static com.zenvevex.espnfantasylm.activity.LeagueActivityTest.press;
import static com.zenvevex.espnfantasylm.activity.SettingsActivityTest.SETTINGS;
import static com.zenvevex.espnfantasylm.activity.SettingsActivityTest.click;
import static com.zenvevex.espnfantasylm.activity.SettingsActivityTest.rows;
import static com.zenvevex.espnfantasylm.activity.SettingsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.espnfantasylm.ESPNFantasyLMApplication;

import leagueserver.LeagueServer;
import leagueserver.LeagueServerRule;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TeamSettingsActivityTest {

	@Rule
	public LeagueServerRule league = new LeagueServerRule();

	/**
	 * Requests recorded under /settings/teams/; for example, sent("show") gives those made by the
	 * show toggle.
	 */
	private List<LeagueServer.Request> sent(String path) {
		return league.server().getRequests("/settings/teams/" + path);
	}

	@Test
	public void togglesSendTheirUrlOnceAndTheLastRowOpensReorder() {
		// The flag is static and survives from one test to the next, so it is cleared before it
		// serves as the wait signal.
		ESPNFantasyLMApplication.setForceMainMenuReload(false);
		ActivityController<TeamSettingsActivity> controller = Robolectric.buildActivity(TeamSettingsActivity.class,
				new Intent().putExtra("url", SETTINGS + "teams.json")).setup();
		LinearLayout rows = rows(controller.get());
		assertEquals("Hoops Heroes", text(rows.getChildAt(2), R.id.Name));
		ToggleButton hoops = (ToggleButton) rows.getChildAt(2).findViewById(R.id.ToggleButton);
		ToggleButton dunk = (ToggleButton) rows.getChildAt(3).findViewById(R.id.ToggleButton);
		// Each button's text follows its team's state: the first reads SHOW and the second HIDE.
		assertEquals("SHOW HIDE", hoops.getText() + " " + dunk.getText());
		// Only the teams document was fetched; building the toggles sent none of their URLs.
		assertEquals(1, league.server().getRequests().size());

		press(dunk);
		// The flag is set once the reply is handled, after the stand-in has recorded the request.
		LeagueServerRule.waitFor(ESPNFantasyLMApplication::getForceMainMenuReload);
		// The show URL's query carries the league and team ids of the second row.
		assertEquals("leagueId=40&teamId=7", sent("show").get(0).query);

		// A reload builds the rows again and must not send their URLs; the requests go out in
		// order, so the hide request below comes after any that the rebuilt rows sent.
		controller.pause().resume();
		rows(controller.get());
		// Waits for the hide task to end, so that it cannot set the flag in the next test.
		ESPNFantasyLMApplication.setForceMainMenuReload(false);
		press(rows.getChildAt(2).findViewById(R.id.ToggleButton));
		LeagueServerRule.waitFor(ESPNFantasyLMApplication::getForceMainMenuReload);
		assertEquals("leagueId=12&teamId=3", sent("hide").get(0).query);
		// One show request and two teams.json fetches: the reload fetched the list again but sent
		// no toggle URL.
		assertEquals(1, sent("show").size());
		assertEquals(2, league.server().getRequests("/settings/teams.json").size());

		// Row 4 opens the reorder screen with the reorder document under the teams path.
		Intent reorder = click(controller.get(), rows.getChildAt(4));
		assertEquals(TeamReorderActivity.class.getName(), reorder.getComponent().getClassName());
		assertEquals(SETTINGS + "teams/reorderTeams.json", reorder.getStringExtra("url"));
	}

	@Test
	public void aToggleTheServerAnswersWithAnErrorStillEnds() throws Exception {
		ESPNFantasyLMApplication.setForceMainMenuReload(false);
		// Points each "show?" toggle URL at "gone?" so the toggle gets an error reply; the flag
		// must still be set once that reply is handled.
		league.with("settings/teams.json", LeagueServerRule.read("settings/teams.json").replace("\"show?", "\"gone?"));
		LinearLayout rows = rows(SettingsActivityTest.start(TeamSettingsActivity.class, SETTINGS + "teams.json"));
		press(rows.getChildAt(3).findViewById(R.id.ToggleButton));
		LeagueServerRule.waitFor(ESPNFantasyLMApplication::getForceMainMenuReload);
		assertEquals(1, league.server().getRequests("/settings/teams/gone").size());
	}

	@Test
	public void backPostsTheNewOrder() {
		ESPNFantasyLMApplication.setForceMainMenuReload(false);
		TeamReorderActivity reorder = SettingsActivityTest.start(TeamReorderActivity.class,
				SETTINGS + "teams/reorderTeams.json");
		LinearLayout rows = rows(reorder);
		assertEquals("Lakeside League", text(rows.getChildAt(0), R.id.League));
		View firstDown = rows.getChildAt(0).findViewById(R.id.MoveTeamDownButton);
		// The first row's up button is hidden because it cannot move up.
		assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.MoveTeamUpButton).getVisibility());
		press(firstDown);
		// Moving down swaps the first two rows; the new first row hides its up button while the
		// pressed down button stays visible.
		assertEquals("Office League", text(rows.getChildAt(0), R.id.League));
		assertEquals(View.VISIBLE, firstDown.getVisibility());
		assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.MoveTeamUpButton).getVisibility());

		// Back posts the order before finishing; the body lists each position as
		// leagueN=leagueId-teamId in the new order.
		reorder.onBackPressed();
		LeagueServerRule.waitFor(reorder::isFinishing);
		List<LeagueServer.Request> posts = sent("order");
		assertEquals(1, posts.size());
		assertEquals("POST", posts.get(0).method);
		assertEquals("league0=40-7&league1=12-3&league2=55-1", posts.get(0).body);
		// A posted order also sets the reload flag.
		assertTrue(ESPNFantasyLMApplication.getForceMainMenuReload());
	}

	@Test
	public void backAfterAFailedReloadLeavesWithoutPosting() throws Exception {
		ActivityController<TeamReorderActivity> controller = Robolectric.buildActivity(TeamReorderActivity.class,
				new Intent().putExtra("url", SETTINGS + "teams/reorderTeams.json")).setup();
		TeamReorderActivity reorder = controller.get();
		press(rows(reorder).getChildAt(0).findViewById(R.id.MoveTeamDownButton));

		// The reload now gets an error and leaves one row, so back finishes at once and the
		// earlier move is never posted.
		league.with("settings/teams/reorderTeams.json", "{\"error\":{\"title\":\"Teams\",\"text\":\"Try again later.\"}}");
		controller.pause().resume();
		assertEquals(1, rows(reorder).getChildCount());
		reorder.onBackPressed();
		assertTrue(reorder.isFinishing());
		assertTrue(sent("order").isEmpty());
	}
}
