/*
 * Hosts an in-app browser. onCreate reads the launching Intent's extras into fields and wires the
 * BrowserWebView to this activity as its WebViewHelper and a "linklanguage" JavaScript object.
 * onPostCreate then adds subclass-supplied query parameters to the URL, loads it and calls loadAd.
 * The action bar menu is built from the allow-flags, and its refresh and back/forward icons are
 * re-derived each time the web view's callbacks invalidate the menu. Subclasses supply the URL
 * rewriting for share and external open, ad loading and share tracking.
 */
package com.solrotix.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solrotix.adsdk.AdClientCallbacks;
import com.solrotix.adsdk.AdView;
import com.solrotix.utilities.EspnUtils;
import com.solrotix.video.EspnVideoPlayer;

import java.util.Map;

public abstract class EspnWebBrowserActivity extends ActionBarActivity implements WebViewHelper, ShareActionProvider.OnShareTargetSelectedListener, 
	AdClientCallbacks, EspnSimpleLinkLanguage.EspnLinkLanguageListener {
	
	/**
	 * Keys of Intent extras read once in onCreate; missing string extras become null, missing
	 * boolean extras false, except BROWSER_LOAD_AD, which defaults to true.
	 */
	public static final String BROWSER_URL = "browser_url";
	public static final String BROWSER_CURRENT_ZONE = "browser_current_zone";
	public static final String BROWSER_ANIMATE = "browser_animate";
	public static final String BROWSER_CURRENT_SECTION = "browser_current_section";
	public static final String BROWSER_DBL_CLK_KEY = "browser_dbl_clk_key";
	public static final String BROWSER_LOAD_AD = "browser_load_ad";
	public static final String BROWSER_ALLOW_OPENING_IN_NATIVE_BROWSER = "browser_allow_opening_in_native_browser";
	public static final String BROWSER_ALLOW_REFRESH = "browser_allow_refresh";
	public static final String BROWSER_ALLOW_WEB_HISTORY_NAVIGATING = "browser_allow_web_history_navigating";
	public static final String BROWSER_ALLOW_SHARE = "browser_allow_share";
	public static final String BROWSER_CUSTOM_ERROR_MESSAGE = "browser_custom_error_message";
	public static final String BROWSER_TOAST_CUSTOM_ERROR_MESSAGE = "browser_toast_custom_error_message";
    private static final int TOAST_LENGTH = Toast.LENGTH_SHORT;

    /**
     * Protected so a subclass's loadAd can reach the ad views and targeting values; mAdSafeView is
     * shown or hidden by the ad callbacks near the end of the class.
     */
    protected ViewGroup mAdContainer;
    protected View mAdSafeView;
    protected AdView mAdView;
	protected boolean mLoadAd;
	protected String mDblClkKey;
	protected String mCurrentZone;
	protected String mCurrentSection;

    /**
     * Null means onReceivedError skips that kind of error response.
     */
    private String mCustomErrorMessage = null; 
    private String mToastCustomErrorMessage = null; 

    private boolean mAnimate = false;
	private BrowserWebView mBrowserWebView;
	private ProgressBar mProgressBar;
	private ShareActionProvider mShareActionProvider;
	private String mUrl;
	private boolean mAllowOpeningInNativeBrowser;
	private boolean mAllowRefresh;
	private boolean mAllowShare;
	private boolean mAllowWebHistoryNavigating;
    /**
     * True while a page is loading; set only by startRefresh/stopRefresh and read by
     * onPrepareOptionsMenu to choose between the progress action view and the plain refresh icon.
     */
    private boolean mRefreshMode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser);

		mBrowserWebView = (BrowserWebView) findViewById(R.id.espn_browser_web_view);
		mBrowserWebView.setHelper(this);

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		// The trust check is delegated to the web view, so it is answered by whatever page the
		// view holds when the bridge asks.
		EspnSimpleLinkLanguage linkLanguage = new EspnSimpleLinkLanguage(this, this) {
			@Override
			protected boolean isPageTrusted() {
				return mBrowserWebView.isPageTrusted();
			}
		};
		// Registered here in onCreate, before the first loadUrl in onPostCreate, so the first page
		// already sees the "linklanguage" object.
		mBrowserWebView.addJavascriptInterface(linkLanguage, "linklanguage");

		Intent intent = getIntent();
		mUrl = intent.getStringExtra(BROWSER_URL);
		mDblClkKey = intent.getStringExtra(BROWSER_DBL_CLK_KEY);

		mLoadAd = intent.getBooleanExtra(BROWSER_LOAD_AD, true);
		mCurrentZone = intent.getStringExtra(BROWSER_CURRENT_ZONE);
		mCurrentSection = intent.getStringExtra(BROWSER_CURRENT_SECTION);
		mAnimate = intent.getBooleanExtra(BROWSER_ANIMATE, false);

		mAllowOpeningInNativeBrowser = intent.getBooleanExtra(BROWSER_ALLOW_OPENING_IN_NATIVE_BROWSER, false);
		mAllowRefresh = intent.getBooleanExtra(BROWSER_ALLOW_REFRESH, false);
		mAllowShare = intent.getBooleanExtra(BROWSER_ALLOW_SHARE, false);
		mAllowWebHistoryNavigating = intent.getBooleanExtra(BROWSER_ALLOW_WEB_HISTORY_NAVIGATING, false);

		mAdContainer = (ViewGroup) findViewById(R.id.espn_browser_ad_container);
        mAdSafeView = findViewById(R.id.espn_browser_ad_safe);

        mCustomErrorMessage = intent.getStringExtra(BROWSER_CUSTOM_ERROR_MESSAGE);
        mToastCustomErrorMessage = intent.getStringExtra(BROWSER_TOAST_CUSTOM_ERROR_MESSAGE);

		// The up arrow shown with the "Close" title arrives in onOptionsItemSelected as
		// android.R.id.home and closes the activity.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Close");
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		String url = mUrl;
		
		// Each entry is passed through EspnUtils.addParamToUrl in the map's iteration order; a
		// null map leaves the launch URL unchanged.
		Map<String, String> params = getAdditionalParamsForUrl(url);
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				url = EspnUtils.addParamToUrl(url, param.getKey(), param.getValue());
			}
		}
		mBrowserWebView.loadUrl(url);
		loadAd();
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		if (mBrowserWebView != null) {
			mBrowserWebView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mBrowserWebView != null) {
			mBrowserWebView.resume();
		}
	}

    /*
     * 
     * Help methods
     * 
     */

    /**
     * Gets the "share" intent
     */
    private Intent getShareIntent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        // Falls back to the launch URL while the web view reports no URL yet, so sharing works
        // before the first page commits.
        String url = mBrowserWebView.getUrl();
        if (TextUtils.isEmpty(url)){
            url = mUrl;
        }

        url = processShareUrl(url);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.putExtra(Intent.EXTRA_SUBJECT, mBrowserWebView.getTitle());
        intent.setType("text/plain");
        return intent;
    }

    /**
     * Hands the share provider an intent for the page now shown
     */
    private void setShareIntent() {
        // The provider exists only after onCreateOptionsMenu ran with sharing allowed; before
        // that, or with sharing off, this does nothing.
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(getShareIntent());
        }
    }

    /**
     * Opens the page in a separate (out of the app) browser
     */
    private void openNativeBrowser() {
        String url = mBrowserWebView.getUrl();
        if (TextUtils.isEmpty(url)){
            url = mUrl;
        }
        url = processOpenNativeUrl(url);

        if (!url.contains("http://") && !url.contains("https://")) {
            url = "http://" + url;
        }

        Intent intent = new Intent( Intent.ACTION_VIEW);
        if (!TextUtils.isEmpty(url)){
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }
	
	/*
	 * 	
	 * 	ACTION BAR METHODS	
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Every item is inflated and then those whose flag is false are removed;
	    // findItem(...).getItemId() expects R.menu.browser to contain each of these ids.
	    getMenuInflater().inflate(R.menu.browser, menu);

	    if (!mAllowOpeningInNativeBrowser) {
	    	menu.removeItem(menu.findItem(R.id.open_native).getItemId());
	    }
	    if (!mAllowRefresh) {
	    	menu.removeItem(menu.findItem(R.id.refresh).getItemId());
	    }
	    MenuItem shareItem = menu.findItem(R.id.share);
	    if (mAllowShare) {
	    	// Seeded at once with the current page's intent so the provider never offers an empty
	    	// share.
	    	mShareActionProvider = (ShareActionProvider)MenuItemCompat.getActionProvider(shareItem);
	    	mShareActionProvider.setOnShareTargetSelectedListener(this);
	    	setShareIntent();
	    } else {
	    	menu.removeItem(shareItem.getItemId());
	    }
	    if (!mAllowWebHistoryNavigating) {
	    	menu.removeItem(menu.findItem(R.id.forward).getItemId());
	    	menu.removeItem(menu.findItem(R.id.back).getItemId());
	    }
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
			if (mAnimate){
				overridePendingTransition(R.anim.activity_no_anim, R.anim.slide_down);
			}
		} else if (id == R.id.open_native) {
            openNativeBrowser();
		} else if (id == R.id.back) {
	        if (mBrowserWebView.canGoBack()) {
	        	mBrowserWebView.goBack();
	        }
		} else if (id == R.id.forward) {
	        if (mBrowserWebView.canGoForward()) {
	        	mBrowserWebView.goForward();
	        }
		} else if (id == R.id.refresh) {
	        mBrowserWebView.reload();
		} else {
	        // The share intent is refreshed first so it carries the page now shown, then the item
	        // is left to the default handling.
	        if (id == R.id.share) {
	            setShareIntent();
	        }
	        isHandled = super.onOptionsItemSelected(item);
	    }
	    return isHandled;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs after each invalidateOptionsMenu from startRefresh, stopRefresh, setBackEnabled and
		// setForwardEnabled; while loading, the refresh item shows the refresh_bar layout instead
		// of its icon.
		if (mAllowRefresh) {
	        MenuItem refreshMenuItem = menu.findItem(R.id.refresh);
	        if (mRefreshMode) {
	            MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_bar);
	        } else if (!mRefreshMode && refreshMenuItem != null){
	            refreshMenuItem.setIcon(R.drawable.refresh);
	        }
	    }

	    // Only the icons reflect history. The items stay clickable, and onOptionsItemSelected
	    // checks canGoBack/canGoForward itself.
	    if (mAllowWebHistoryNavigating) {
	    	MenuItem nextMenuItem = menu.findItem(R.id.forward);
		    if (mBrowserWebView.canGoForward() && nextMenuItem != null) {
		        nextMenuItem.setIcon(R.drawable.browser_forward);
		    } else if (nextMenuItem != null){
		        nextMenuItem.setIcon(R.drawable.browser_forward_disabled);
		    }
	
		    MenuItem backMenuItem = menu.findItem(R.id.back);
		    if (mBrowserWebView.canGoBack() && backMenuItem != null) {
		        backMenuItem.setIcon(R.drawable.browser_back);
		    } else if (backMenuItem != null){
		        backMenuItem.setIcon(R.drawable.browser_back_disabled);
		    }
	    }
	    return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onBackPressed() {
	    // The back key walks web history first and leaves the activity only when there is no
	    // earlier page.
	    if (mBrowserWebView.canGoBack()) {
	        mBrowserWebView.goBack();
	    } else {
	        super.onBackPressed();
	    }
	}

    /**
     * With BROWSER_ANIMATE set, every path that calls finish exits with the slide-down animation.
     */
    @Override
    public void finish() {
        super.finish();
        if (mAnimate){
            overridePendingTransition(R.anim.activity_no_anim, R.anim.slide_down);
        }
    }

	/**
	 * Does not alter the chosen intent; it is only handed to trackShare.
	 */
	public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
        trackShare(intent);
		return true;
	}

    /*
     * 
     * IMPLEMENTATION OF WEB HELPER INTERFACE METHODS
     * 
     */

	public void setBackEnabled(boolean isEnabled) {
		// The flag is not used: invalidating makes onPrepareOptionsMenu read
		// canGoBack/canGoForward directly.
		ActivityCompat.invalidateOptionsMenu(this);
	}

	public void setForwardEnabled(boolean isEnabled) {
		ActivityCompat.invalidateOptionsMenu(this);
	}
	
	public void closeBrowser() {
		finish();
		if (mAnimate){
			overridePendingTransition(R.anim.activity_no_anim, R.anim.slide_down);
		}
	}

	/**
	 * Subclasses override this to open a further browser; here the request is dropped.
	 */
	public void showBrowser(String url) {
        // No-op by default.
	}

    /**
     * Starts video URL
     */
	public void startVideo(String videoURL) {
        EspnVideoPlayer.newPlayer(this)
                .setContentUri(Uri.parse(videoURL))
                .play();
	}
	
	/**
	 * Either response, both or neither may apply, depending on which extras the launching Intent
	 * set; with neither set, nothing is done here.
	 */
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mCustomErrorMessage != null) {
            view.loadData(mCustomErrorMessage, "text/html; charset=UTF-8", null );
        }
        if (mToastCustomErrorMessage != null) {
            Toast.makeText(getApplicationContext(), mToastCustomErrorMessage, TOAST_LENGTH).show();
        }
    }
	
	/**
	 * Ties the web view's loading state to refresh mode, so the progress bar and refresh menu item
	 * change together.
	 */
	public void setLoadingAnimationVisibility(boolean visible) {
        if (visible) {
            startRefresh();
        } else {
        	stopRefresh();
        }
	}

    /*
     * 
     * AD
     * 
     */

    protected abstract void loadAd();

    /**
     * May return null, which means no extra parameters; called once from onPostCreate with the
     * launch URL.
     */
    protected abstract Map<String, String> getAdditionalParamsForUrl(String url);

    /**
     * Should process {@code url} and return new url with additional paramaters if needed
     */
    protected abstract String processShareUrl(String url);

    /**
     * Should process {@code url} and return new url with additional paramaters if needed
     */
    protected abstract String processOpenNativeUrl(String url);

    /**
     * Should handle additional tracking in case if share is chosen
     */
    protected abstract void trackShare(Intent intent);

    /**
     * Callback that notifies BrowserActivity that ad was loaded. 
     * Usually used to show the safe view for ad
     */
    public void onAdLoaded(AdView adView) {
        // Shows the ad's safe area on success; onAdLoadFail hides it again. The visibility check
        // avoids setting a value the view already has.
        if (mAdSafeView.getVisibility() == View.GONE){
            mAdSafeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callback that notifies BrowserActivity that ad failed to load. 
     * Usually used to hide the safe view for ad
     */
    public void onAdLoadFail() {
        if (mAdSafeView.getVisibility() == View.VISIBLE){
            mAdSafeView.setVisibility(View.GONE);
        }
    }

    /**
     * The dismiss, collapse and expand callbacks are deliberately empty here; subclasses override
     * them if they need to react.
     */
    @Override
    public void onAdDismissed() {

    }
    
    @Override
    public void onAdCollapsed() {

    }

    @Override
    public void onAdExpanded() {

    }

    /**
     * The flag is set before the menu is invalidated so that onPrepareOptionsMenu sees the new
     * state.
     */
    public void startRefresh() {
        mRefreshMode = true;
        mProgressBar.setVisibility(View.VISIBLE);
        ActivityCompat.invalidateOptionsMenu(this);
    }

    public void stopRefresh() {
        mRefreshMode = false;
        mProgressBar.setVisibility(View.GONE);
        ActivityCompat.invalidateOptionsMenu(this);
    }
	
}
