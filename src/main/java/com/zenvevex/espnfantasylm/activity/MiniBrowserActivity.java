/*
 * Shows one web page inside an embedded WebView, with an optional bar of back, forward, reload and
 * open-in-browser buttons. onCreate reads the intent extras to pick the title-bar layout and
 * decide whether the bar is shown, then installs a WebViewClient and loads the "url" extra if it
 * is an http or https address. The client keeps http and https links inside the WebView and hands
 * other schemes to other apps through ACTION_VIEW. It also switches the loading animation, writes
 * a cookie as each resource loads, and refreshes the enabled state of the back and forward
 * buttons. The button fields are only assigned when mShowBrowserBar is true, so each use of them
 * sits behind that flag or inside a click on them.
 */
package com.zenvevex.espnfantasylm.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.activity.BaseActivity;
import com.zenvevex.android.commons.util.GoLog;
import com.zenvevex.espnfantasylm.ESPNFantasyLMApplication;

/**
 * This activity is used to show an external page.
 * 
 */
public class MiniBrowserActivity extends EspnBaseActivity implements View.OnClickListener {

    /* passed in intent */
    private static final String KEY_TITLE = "title";
    /**
     * Boolean extra, read only when no title is given; it defaults to true when absent.
     */
    public static final String KEY_SHOW_BROWSER_BAR = "sbb";

    private String TAG = MiniBrowserActivity.class.getSimpleName();

    /* views */
    private WebView mWebView;
    private Button mBackButton;
    private Button mRefreshButton;
    private Button mAndroidBrowserButton;
    private Button mFowardButton;

    /* data */
    private Handler mHandler = new Handler();
    private boolean mShowBrowserBar;
    private boolean mUseAlternateActionBar;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // note: these shall be called before setContentView.
        String titleStr = getIntent().getStringExtra(KEY_TITLE);
        // With a non-empty title, the nav_bar layout is used and mShowBrowserBar keeps its default
        // false, so no browser bar appears. For example, title "Help" gives nav_bar and no bar,
        // while no title gives mini_browser_title_bar with the bar unless "sbb" is false.
        if (titleStr != null && titleStr.length() > 0) {
            mTitleBarResId = R.layout.nav_bar;
        } else {
            // An empty title is passed on as null, the same as a missing one.
            titleStr = null;
            mTitleBarResId = R.layout.mini_browser_title_bar;
            mShowBrowserBar = getIntent().getBooleanExtra(KEY_SHOW_BROWSER_BAR, true);
        }

        setContentView(R.layout.mini_browser, titleStr, mTitleBarResId);
        super.onCreate(savedInstanceState);

        GoLog.i(TAG, "ShowBrowserBar = " + mShowBrowserBar);
        GoLog.i(TAG, "UseAlternateActionBar = " + mUseAlternateActionBar);

        mTitleBarResId = R.layout.mini_browser_title_bar;

