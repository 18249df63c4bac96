/*
 * Tests the in-app browser through WebLoginRegisterActivity, opened on a page of the local server
 * with flags in its intent. Page callbacks, menu items and the script bridge are driven by hand
 * through Robolectric's shadows, and the test reads the intents the activity starts. It covers the
 * options menu, the ad under the page, the "linklanguage" bridge, and what the browser withholds
 * from pages of another host: bridge calls, sign-in handling and the user's id header. It also
 * covers Twitter and store links opened outside the browser. The two helpers at the end build the
 * options menu as the window would and call bridge methods only if a page's script could reach
 * them.
 */
package com.solrotix.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.solrotix.adsdk.AdView;
import com.solrotix.data.EspnDataModule;
import com.solrotix.video.EspnVideoPlayerActivity;
import com.zenvevex.espnfantasylm.activity.WebLoginRegisterActivity;

import java.lang.reflect.Method;

import adserver.AdServerRule;
import leagueserver.LeagueServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class EspnWebBrowserActivityTest {

	/**
	 * PAGE and NEXT are on the local test server, while OTHER is on another host, used as a
	 * foreign site.
	 */
	private static final String PAGE = "http://127.0.0.1:8643/landing.html";
	private static final String NEXT = "http://127.0.0.1:8643/next.html";
	private static final String OTHER = "http://other.example/page.html";

	@Rule
	public AdServerRule ads = new AdServerRule();

	/**
	 * The caller's intent supplies the feature flags, and the helper adds the target class and
	 * always loads PAGE.
	 */
	private WebLoginRegisterActivity open(Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), WebLoginRegisterActivity.class);
		return Robolectric.buildActivity(WebLoginRegisterActivity.class, intent.putExtra(EspnWebBrowserActivity.BROWSER_URL, PAGE))
				.setup().get();
	}

	@Test
	public void menuRefreshesGoesBackAndForwardSharesAndOpensInTheNativeBrowser() {
		// Every optional menu feature is turned on, so refresh, back, forward, share and
		// open-in-browser all exist.
		WebLoginRegisterActivity browser = open(new Intent().putExtra(EspnWebBrowserActivity.BROWSER_ALLOW_REFRESH, true)
				.putExtra(EspnWebBrowserActivity.BROWSER_ALLOW_SHARE, true)
				.putExtra(EspnWebBrowserActivity.BROWSER_ALLOW_WEB_HISTORY_NAVIGATING, true)
				.putExtra(EspnWebBrowserActivity.BROWSER_ALLOW_OPENING_IN_NATIVE_BROWSER, true));
		WebView web = (WebView) browser.findViewById(R.id.espn_browser_web_view);
		ShadowWebView page = shadowOf(web);
		assertEquals(PAGE, page.getLastLoadedUrl());
		// The client's callbacks are called directly, and the progress bar must be shown on page
		// start and hidden on finish.
		page.getWebViewClient().onPageStarted(web, PAGE, null);
		assertEquals(View.VISIBLE, browser.findViewById(R.id.progressBar).getVisibility());
		page.getWebViewClient().onPageFinished(web, PAGE);
		assertEquals(View.GONE, browser.findViewById(R.id.progressBar).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();

		Menu menu = optionsMenu(browser);
		menu.performIdentifierAction(R.id.refresh, 0);
		assertEquals(1, page.getReloadInvocations());
		// History becomes PAGE then NEXT, with NEXT current, so back and forward have somewhere to
		// go.
		page.pushEntryToHistory(PAGE);
		page.pushEntryToHistory(NEXT);
		menu.performIdentifierAction(R.id.back, 0);
		assertEquals(PAGE, web.getUrl());
		menu.performIdentifierAction(R.id.forward, 0);
		assertEquals(NEXT, web.getUrl());

		// The native browser is opened with ACTION_VIEW on the current URL, which is NEXT after
		// the forward step.
		menu.performIdentifierAction(R.id.open_native, 0);
		Intent external = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, external.getAction());
		assertEquals(NEXT, external.getDataString());

		// One plain-text share target is registered, so the share submenu's first item is that
		// app.
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "com.example.mail.Send";
		shadowOf(browser.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
		menu.performIdentifierAction(R.id.share, 0);
		((MenuItemImpl) menu.findItem(R.id.share).getSubMenu().getItem(0)).invoke();
		// The shared text is the URL currently shown.
		assertEquals(NEXT, shadowOf(browser).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void adOfTheGivenKeyIsShownBelowThePage() {
		// Given a DoubleClick key, the browser loads an ad, and an intent without the key is not
		// tested for one here.
		WebLoginRegisterActivity browser = open(new Intent().putExtra(EspnWebBrowserActivity.BROWSER_DBL_CLK_KEY, "fantasy/landing"));
		ViewGroup container = (ViewGroup) browser.findViewById(R.id.espn_browser_ad_container);
		// The ad view is added once it loads, so the test waits for the container's one child.
		LeagueServerRule.waitFor(() -> container.getChildCount() == 1);

		assertTrue(container.getChildAt(0) instanceof AdView);
		assertEquals(View.VISIBLE, browser.findViewById(R.id.espn_browser_ad_safe).getVisibility());
	}

	@Test
	public void pageScriptsReachTheAppThroughTheLinkLanguageBridge() throws Exception {
		WebLoginRegisterActivity browser = open(new Intent());
		// Scripts reach the bridge under the name "linklanguage".
		Object bridge = shadowOf((WebView) browser.findViewById(R.id.espn_browser_web_view)).getJavascriptInterface("linklanguage");

		// A new browser is started on the given URL.
		callFromScript(bridge, "loadMinibrowserWithURL", NEXT);
		assertEquals(NEXT, shadowOf(browser).getNextStartedActivity().getStringExtra(EspnWebBrowserActivity.BROWSER_URL));
		// The video link is handed to the player activity as its data URI, and the two other
		// arguments are not checked.
		callFromScript(bridge, "playVideo", "http://127.0.0.1:8643/clip.mp4", "", "7");
		Intent video = shadowOf(browser).getNextStartedActivity();
		assertEquals(EspnVideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8643/clip.mp4", video.getDataString());
		// An external link such as a store URL is started as given, and the second argument is not
		// checked.
		callFromScript(bridge, "loadExternalURL", "market://details?id=com.example", NEXT);
		assertEquals("market://details?id=com.example", shadowOf(browser).getNextStartedActivity().getDataString());
	}

	@Test
	public void pagesOfOtherSitesReachNeitherTheAppNorTheUsersSignIn() throws Exception {
		WebLoginRegisterActivity browser = open(new Intent());
		WebView web = (WebView) browser.findViewById(R.id.espn_browser_web_view);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Starting a page on OTHER marks the current page as belonging to another site, which the
		// later calls depend on.
		client.onPageStarted(web, OTHER, null);

		// The bridge call is ignored, so no browser is started.
		callFromScript(shadowOf(web).getJavascriptInterface("linklanguage"), "loadMinibrowserWithURL", NEXT);
		assertNull(shadowOf(browser).getNextStartedActivity());
		// Even with a SWID cookie and a login-success URL from that host, the browser starts
		// nothing.
		CookieManager.getInstance().setCookie(OTHER, "SWID={XYZ}");
		client.shouldOverrideUrlLoading(web, "http://other.example/login?loginStatus=success&username=fan");
		assertNull(shadowOf(browser).getNextStartedActivity());
		// A URL carrying a swid in JSON params is not acted on either, and the browser keeps
		// running.
		client.shouldOverrideUrlLoading(web, OTHER + "?{\"params\":{\"swid\":\"{XYZ}\"}}");
		assertNull(shadowOf(browser).getNextStartedActivity());
		assertFalse(browser.isFinishing());
	}

	@Test
	public void theUsersIdsGoWithTheAppsOwnPagesOnly() {
		// A stored swid must go out as a header when the app's own page loads.
		EspnDataModule.getInstance().setSwid(RuntimeEnvironment.getApplication(), "{ABC}");
		BrowserWebView web = (BrowserWebView) open(new Intent()).findViewById(R.id.espn_browser_web_view);
		assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().containsKey("swid"));

		// the user follows a link to another site, leaves the browser and comes back to it
		shadowOf(web).pushEntryToHistory(OTHER);
		// Pausing and resuming reloads the current page, which is now OTHER, and that reload must
		// not carry the swid header.
		web.pause();
		web.resume();
		assertEquals(OTHER, shadowOf(web).getLastLoadedUrl());
		assertFalse(shadowOf(web).getLastAdditionalHttpHeaders().containsKey("swid"));
	}

	@Test
	public void twitterAndStoreLinksOpenOutsideTheBrowserEvenWithNoStoreApp() {
		WebLoginRegisterActivity browser = open(new Intent());
		WebView web = (WebView) browser.findViewById(R.id.espn_browser_web_view);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The Twitter link is handled by the client (true), and the store page of the Twitter app
		// is started instead.
		assertTrue(client.shouldOverrideUrlLoading(web, "twitter://user?screen_name=fan"));
		assertEquals("market://details?id=com.twitter.android", shadowOf(browser).getNextStartedActivity().getDataString());

		// From here, starting an intent that no installed activity resolves throws in Robolectric,
		// as when no store app is present.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// Both links must still return true without throwing, and the browser ends up finishing
		// instead.
		assertTrue(client.shouldOverrideUrlLoading(web, "twitter://user?screen_name=fan"));
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.example"));
		assertTrue(browser.isFinishing());
	}

	/** The options menu as the window makes it (the browser does not hand it to Robolectric's shadow). */
	private static Menu optionsMenu(final Activity activity) {
		MenuBuilder menu = new MenuBuilder(activity);
		// Selections go to the activity as options-panel items, the same route a real menu click
		// takes.
		menu.setCallback(new MenuBuilder.Callback() {
			@Override
			public boolean onMenuItemSelected(MenuBuilder builder, MenuItem item) {
				return activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
			}

			@Override
			public void onMenuModeChange(MenuBuilder builder) {
			}
		});
		// The activity fills the menu, then runs its prepare step, in the order the window calls
		// them before showing it.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** Calls the bridge as a page's script does: only methods marked @JavascriptInterface are reached. */
	private static void callFromScript(Object bridge, String name, String... args) throws Exception {
		for (Method method : bridge.getClass().getMethods()) {
			// Overloads are told apart by name and argument count; the first match is used.
			if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
				// A matching method without the annotation fails the test, since a page's script
				// could not call it.
				assertTrue(name, method.isAnnotationPresent(JavascriptInterface.class));
				method.invoke(bridge, (Object[]) args);
				return;
			}
		}
		// No method with this name and argument count exists on the bridge.
		fail(name);
	}
}
