/*
 * Drives the app's GCM handling end to end in Robolectric against a local league server.
 * Broadcasts go to the app's receiver, and the intent service that the receiver starts is then
 * built and run by hand. Waits on LeagueServerRule.waitFor cover the asynchronous registration and
 * subscription calls. Notification taps are followed through the splash, the menu and the dialog
 * with SplashActivityTest.nextScreen.
 */
package com.solrotix.espnfantasybasketball;

import static com.zenvevex.espnfantasylm.activity.LeagueActivityTest.press;
import static com.zenvevex.espnfantasylm.activity.SplashActivityTest.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.solrotix.espnfantasylm.R;
import com.zenvevex.espnfantasylm.ESPNFantasyLMApplication;
import com.zenvevex.espnfantasylm.activity.DialogActivity;
import com.zenvevex.espnfantasylm.activity.MainMenuActivity;
import com.zenvevex.espnfantasylm.activity.SplashActivity;

import java.net.URLEncoder;

import leagueserver.LeagueServer;
import leagueserver.LeagueServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	@Rule
	public LeagueServerRule league = new LeagueServerRule();

	private final Application mApp = RuntimeEnvironment.getApplication();

	/** Sends a GCM broadcast and runs the intent service the receiver starts with it. */
	private void deliver(Intent broadcast) {
		// The package is set and the package name added as a category so that the app's GCM
		// receiver matches the broadcast.
		mApp.sendBroadcast(broadcast.setPackage(mApp.getPackageName()).addCategory(mApp.getPackageName()));
		runGcmService();
	}

	private void runGcmService() {
		// Robolectric records the service start but does not run it, so the test waits for the
		// start and then runs handleIntent directly.
		LeagueServerRule.waitFor(() -> shadowOf(mApp).peekNextStartedService() != null);
		Robolectric.buildIntentService(GCMIntentService.class, shadowOf(mApp).getNextStartedService()).create().handleIntent();
	}

	/**
	 * The same parameters are expected in both the query and the body. The swid "{ABC}" is sent
	 * without its braces as SWID=ABC, and the registration id is URL-encoded.
	 */
	private void assertSubscriptionParams(LeagueServer.Request request) throws Exception {
		String regId = GCMRegistrar.getRegistrationId(mApp);
		assertEquals("POST", request.method);
		assertEquals("deliveryProviderId=android&SWID=ABC&deviceId=" + ESPNFantasyLMApplication.DEVICE_ID
				+ "&deliveryAddress=" + URLEncoder.encode(regId, "UTF-8"), request.query);
		assertEquals("deliveryProviderId=android&SWID=ABC&deviceId=" + ESPNFantasyLMApplication.DEVICE_ID
				+ "&deliveryAddress=" + URLEncoder.encode(regId, "UTF-8"), request.body);
	}

	@Test
	public void insiderSubscribesOnStartAndUnsubscribesOnLogout() throws Exception {
		assertTrue(ESPNFantasyLMApplication.isPushNotificationConfigured());
		ESPNFantasyLMApplication.setSwid("{ABC}", "blue", "red", "auth", mApp);
		// Changing "Inactive" to "Active" in the bootstrap marks the user as an insider, which
		// leads the app to register for push.
		league.with("bootstrap.json", LeagueServerRule.read("bootstrap.json").replace("Inactive", "Active"));
		Intent menu = nextScreen(Robolectric.buildActivity(SplashActivity.class).setup().get());

		// the bootstrap names an insider: GCM registers the device and the app subscribes it
		runGcmService();
		LeagueServerRule.waitFor(() -> GCMRegistrar.isRegisteredOnServer(mApp));
		// The registration id that GCM hands back begins with the production sender id followed by
		// a colon.
		assertTrue(GCMRegistrar.getRegistrationId(mApp).startsWith(mApp.getString(R.string.GCM_SENDER_ID_PROD) + ":"));
		assertSubscriptionParams(league.server().getRequests("/push/subscribe").get(0));

		final MainMenuActivity menuActivity = Robolectric.buildActivity(MainMenuActivity.class, menu).setup().get();
		LeagueServerRule.waitFor(() -> ((ViewGroup) menuActivity.findViewById(R.id.ScrollableLayout)).getChildCount() > 0);
		ViewGroup cells = (ViewGroup) menuActivity.findViewById(R.id.ScrollableLayout);
		// The last menu cell is pressed, which is the logout the test name refers to, and it is
		// followed by an unsubscribe request.
		press(cells.getChildAt(cells.getChildCount() - 1));
		LeagueServerRule.waitFor(() -> !GCMRegistrar.isRegisteredOnServer(mApp));
		assertSubscriptionParams(league.server().getRequests("/push/unsubscribe").get(0));
		// Running the unregistration through the service clears the stored registration id to "".
		runGcmService();
		assertEquals("", GCMRegistrar.getRegistrationId(mApp));
	}

	@Test
	public void messageRaisesANotificationThatOpensTheSplash() {
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Your trade was accepted."));
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Your lineup is set."));

		NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// The two messages are posted as notifications 0 and 1, in the order they were delivered.
		Notification first = shadowOf(manager).getNotification(0);
		assertEquals("Your trade was accepted.", first.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Fantasy Basketball", first.extras.getString(Notification.EXTRA_TITLE));
		assertTrue((first.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals("Your lineup is set.", shadowOf(manager).getNotification(1).extras.getString(Notification.EXTRA_TEXT));

		Intent tap = shadowOf(first.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
		// Tapping the notification opens the splash with fromNotification set.
		assertTrue(tap.getBooleanExtra("fromNotification", false));
		// A login is stored before the taps are followed through the screens.
		ESPNFantasyLMApplication.setSwid("{ABC}", "blue", "red", "auth", mApp);
		assertEquals("Your trade was accepted.", messageShownOnTap(first));
		assertEquals("Your lineup is set.", messageShownOnTap(shadowOf(manager).getNotification(1)));
	}

	/** Follows a tap on the notification through the splash and the menu to the message shown. */
	private static String messageShownOnTap(Notification notification) {
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		// Each screen's next intent is used to build the following screen, until the
		// DialogActivity shows the message.
		Intent menu = nextScreen(Robolectric.buildActivity(SplashActivity.class, tap).setup().get());
		Intent dialog = nextScreen(Robolectric.buildActivity(MainMenuActivity.class, menu).setup().get());
		Activity shown = Robolectric.buildActivity(DialogActivity.class, dialog).setup().get();
		return ((TextView) shown.findViewById(R.id.Message)).getText().toString();
	}
}
