/*
 * Fits the base web browser activity to this app's sign-in flow. Ads are requested only under the
 * conditions set in loadAd, and a loaded ad is added to the page's ad container. Most of the other
 * hooks are answered with pass-through values or left empty. When the base reports a login, the
 * stored session values are copied into the app's own credentials and the splash screen is
 * started. Links that ask for a mini browser open another instance of this activity.
 */
package com.zenvevex.espnfantasylm.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;

import com.crashlytics.android.Crashlytics;
import com.solrotix.adsdk.AdClient;
import com.solrotix.adsdk.AdType;
import com.solrotix.adsdk.AdView;
import com.solrotix.data.EspnDataModule;
import com.solrotix.web.EspnWebBrowserActivity;
import com.zenvevex.espnfantasylm.ESPNFantasyLMApplication;

import java.util.Map;

/**
 * The in-app browser for signing in ("browser_url"). A completed login, which BrowserWebView saves
 * in EspnDataModule, is handed to the app's own credentials and the app starts again from the
 * splash screen. With a "browser_dbl_clk_key" an ad is shown below the page.
 */
public class WebLoginRegisterActivity extends EspnWebBrowserActivity {

	@Override
	protected void loadAd() {
		// A 320x50 ad, centred, is requested only when ads are enabled and there is an ad key. The
		// request uses the app's stored swid and the QA flag, and this activity receives the
		// callbacks.
		if (mLoadAd && !TextUtils.isEmpty(mDblClkKey)) {
			AdClient.createAd(this, new Rect(0, 0, 320, 50), Gravity.CENTER, mDblClkKey, AdType.ANY, null,
					ESPNFantasyLMApplication.getSwid(this), null, ESPNFantasyLMApplication.IS_QA, this);
		}
	}

	@Override
	public void onAdLoaded(AdView adView) {
		// Keeps the view in mAdView and attaches it to the container before the base class handles
		// the load.
		mAdView = adView;
		mAdContainer.addView(adView);
		super.onAdLoaded(adView);
	}

	@Override
	protected Map<String, String> getAdditionalParamsForUrl(String url) {
		// Returns null, so this subclass supplies no extra parameters for any URL.
		return null;
	}

	@Override
	protected String processShareUrl(String url) {
		return url;
	}

	@Override
	protected String processOpenNativeUrl(String url) {
		return url;
	}

	@Override
	protected void trackShare(Intent intent) {
	}

	@Override
	public boolean useAboutBlankOnPause() {
		return false;
	}

	@Override
	public void onLoginStatusChanged(boolean isLoggedIn) {
		// A change to logged out does nothing here. Only a login restarts the app.
		if (!isLoggedIn) {
			return;
		}
		EspnDataModule data = EspnDataModule.getInstance();
		String swid = data.getSwid(this);
		// Credentials are copied only when a non-empty swid was stored, but the splash screen
		// below is started in either case.
		if (swid != null && swid.length() > 0) {
			ESPNFantasyLMApplication.setSwid(swid, data.getBlueCookie(this), data.getRedCookie(this),
					data.getEspnAuth(this), this);
			Crashlytics.setUserIdentifier(ESPNFantasyLMApplication.getSwid(getApplicationContext()));
		}

		Intent intent = new Intent(this, SplashActivity.class);
		// If SplashActivity is already on the back stack, the activities above it, this browser
		// included, are finished so that it comes to the top. Otherwise a new SplashActivity is
		// started.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void loadMiniBrowswerWithURLAndAd(String url, String adKey) {
		// The mini browser is another instance of this class, so a login made there is handled by
		// onLoginStatusChanged in the same way.
		Intent intent = new Intent(this, WebLoginRegisterActivity.class);
		intent.putExtra(BROWSER_URL, url);
		intent.putExtra(BROWSER_DBL_CLK_KEY, adKey);
		startActivity(intent);
	}

	// The commands below have no counterpart in this sign-in browser, and ad click-throughs go to
	// the system's handlers.

	@Override
	public void fetchFavorites(String webCallBack) {
	}

	@Override
	public void openSettings() {
	}

	@Override
	public void openSignIn() {
	}

	@Override
	public void JSONMessage(String action, String params, String success) {
	}

	@Override
	public void updateEvent(String displayedFavorites) {
	}

	@Override
	public void onAdCompleted() {
	}

	@Override
	public boolean shouldOverrideBrowserOpening(String url) {
		return false;
	}

	@Override
	public void openBrowserWithUrl(String url) {
	}

	@Override
	public boolean shouldOverrideVideoOpening(String url) {
		return false;
	}

	@Override
	public void openVideoAtUrl(String url) {
	}

	@Override
	public void shouldTrackAnalyticsEvent(String category, String action, String label, String value) {
	}
}
