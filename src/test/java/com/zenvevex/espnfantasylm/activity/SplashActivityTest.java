/*
 * Checks the splash screen's boot: it fetches bootstrap.json, then starts the main menu with the
 * feed URLs it read, offers an upgrade when the server names a newer version, or shows the
 * server's error and fetches again. nextScreen polls until the activity has started something, so
 * each test waits for the asynchronous fetch rather than for a fixed time. The first-run test
 * carries the menu's intent into a new MainMenuActivity and that menu's reply into a new splash,
 * showing how a forced logout loops through both screens.
 */
package com.zenvevex.espnfantasylm.activity;

import static com.zenvevex.espnfantasylm.activity.LeagueActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.espnfantasylm.ESPNFantasyLMApplication;


import leagueserver.LeagueServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private static final String HOST = "http://127.0.0.1:8642";

	@Rule
	public LeagueServerRule league = new LeagueServerRule();

	/** Runs the activity until it starts another screen, and gives that screen's intent. */
	public static Intent nextScreen(final Activity activity) {
		// A one-element array because the lambda may only capture effectively final locals; the
		// poll must keep the intent it took, since getNextStartedActivity removes it from the
		// queue.
		final Intent[] next = new Intent[1];
		LeagueServerRule.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void firstRunLogsOutAndBootsAgainIntoTheMenu() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent menu = nextScreen(splash);
		ESPNFantasyLMApplication app = (ESPNFantasyLMApplication) RuntimeEnvironment.getApplication();
		assertEquals(HOST + "/logout", app.getLogoutUrl());
		assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals(HOST + "/mainmenu.json", menu.getStringExtra("url"));
		assertEquals(HOST + "/bottomline.xml", menu.getStringExtra("bottomLineFeed"));
		// The default of false means this passes only when the splash set the flag itself.
		assertTrue(menu.getBooleanExtra("forceLogout", false));
		assertTrue(splash.isFinishing());

		// the forced logout replaces the menu's fetch and boots again
		Intent again = nextScreen(Robolectric.buildActivity(MainMenuActivity.class, menu).setup().get());
		assertEquals(SplashActivity.class.getName(), again.getComponent().getClassName());
		// One logout call and no menu fetch show that the logout replaced the menu's load instead
		// of running after it.
		assertEquals(1, league.server().getRequests("/logout").size());
		assertEquals(0, league.server().getRequests("/mainmenu.json").size());

		menu = nextScreen(Robolectric.buildActivity(SplashActivity.class, again).setup().get());
		// The default of true means the second boot must carry forceLogout explicitly as false.
		assertFalse(menu.getBooleanExtra("forceLogout", true));
		final MainMenuActivity menuActivity = Robolectric.buildActivity(MainMenuActivity.class, menu).setup().get();
		// Waits for the menu's rows before counting requests, because its fetch is asynchronous.
		LeagueServerRule.waitFor(() -> ((ViewGroup) menuActivity.findViewById(R.id.ScrollableLayout)).getChildCount() > 0);
		assertEquals(1, league.server().getRequests("/mainmenu.json").size());
	}

	@Test
	public void newerVersionOffersTheUpgrade() throws Exception {
		// Raises the served version to 1.1 and adds an upgrade block; replace needs the stored
		// file's exact spacing, otherwise the document is unchanged and no dialog appears.
		league.with("bootstrap.json", LeagueServerRule.read("bootstrap.json")
				.replace("\"LATEST-VERSION\": \"1.0\"", "\"LATEST-VERSION\": \"1.1\", \"APP-UPGRADE\": {\"TITLE\": \"New version\", \"MESSAGE\": \"Get 1.1\"}"));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		LeagueServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New version", shadowOf(dialog).getTitle().toString());
		assertEquals("Get 1.1", shadowOf(dialog).getMessage().toString());

		// The positive button leads to the store page for the app, and the splash finishes behind
		// it.
		press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent store = nextScreen(splash);
		assertEquals("market://details?id=com.solrotix.espnfantasybasketball", store.getDataString());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void versionsCompareByTheirNumbers() throws Exception {
		// With 1.9 installed, a plain string comparison would put "1.9" after "1.10"; the dialog
		// appears only if the parts are compared as numbers, where 9 < 10.
		ESPNFantasyLMApplication.APP_VERSION_NAME = "1.9";
		league.with("bootstrap.json", LeagueServerRule.read("bootstrap.json")
				.replace("\"LATEST-VERSION\": \"1.0\"", "\"LATEST-VERSION\": \"1.10\", \"APP-UPGRADE\": {\"TITLE\": \"New version\", \"MESSAGE\": \"Get 1.10\"}"));
		Robolectric.buildActivity(SplashActivity.class).setup();
		LeagueServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Get 1.10", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void failedBootstrapShowsTheErrorAndRetries() throws Exception {
		String bootstrap = LeagueServerRule.read("bootstrap.json");
		// The error body replaces the bootstrap, so the first fetch fails and the dialog shows the
		// server's title.
		league.with("bootstrap.json", "{\"error\": {\"title\": \"Down\", \"text\": \"The league server is resting.\"}}");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		LeagueServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Down", shadowOf(dialog).getTitle().toString());

		// Restores the good document before the retry; two bootstrap requests then show that the
		// button fetched again and the second fetch reached the menu.
		league.with("bootstrap.json", bootstrap);
		press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(MainMenuActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
		assertEquals(2, league.server().getRequests("/bootstrap.json").size());
	}
}