        mWebView = (WebView) findViewById(R.id.WebView);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                GoLog.i(TAG, "shouldOverrideUrlLoading = " + url);
                // Returning true tells the WebView not to load the URL itself, so every non-web
                // scheme stays off the page whether or not an app is launched.
                boolean rc = true;

                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // WebViewClient's default returns false, so http and https links load inside
                    // this WebView.
                    rc = super.shouldOverrideUrlLoading(view, url);
                } else {
                    GoLog.i(TAG, "market url : " + url);
                    if (url.startsWith("tel:") || url.startsWith("tel://")) { // phone
                        // Keeps only the digits, for example "tel:555-123-4567" becomes
                        // "5551234567". That is 10 digits, so it passes the check below.
                        String phoneNumber = url.replaceAll("[^\\d]", "");
                        GoLog.i(TAG, "NUMBER = " + phoneNumber);
                        // Only 10 or 11 digits are dialled. A short number such as "tel:911"
                        // leaves 3 digits and is silently ignored.
                        if (phoneNumber.length() > 9 && phoneNumber.length() < 12) { // valid
                                                                                     // phone
                                                                                     // number
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            try {
                                ((BaseActivity) view.getContext()).startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // No installed app takes the link, so the page stays.
                            }
                        }
                    } else { // market
                        // Any other non-web scheme is offered to whichever installed app can view
                        // it.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            ((BaseActivity) view.getContext()).startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No installed app takes the link, so the page stays.
                        }
                    }
                }
                return rc;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The two start and stop calls below bracket each page load. The error path also
                // stops the animation, so a failed load does not leave it running.
                setLoadingAnimationVisibility(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                url.indexOf("morefrom");
                setLoadingAnimationVisibility(false, true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                setLoadingAnimationVisibility(false, true);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Keep the cookies in sync across webkit instances: one is used for browsing, the other by the application
        		{
        			// This block runs for every resource the page requests, so the sync manager is
        			// created and the cookie is written again on each load, with the value built
        			// from ESPNFantasyLMApplication.DEVICE_ID.
        			CookieSyncManager.createInstance(getApplicationContext());
        			CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
        			if (cookieSyncManager != null) {
        				CookieManager cookieManager = CookieManager.getInstance();
        				if (cookieManager != null)
        				    cookieManager.setCookie(".portal.example", "viAppId="+ESPNFantasyLMApplication.DEVICE_ID);
        			}
        		}

                super.onLoadResource(view, url);
                if (mShowBrowserBar) {
                    // The buttons exist only when the bar is shown. The state refresh is posted on
                    // mHandler half a second after each resource load rather than run at once.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (mWebView.canGoBack()) {
                                mBackButton.setEnabled(true);
                            } else {
                                mBackButton.setEnabled(false);
                            }
                            if (mWebView.canGoForward()) {
                                mFowardButton.setEnabled(true);
                            } else {
                                mFowardButton.setEnabled(false);
                            }
                        }
                    }, 500);
                }
            }

        });
        // JavaScript is turned on for every page loaded here, including ones reached by following
        // links.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Back and forward start disabled and are only enabled later by the refresh posted from
        // onLoadResource.
        if (mShowBrowserBar) {
            mBackButton = (Button) findViewById(R.id.BrowserBackButton);
            mBackButton.setOnClickListener(this);
            mBackButton.setEnabled(false);

            mRefreshButton = (Button) findViewById(R.id.BrowserReloadButton);
            mRefreshButton.setOnClickListener(this);

            mAndroidBrowserButton = (Button) findViewById(R.id.BrowserAndroidButton);
            mAndroidBrowserButton.setOnClickListener(this);

            mFowardButton = (Button) findViewById(R.id.BrowserFowardButton);
            mFowardButton.setOnClickListener(this);
            mFowardButton.setEnabled(false);
        } else {
            // Without the bar, its whole layout is removed from view and the button fields stay
            // null.
            findViewById(R.id.MiniBrowserLayout).setVisibility(View.GONE);
        }

        // load the webpage
        String url = getIntent().getStringExtra("url");
        GoLog.i(TAG, "url = " + url);
        // Only http and https addresses are loaded. Otherwise the WebView stays empty and getUrl
        // has nothing to return.
        if (isWebUrl(url)) {
            mWebView.loadUrl(url);
        }

        // Guarded because the buttons are null when the bar is hidden.
        if (mShowBrowserBar) {
            GoLog.i(TAG, "backbtn = " + mBackButton.isEnabled());
            GoLog.i(TAG, "fwdbtn = " + mFowardButton.isEnabled());
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Back and forward first check the history, so a
        // click with nothing to go to does nothing.
        int id = v.getId();
        if (id == R.id.BrowserBackButton) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }

        } else if (id == R.id.BrowserReloadButton) {
            mWebView.reload();

        } else if (id == R.id.BrowserAndroidButton) {
            // getUrl is null before any page has loaded, and in that case the external browser is
            // not started.
            if (mWebView.getUrl() != null) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(mWebView.getUrl()));
                intent.setAction(android.content.Intent.ACTION_VIEW);
                startActivity(intent);
            }

        } else if (id == R.id.BrowserFowardButton) {
            if (mWebView.canGoForward()) {
                mWebView.goForward();
            }
        }
    }

}
