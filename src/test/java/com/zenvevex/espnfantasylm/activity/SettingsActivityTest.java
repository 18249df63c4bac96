/*
 * Drives the settings screens under Robolectric against the league server that LeagueServerRule
 * runs for each test, and checks the rows each screen builds and the intents their taps start.
 * Every screen is started with its JSON document's address in the "url" extra. rows() then polls
 * until the last row reads as the version line, so assertions never see a half-built list. The
 * static helpers are shared: TeamSettingsActivityTest imports SETTINGS, rows, text and click from
 * here and calls start.
 */
package com.zenvevex.espnfantasylm.activity;

import static com.zenvevex.espnfantasylm.activity.LeagueActivityTest.press;
import static com.zenvevex.espnfantasylm.activity.LeagueActivityTest.whileTasksWait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrotix.espnfantasylm.R;

import leagueserver.LeagueServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Base of every settings document; expected "url" extras are built by appending a file name,
	 * e.g. SETTINGS + "account.json".
	 */
	static final String SETTINGS = "http://127.0.0.1:8642/settings/";

	@Rule
	public LeagueServerRule league = new LeagueServerRule();

	/**
	 * setup() runs create, start and resume in turn, so the returned screen has been resumed, but
	 * its rows must still be awaited with rows().
	 */
	static <T extends Activity> T start(Class<T> screen, String url) {
		Intent intent = new Intent().putExtra("url", url);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits for the version line, the last view each settings screen adds, and gives the rows. */
	static LinearLayout rows(Activity screen) {
		final LinearLayout rows = (LinearLayout) screen.findViewById(R.id.ScrollLayout);
		// The count check keeps getChildAt(count - 1) from asking for index -1 on an empty layout,
		// and the cast relies on the last child being a TextView.
		LeagueServerRule.waitFor(() -> rows.getChildCount() > 0
				&& ((TextView) rows.getChildAt(rows.getChildCount() - 1)).getText().toString().startsWith("version: "));
		return rows;
	}

	/** Starts the screen, pauses and resumes it before its load has run, then lets the loads run. */
	static <T extends Activity> T pausedWhileLoading(Class<T> screen, String url) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, new Intent().putExtra("url", url));
		// whileTasksWait holds the background tasks while the lifecycle runs, so the pause lands
		// before any load completes; the screen must still fill its rows once they are released.
		whileTasksWait(() -> controller.setup().pause().resume());
		return controller.get();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static Intent click(Activity screen, View row) {
		press(row);
		// Gives null if the press started nothing; getNextStartedActivity also removes the intent,
		// so each call sees only what the latest press started.
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void rowsOpenTheirScreens() {
		SettingsActivity settings = start(SettingsActivity.class, SETTINGS + "settings.json");
		LinearLayout rows = rows(settings);
		// Eight children: rows 2 to 4 are the three screen rows checked below, row 6 is the
		// feedback web row, and rows() has already made the last one the version line.
		assertEquals(8, rows.getChildCount());
		assertEquals("Signed in as jdoe", ((TextView) rows.getChildAt(1)).getText().toString());
		String[][] expected = { { "Account Information", "AccountInformationActivity", "account.json" },
				{ "Team Settings", "TeamSettingsActivity", "teams.json" },
				{ "Push Notifications", "PushNotificationsActivity", "push.json" } };
		for (int i = 0; i < expected.length; i++) {
			View row = rows.getChildAt(2 + i);
			assertEquals(expected[i][0], text(row, R.id.Name));
			Intent next = click(settings, row);
			// The regex drops everything up to the last dot, so a short name such as
			// ".activity.TeamSettingsActivity" becomes "TeamSettingsActivity" whatever package
			// prefix it carries.
			assertEquals(expected[i][1], next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
			assertEquals(SETTINGS + expected[i][2], next.getStringExtra("url"));
			// The default of true makes this fail if the extra is absent, so each row must set
			// "sbb" to false.
			assertEquals(false, next.getBooleanExtra("sbb", true));
		}
		Intent web = click(settings, rows.getChildAt(6));
		assertEquals(AlertsWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(SETTINGS + "feedback.html", web.getStringExtra("url"));

		// The account screen has four rows, with the email in the second; the other rows are not
		// checked.
		LinearLayout account = rows(start(AccountInformationActivity.class, SETTINGS + "account.json"));
		assertEquals("jdoe@example.com", ((TextView) account.getChildAt(1)).getText().toString());
		assertEquals(4, account.getChildCount());
	}

	@Test
	public void accountInformationLoadsAgainAfterAPauseMidLoad() {
		LinearLayout account = rows(pausedWhileLoading(AccountInformationActivity.class, SETTINGS + "account.json"));
		assertEquals("jdoe@example.com", ((TextView) account.getChildAt(1)).getText().toString());
	}

	@Test
	public void webRowShowsThePage() {
		AlertsWebViewActivity web = start(AlertsWebViewActivity.class, SETTINGS + "feedback.html");
		ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.WebView));
		LeagueServerRule.waitFor(() -> page.getLastLoadDataWithBaseURL() != null);
		assertEquals(SETTINGS + "feedback.html", page.getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(page.getLastLoadDataWithBaseURL().data.contains("Tell us what you think"));
	}
}
