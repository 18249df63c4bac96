/*
 * Robolectric tests for the main menu. Before each test, the application gets a bootstrap model
 * from the fixture and the menu is built from HOST/mainmenu.json, then the test waits until the
 * feed's cells exist. Most tests press a cell, button or gallery card and check the started
 * intent's screen and extras, sometimes following that intent into the news screen. Other tests
 * cover signing out, web and social sign-in, the ad banner and the rating prompt, reading stored
 * state back through ESPNFantasyLMApplication and HttpManager. press and find come from
 * LeagueActivityTest, nextScreen from SplashActivityTest, and text from SettingsActivityTest.
 */
package com.zenvevex.espnfantasylm.activity;

import static com.zenvevex.espnfantasylm.activity.LeagueActivityTest.press;
import static com.zenvevex.espnfantasylm.activity.SplashActivityTest.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.network.HttpManager;
import com.zenvevex.android.commons.views.GoTabHost;
import com.zenvevex.espnfantasylm.ESPNFantasyLMApplication;
import com.zenvevex.espnfantasylm.model.BootStrapModel;


import leagueserver.LeagueServerRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	private static final String HOST = "http://127.0.0.1:8642";

	@Rule
	public LeagueServerRule league = new LeagueServerRule();

	/**
	 * The application shared by every screen in the test. openTheMenu gives it the bootstrap model
	 * before the menu is built.
	 */
	private final ESPNFantasyLMApplication mApp = (ESPNFantasyLMApplication) RuntimeEnvironment.getApplication();
	private ActivityController<MainMenuActivity> mController;
	private MainMenuActivity mMenu;

	@Before
	public void openTheMenu() throws Exception {
		mApp.setBootStrapModel(new BootStrapModel(new JSONObject(LeagueServerRule.read("bootstrap.json")), mApp));
		mController = Robolectric.buildActivity(MainMenuActivity.class,
				new Intent().putExtra("url", HOST + "/mainmenu.json")).setup();
		mMenu = mController.get();
		// setup returns before the feed is answered. The first child in ScrollableLayout marks
		// that the menu has been built.
		LeagueServerRule.waitFor(() -> ((ViewGroup) mMenu.findViewById(R.id.ScrollableLayout)).getChildCount() > 0);
	}

	private View view(String text) {
		return LeagueActivityTest.find(mMenu.getWindow().getDecorView(), text);
	}

	/** Clicks the view and gives the intent of the screen it started. */
	private Intent click(View view) {
		press(view);
		return shadowOf(mMenu).getNextStartedActivity();
	}

	/** Follows the intent into the news screen, checks the tab it shows and gives its first row's text. */
	private static String firstRowOfTab(Intent intent, String tab, int textId) {
		Activity news = Robolectric.buildActivity(NewsAndAnalysisActivity.class, intent).setup().get();
		// A one-slot array lets the polling lambda store the tab host it finds, since a lambda
		// cannot assign a local variable.
		GoTabHost[] tabs = new GoTabHost[1];
		LeagueServerRule.waitFor(() -> (tabs[0] = (GoTabHost) news.findViewById(R.id.GoTabHost)) != null
				&& ((ListView) tabs[0].getCurrentView()).getAdapter() != null);
		assertEquals(tab, tabs[0].getCurrentTabTag());
		ListView rows = (ListView) tabs[0].getCurrentView();
		// The first row is built from the adapter with no view to reuse, and the text is read from
		// the given child id.
		return SettingsActivityTest.text(rows.getAdapter().getView(0, null, rows), textId);
	}

	private static void assertScreen(Class<?> screen, String url, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("url"));
	}

	@Test
	public void sectionCellsOpenTheirScreens() {
		Intent intent = click(mMenu.findViewById(R.id.ButtonSignIn));
		assertEquals(WebLoginRegisterActivity.class.getName(), intent.getComponent().getClassName());
		// Sign-in opens the web login with a browser_url rather than a url extra, with the login
		// flag set.
		assertEquals(HOST + "/login/login.html", intent.getStringExtra("browser_url"));
		assertTrue(intent.getBooleanExtra("extra_is_login", false));
		assertScreen(AccountInformationActivity.class, HOST + "/settings/account.json", click(view("Account Information")));
		assertScreen(TeamSettingsActivity.class, HOST + "/settings/teams.json", click(view("Team Settings")));

		// In each news section, the cell holding the "All" label opens the section's first item,
		// while the label itself opens the full list on its tab.
		assertScreen(MiniBrowserActivity.class, HOST + "/story/2.html", click((View) view("All Headlines").getParent()));
		intent = click(view("All Headlines"));
		assertScreen(NewsAndAnalysisActivity.class, HOST + "/news/headlines.json", intent);
		assertEquals("Headlines", intent.getStringExtra("initialTab"));
		Intent video = click((View) view("All Video").getParent());
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		// Video items open the video screen with the stream given as the intent's data, not as an
		// extra.
		assertEquals(HOST + "/story/waivers.mp4", video.getDataString());
		assertEquals("Highlights: LAL at BOS", firstRowOfTab(click(view("All Video")), "Videos", R.id.VideoTitle));
		assertScreen(MiniBrowserActivity.class, HOST + "/story/tweet.html", click((View) view("All Tweets").getParent()));
		intent = click(view("All Tweets"));
		assertScreen(NewsAndAnalysisActivity.class, HOST + "/news/tweets.json", intent);
		assertEquals("@fantasyhoops Davis is out two weeks. 5m", firstRowOfTab(intent, "Tweets", R.id.UsernameAndBody));

		intent = click(view("NBA Scoreboard"));
		assertScreen(ScoreBoardActivityExtended.class, HOST + "/scores/scoreboard.json", intent);
		assertEquals("NBA Scoreboard", intent.getStringExtra("title"));
		assertScreen(SettingsActivity.class, HOST + "/settings/settings.json", click(view("Settings")));
		// The settings cell and the gear button open the same screen with the same feed.
		assertScreen(SettingsActivity.class, HOST + "/settings/settings.json", click(mMenu.findViewById(R.id.SettingsGear)));
		assertScreen(MiniBrowserActivity.class, HOST + "/more.html", click(view("More Basketball")));
	}

	@Test
	public void aNewFeedLoadsAtOnce() {
		// A new intent delivered while paused must load at once on resume. The second menu request
		// carries the new query.
		mController.pause().newIntent(new Intent().putExtra("url", HOST + "/mainmenu.json?league=2")).resume();
		LeagueServerRule.waitFor(() -> ((ViewGroup) mMenu.findViewById(R.id.ScrollableLayout)).getChildCount() > 0);
		assertEquals("league=2", league.server().getRequests("/mainmenu.json").get(1).query);
	}

	@Test
	public void matchupCardsOpenTheLeagueAndEmailTheManager() {
		Intent intent = click(view("Standings"));
		assertScreen(LeagueActivity.class, HOST + "/league/league.json", intent);
		assertEquals("Downtown Dunkers", intent.getStringExtra("title"));
		assertEquals("Hoops League", intent.getStringExtra("subtitle"));
		assertEquals("Standings", intent.getStringExtra("initialTab"));
		Gallery gallery = (Gallery) mMenu.findViewById(R.id.GalleryWidget);
		// Pressing the first gallery card opens the fantasy cast for its league.
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		assertScreen(FantasyCastActivity.class, HOST + "/league/fantasycast.json", shadowOf(mMenu).getNextStartedActivity());

		// the second card, once shown, refreshes from its data and emails its league manager
		gallery.setSelection(1);
		// Selecting the second card refreshes it from its own data. The wait ends when its email
		// button shows and the first card's draft label is gone.
		LeagueServerRule.waitFor(() -> view("Email LM a Reminder") != null && view("Not Drafted") == null);
		press(view("Email LM a Reminder"));
		press(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		LeagueServerRule.waitFor(() -> view("LM has been emailed") != null);
		// After confirming, one request goes to the matchup's email path, the button's text
		// changes and it is disabled, and the application reports the emailed flag as set.
		assertFalse(view("LM has been emailed").isEnabled());
		assertEquals(1, league.server().getRequests("/matchups/202-email-lm").size());
		assertTrue(ESPNFantasyLMApplication.getEmailLMFlag(2014, 202, mMenu));
	}

	@Test
	public void logoutForgetsTheUserAndBootsAgain() {
		// A signed-in user with an open social session is set up, so the test can check that
		// logout clears both.
		ESPNFantasyLMApplication.setSwid("{ABC}", "blue", "red", "auth", mMenu);
		Session session = Session.openActiveSession(mMenu, true, null);
		session.finishOpening("fbtoken");
		press(view("Log Out"));
		assertEquals(SplashActivity.class.getName(), nextScreen(mMenu).getComponent().getClassName());
		assertEquals(1, league.server().getRequests("/logout").size());
		assertNull(ESPNFantasyLMApplication.getSwid(mApp));
		assertNull(ESPNFantasyLMApplication.getEspnAuth(mApp));
		// Logout asks the server once, clears the stored ids and the Swid and Cookie headers,
		// closes the session and restarts at the splash screen.
		assertFalse(HttpManager.hasHeader("Swid"));
		assertFalse(HttpManager.hasHeader("Cookie"));
		assertTrue(session.isClosed());
	}

	@Test
	public void webSignInStoresTheUserAndBootsAgain() {
		WebLoginRegisterActivity browser = Robolectric.buildActivity(WebLoginRegisterActivity.class,
				click(mMenu.findViewById(R.id.ButtonSignIn))).setup().get();
		WebView web = (WebView) browser.findViewById(com.solrotix.web.R.id.espn_browser_web_view);
		assertEquals(HOST + "/login/login.html", shadowOf(web).getLastLoadedUrl());

		// the sign-in page's server answers with the user's cookies and sends the browser on
		CookieManager.getInstance().setCookie(HOST, "SWID={ABC}");
		CookieManager.getInstance().setCookie(HOST, "BLUE=blue");
		CookieManager.getInstance().setCookie(HOST, "espnAuth=auth");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, HOST + "/login/login?loginStatus=success&username=hoopsfan");
		// The stored SWID comes back without the braces it had in the cookie.
		assertEquals("ABC", ESPNFantasyLMApplication.getSwid(mApp));
		assertEquals("blue", ESPNFantasyLMApplication.getBlueCookie(mApp));
		Intent splash = shadowOf(browser).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		// The splash screen is started with exactly the clear-top flag and no other flags.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, splash.getFlags());
	}

	@Test
	public void facebookSignInConnectsTheAccount() {
		press(mMenu.findViewById(R.id.fblogin_button));
		// Finishing the session with a token sends that token to the connect feed. The ids from
		// its reply are stored, the splash screen starts, and the menu finishes.
		Session.getActiveSession().finishOpening("fbtoken");
		Intent splash = nextScreen(mMenu);
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		assertEquals("token=fbtoken", league.server().getRequests("/fb/connect.json").get(0).query);
		assertEquals("5B1F0C2E-7A44-4C1B-9E3D-2F6A8B0C1D2E", ESPNFantasyLMApplication.getSwid(mApp));
		assertEquals("auth-hoopsfan", ESPNFantasyLMApplication.getEspnAuth(mApp));
		assertTrue(mMenu.isFinishing());
	}

	@Test
	public void adBannerCarriesTheFeedsAdSlot() {
		ViewGroup root = (ViewGroup) mMenu.findViewById(R.id.RootLayout);
		// The ad view is the last child of the root layout. Its text carries the ad slot named by
		// the feed.
		TextView banner = (TextView) root.getChildAt(root.getChildCount() - 1);
		assertEquals("com.google.android.gms.ads.doubleclick.PublisherAdView", banner.getClass().getName());
		assertEquals("Ad /6444/fantasy.basketball/menu", banner.getText().toString());
	}

	@Test
	public void appRaterAsksOnTheFifthLaunch() {
		// The menu built in openTheMenu counts as launch 1. Launches 2 to 5 are created here, and
		// there must be no dialog before each one.
		for (int launch = 2; launch <= 5; launch++) {
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			Robolectric.buildActivity(MainMenuActivity.class, new Intent().putExtra("url", (String) null)).create();
		}
		AlertDialog rater = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate this app", shadowOf(rater).getTitle().toString());
		press(rater.getButton(DialogInterface.BUTTON_POSITIVE));
		// The store link is started through mMenu, so the test polls that activity until an intent
		// is recorded.
		LeagueServerRule.waitFor(() -> shadowOf(mMenu).peekNextStartedActivity() != null);
		assertEquals("market://details?id=com.solrotix.espnfantasybasketball", shadowOf(mMenu).getNextStartedActivity().getDataString());
		// After agreeing to rate, the app rater's preferences hold dontshowagain as true.
		assertTrue(mApp.getSharedPreferences("apprater", Context.MODE_PRIVATE).getBoolean("dontshowagain", false));
	}
}
