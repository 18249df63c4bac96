/*
 * Tests the push-notification and alert settings screens against the local league server, using
 * the start, rows, click, text and pausedWhileLoading helpers from SettingsActivityTest. toggle
 * reads the ToggleButton inside a given settings row. Before the first test starts its screen it
 * sets the static push flag, a bootstrap model that holds the subscribe and unsubscribe urls, a
 * served unsubscribe reply and GCM's registered-on-server flag. Fixtures are edited in place by
 * turning "INSIDER":false into true; with the unedited fixture, the alert toggle brings up the
 * upgrade dialog instead of sending a request.
 */
package com.zenvevex.espnfantasylm.activity;

import static com.zenvevex.espnfantasylm.activity.LeagueActivityTest.press;
import static com.zenvevex.espnfantasylm.activity.SettingsActivityTest.SETTINGS;
import static com.zenvevex.espnfantasylm.activity.SettingsActivityTest.click;
import static com.zenvevex.espnfantasylm.activity.SettingsActivityTest.pausedWhileLoading;
import static com.zenvevex.espnfantasylm.activity.SettingsActivityTest.rows;
import static com.zenvevex.espnfantasylm.activity.SettingsActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.google.android.gcm.GCMRegistrar;
import com.solrotix.espnfantasylm.R;
import com.zenvevex.espnfantasylm.ESPNFantasyLMApplication;
import com.zenvevex.espnfantasylm.model.BootStrapModel;

import leagueserver.LeagueServer;
import leagueserver.LeagueServerRule;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsActivityTest {

	@Rule
	public LeagueServerRule league = new LeagueServerRule();

	/**
	 * A row without a ToggleButton makes this return null.
	 */
	private static ToggleButton toggle(LinearLayout rows, int index) {
		return (ToggleButton) rows.getChildAt(index).findViewById(R.id.ToggleButton);
	}

	@Test
	public void toggleUnsubscribesAndHidesTheAlertRows() throws Exception {
		final ESPNFantasyLMApplication app = (ESPNFantasyLMApplication) RuntimeEnvironment.getApplication();
		// Push as GCMRegistrar's checks leave it on a device that has GCM (issue F sets it at start).
		ESPNFantasyLMApplication.mPushNotificationConfigured = true;
		// The bootstrap model supplies the subscribe and unsubscribe urls, both pointing at the
		// local server.
		app.setBootStrapModel(new BootStrapModel(new JSONObject("{\"application\":{"
				+ "\"SUBSCRIBE-ALERTS-URL\":\"http://127.0.0.1:8642/push/subscribe\","
				+ "\"UNSUBSCRIBE-ALERTS-URL\":\"http://127.0.0.1:8642/push/unsubscribe\"}}"), app));
		// The unsubscribe endpoint replies with the body true.
		league.with("push/unsubscribe", "true");
		// Serves the push fixture with INSIDER switched to true.
		league.with("settings/push.json", LeagueServerRule.read("settings/push.json").replace("\"INSIDER\":false", "\"INSIDER\":true"));
		// The device starts out registered on the server; unsubscribing has to clear this flag,
		// which the wait below checks.
		GCMRegistrar.setRegisteredOnServer(app, true);

		PushNotificationsActivity push = start(PushNotificationsActivity.class, SETTINGS + "push.json");
		LinearLayout rows = rows(push);
		// Row 2 holds the push toggle and row 3 the alerts entry that opens AlertsActivity.
		ToggleButton toggle = toggle(rows, 2);
		assertTrue(toggle.isChecked() && toggle.isEnabled());
		View alerts = rows.getChildAt(3);
		Intent next = click(push, alerts);
		assertEquals(AlertsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(SETTINGS + "alerts.json", next.getStringExtra("url"));

		press(toggle);
		// The alerts row is already hidden before the unsubscribe call has finished, because it is
		// checked ahead of the wait.
		assertEquals(View.GONE, alerts.getVisibility());
		LeagueServerRule.waitFor(() -> !GCMRegistrar.isRegisteredOnServer(app));
		List<LeagueServer.Request> sent = league.server().getRequests("/push/unsubscribe");
		assertEquals("POST", sent.get(0).method);
		// The body is also passed as the assertion message, so a failure prints what was actually
		// sent.
		assertTrue(sent.get(0).body, sent.get(0).body.startsWith("deliveryProviderId=android&SWID="));
		// The stored subscription preference is now off.
		assertFalse(ESPNFantasyLMApplication.getSubcriptionPrefs(app));

		// Switched on again: the device has no GCM registration yet, so the app asks GCM for one.
		press(toggle);
		assertEquals(View.VISIBLE, alerts.getVisibility());
		// The first broadcast the app sent is GCM's registration request.
		assertEquals("com.google.android.c2dm.intent.REGISTRATION",
				shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void alertTogglesSendTheirOnAndOffUrls() throws Exception {
		league.with("settings/alerts.json", LeagueServerRule.read("settings/alerts.json").replace("\"INSIDER\":false", "\"INSIDER\":true"));
		LinearLayout rows = rows(start(AlertsActivity.class, SETTINGS + "alerts.json"));
		// Row 1 is injuries, which starts checked, and row 2 is lineup, which starts unchecked.
		ToggleButton injuries = toggle(rows, 1), lineup = toggle(rows, 2);
		assertTrue(injuries.isChecked());
		assertFalse(lineup.isChecked());

		press(lineup);
		press(injuries);
		// Three requests means the fixture load plus one per toggle; subList(1, 3) skips the load.
		LeagueServerRule.waitFor(() -> league.server().getRequests().size() == 3);
		// The requests follow the order of the presses: lineup switched on goes to /on, and
		// injuries switched off goes to /off.
		assertEquals("[GET /settings/alerts/on?alert=lineup, GET /settings/alerts/off?alert=injuries]",
				league.server().getRequests().subList(1, 3).toString());
	}

	@Test
	public void pushAndAlertListsLoadAgainAfterAPauseMidLoad() {
		// The rows are read after pausedWhileLoading returns, and they must still hold the named
		// entries.
		LinearLayout push = rows(pausedWhileLoading(PushNotificationsActivity.class, SETTINGS + "push.json"));
		assertEquals("Push Notifications", SettingsActivityTest.text(push.getChildAt(2), R.id.Name));
		LinearLayout alerts = rows(pausedWhileLoading(AlertsActivity.class, SETTINGS + "alerts.json"));
		assertEquals("Injuries", SettingsActivityTest.text(alerts.getChildAt(1), R.id.Name));
	}

	@Test
	public void aNonInsiderGetsTheUpgradePromptInsteadOfAnAlert() throws Exception {
		// The unedited fixture keeps INSIDER false.
		AlertsActivity alerts = start(AlertsActivity.class, SETTINGS + "alerts.json");
		ToggleButton lineup = toggle(rows(alerts), 2);

		press(lineup);
		// The press is undone, so lineup stays unchecked.
		assertFalse(lineup.isChecked());
		assertEquals(alerts.getString(R.string.dialog_upgrade_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The only request is the fixture load; no /on url was sent.
		assertEquals(1, league.server().getRequests().size());
	}
}
