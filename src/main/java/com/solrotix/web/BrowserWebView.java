/*
 * A WebView that adds request headers to its loads, stays hidden until a page finishes, and
 * intercepts navigation. It turns login results and registration JSON into stored credentials, and
 * hands video, store, social-app and phone links to other handlers. loadUrl fixes the home host on
 * first use and builds the headers. The WebViewClient built in init then tracks the current page
 * in mPageUrl, which isTrustedUrl and isPageTrusted read to decide whether credentials may be read
 * or sent. Loading, error, video and login events go to the WebViewHelper given to setHelper,
 * which must be set before the first page loads. pause and resume save and restore the page.
 */
package com.solrotix.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrotix.data.EspnDataModule;
import com.solrotix.utilities.EspnUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Custom web view that handles login results, video links and app links
 */
@SuppressLint("SetJavaScriptEnabled")
public class BrowserWebView extends WebView
{
    private static final String TAG = BrowserWebView.class.getSimpleName();
    /**
     * Used both as the domain of the visitor cookie set after each page and as the host suffix
     * isTrustedUrl accepts.
     */
    private static final String COOKIE_DOMAIN = ".go.com";

    /**
     * Device and app metadata shared by every instance; loadMetadata reassigns them on each
     * construction, and loadUrl and onPageFinished read the version fields and VISITOR_ID from
     * here.
     */
    public static String CARRIER_NAME;
    public static String DEVICE_ID;
    public static String DEVICE_LOCALE;
    public static String DEVICE_NAME;
    public static String DEVICE_LANGUAGE;
    public static String OS_VERSION;
    public static String APP_VERSION_NAME;
    public static int APP_VERSION_CODE;
    public static String APP_DISPLAY_NAME;
    public static String VISITOR_ID;

    private Context mContext;
    /**
     * Last URL passed to loadUrl, or the page saved by pause; resume reloads it.
     */
    private String mUrl;
    /**
     * Host of the first non-null URL passed to loadUrl; it is never reset, so later loads cannot
     * change which host counts as home.
     */
    private String mHomeHost;
    /**
     * URL of the page now loading or shown, written by loadUrl and onPageStarted; volatile so a
     * read from a thread other than the UI thread sees the latest write.
     */
    private volatile String mPageUrl;
    private WebViewHelper mHelper;

    public BrowserWebView(Context context)
    {
        super(context);

        mContext = context;
        
        init();
    }

    public BrowserWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mContext = context;
        
        init();
    }

    public BrowserWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        mContext = context;
        
        init();
    }

   /**
    * Every constructor calls this after setting mContext, which loadMetadata and getDatabasePath
    * both need. The view starts INVISIBLE and onPageFinished makes it VISIBLE, so nothing shows
    * before a page has finished loading. Form data is neither saved nor kept, and DOM storage and
    * the database use web_browser.db in the app's database directory.
    */
   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void init()
    {
        setVisibility(View.INVISIBLE);
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Must run before any loadUrl, because the request headers read the version fields it
        // fills.
        loadMetadata();
        
        WebSettings settings = getSettings();
        if (settings != null) {
            settings.setJavaScriptEnabled(true);
            settings.setSaveFormData(false);

            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);

            String databasePath = mContext.getDatabasePath("web_browser.db").toString();
            settings.setDatabasePath(databasePath);
        }

        clearFormData();

        WebViewClient webViewClient = new WebViewClient() {

            /**
             * Handles login results, registration JSON, video links and app links
             *
             * @param view the WebView that dispatched this client.
             * @param url  the url that was clicked.
             * @return true if this client consumed the url, false otherwise
             */
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Starts true so each branch that handles the URL itself keeps the WebView from
                // loading it; branches that want a normal load take the value from super, which
                // returns false.
                boolean consumed = true;

                try {
                    // Decoding first lets the prefix, suffix and query checks below match escaped
                    // URLs; an escaped brace, for example, becomes the { that selects the JSON
                    // branch.
                    url = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.i(TAG, "Invalid URL. Unable to decode " + url);
                    consumed = super.shouldOverrideUrlLoading(view, url);
                    return consumed;
                }

                String jsonString = "";
                // Any URL whose decoded form holds a { goes to the JSON branch, so none of the
                // link checks below applies to it.
                int jsonLoc = url.indexOf("{");
                if (jsonLoc == -1) {
                    //check to see if we are logged in
                    int loginSuccess = url.indexOf("login?loginStatus=success");
                    // A login result only counts on a home-host or COOKIE_DOMAIN URL; the cookies
                    // held for that URL and its username query parameter go to setCookies before
                    // the browser closes.
                    if (loginSuccess != -1 && isTrustedUrl(url)) {
                        CookieManager cookieManager = CookieManager.getInstance();
                        String cookieString = cookieManager.getCookie(url);
                        Uri myUri = Uri.parse(url);
                        String userName = myUri.getQueryParameter("username");
                        setCookies(cookieString, userName);
                        mHelper.closeBrowser();
                    } else if (url.startsWith("rtsp://")) {
                        startVideoPlayer(url);
                        view.reload();
                    } else if (url.endsWith(".mp4") || url.endsWith(".3gp") || url.endsWith(".m3u8") ||
                    			url.endsWith(".MP4") || url.endsWith(".3GP") || url.endsWith(".M3U8")) {
                        startVideoPlayer(url);
                        view.reload();
                    } else if (url.startsWith("twitter:")) { 
                    	// With the app installed the link opens in it; otherwise the store page
                    	// for that package is requested, and a device with no store only logs.
                    	if (isTwitterInstalled()) {
	                    	Intent intent = new Intent(Intent.ACTION_VIEW);
	                        intent.setData(Uri.parse(url));
	                        getContext().startActivity(intent);
                    	} else {
                    		Intent intent = new Intent(Intent.ACTION_VIEW);
                    		intent.setData(Uri.parse("market://details?id=com.twitter.android"));
                    		try {
                    			getContext().startActivity(intent);
                    		} catch (ActivityNotFoundException e) {
                    			Log.i(TAG, "No app to open " + intent.getDataString());
                    		}
                    	}
                    	consumed = true;
                    } else if (url.startsWith("market:") || url.startsWith("play:")) {
                    	// Store links open outside the browser, which then closes even when no
                    	// activity could take the intent.
                    	try {
                            view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            Log.i(TAG, "No app to open " + url);
                        }
                    	mHelper.closeBrowser();
                    	return true;
                    } else if (url.startsWith("tel:") || url.startsWith("tel://")) {
                        // Strips every non-digit and dials only when 10 or 11 digits remain:
                        // country code 1 plus a ten-digit number gives 11 and opens, while a
                        // seven-digit number is ignored. The page reloads either way.
                        String phoneNumber = url.replaceAll("[^\\d]","");
                        if (phoneNumber.length() > 9 && phoneNumber.length() < 12) {
                        	Intent intent = new Intent( Intent.ACTION_VIEW );
                			intent.setData( Uri.parse( url ));
                			// NEW_TASK is needed because the activity is started from the
                			// application context rather than an activity.
                			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                        	view.getContext( ).getApplicationContext( ).startActivity( intent );	
                        }
                        view.reload();
                    } else {
                        // Any other URL falls through to the default, so the WebView loads it
                        // itself.
                        consumed = super.shouldOverrideUrlLoading(view, url);
                    }
                } else {
                    // Everything from the first { to the end is taken as JSON, so a decoded URL
                    // ending in ?{...} yields {...}; it is only parsed while the current page
                    // passes isPageTrusted.
                    jsonString = url.substring(jsonLoc);

                    if (!TextUtils.isEmpty(jsonString) && isPageTrusted()) {
                        try {
                            setUserCredentialsFromJson(jsonString);
                            mHelper.closeBrowser();
                        } catch (Exception e) {
                            Log.w("WebApplication", "The json found was not an ESPN registration");
                            consumed = super.shouldOverrideUrlLoading(view, url);
                        }
                    } else {
                        consumed = super.shouldOverrideUrlLoading(view, url);
                    }
                }

                return consumed;
            }
            
            public void onLoadResource(WebView view, String url) {
            		super.onLoadResource(view, url);
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                // Catches redirects and link-driven loads that bypass loadUrl, so isPageTrusted
                // judges the page now loading and not the one before it.
                mPageUrl = url;

                if (mHelper != null) {
                    mHelper.setLoadingAnimationVisibility(true);
                }
                
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                
                // Reveals the view hidden by init once the first page finishes; later pages find
                // it already visible.
                if ((getVisibility() == View.GONE) || (getVisibility() == View.INVISIBLE)) {
                    view.setVisibility(View.VISIBLE);
                }

                if (mHelper != null) {
                    mHelper.setLoadingAnimationVisibility(false);
                }
                
                // Back and forward controls follow the history after every finished page.
                mHelper.setBackEnabled(canGoBack());
                mHelper.setForwardEnabled(canGoForward());
                
                // After each page this sets a viAppId cookie holding VISITOR_ID on COOKIE_DOMAIN
                // and flushes the cookie store. Any exception is dropped, such as the
                // IllegalStateException CookieSyncManager.getInstance throws when createInstance
                // has not been called, so page completion goes on.
                try{
                    CookieManager cookieManager = CookieManager.getInstance();
                    if (cookieManager != null){
                        cookieManager.setCookie(COOKIE_DOMAIN, "viAppId=" + VISITOR_ID);
                    }
                    if (CookieSyncManager.getInstance() != null){
                        CookieSyncManager.getInstance().sync();
                    }
                }
                catch(Exception ex){
                    
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Hides the loading animation, then passes the error on to the helper.
                super.onReceivedError(view, errorCode, description, failingUrl);

                if (mHelper != null) {
                    mHelper.setLoadingAnimationVisibility(false);
                }
                
                mHelper.onReceivedError(view, errorCode, description, failingUrl);
            }
        };

        setWebViewClient(webViewClient);
    }
    
    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * leaves the flag false.
     */
    public boolean isTwitterInstalled() {
    	PackageManager pm = getContext().getPackageManager();
        boolean twitterInstalled = false;
        try {
            pm.getPackageInfo("com.twitter.android", PackageManager.GET_ACTIVITIES);
            twitterInstalled = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            twitterInstalled = false;
        }
        return twitterInstalled;
	}

	/**
	 * A null URL loads about:blank through super and leaves mHomeHost and mPageUrl as they were.
	 * Otherwise the first non-null URL fixes mHomeHost, and each request carries the GMT offset
	 * and version headers. swid and username from the data module are added only when isTrustedUrl
	 * passes, so they are sent only to the home host or COOKIE_DOMAIN hosts.
	 */
	@Override public void loadUrl(String url)
    {
        mUrl = url;
        
        if (url != null) {
            if (mHomeHost == null) {
                mHomeHost = Uri.parse(url).getHost();
            }
            mPageUrl = url;
 		   
            Map<String, String> headers = new HashMap<String, String>();
            if (isTrustedUrl(url)) {
                headers.put("swid", EspnDataModule.getInstance().getSwid(mContext));
                headers.put("username", EspnDataModule.getInstance().getUsername(mContext));
            }
            headers.put("Device-Secondsfromgmt", EspnUtils.getCurrentGMTOffsetInSeconds());
            headers.put("Appbundle-Version", String.valueOf(APP_VERSION_CODE));
            headers.put("Application-Version", APP_VERSION_NAME);
            
            // Headers need the two-argument loadUrl from API 8; older systems load the page
            // without them.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
            	super.loadUrl(url,headers);
            }
            else{
            	super.loadUrl(url);
            }
            
        } else {
            super.loadUrl("about:blank");
        }
 	}

        
        /**
         * Splits the cookie header on ; and each entry on =, keeping only entries with exactly one
         * =. RED=abc; BLUE=def gives red abc and blue def, while a value that itself holds =
         * splits into three parts and is skipped. Keys are trimmed and matched case-sensitively.
         * Any of the four keys not found is passed on as null, and the helper then hears of a
         * successful login.
         */
        public void setCookies(String cookieString, String username)
        {

            
            String[] cookies = cookieString.split(";");
            String blue = null;
            String red = null;
            String swid = null;
            String espnAuth = null;

            for(String cookie : cookies) {
                String[] pair = cookie.split("=");
                if (Array.getLength(pair) == 2) {
                    String key = pair[0].trim();
                    if (key.equals("RED")) {
                        red = pair[1].trim();
                    } else if (key.equals("BLUE")) {
                        blue = pair[1].trim();
                    } else if (key.equals("SWID")) {
                        swid = pair[1].trim();
                    } else if (key.equals("espnAuth")) {
                        espnAuth = pair[1].trim();
                    }
                }
            }

            EspnDataModule.getInstance().setBlueCookie(mContext, blue);
            EspnDataModule.getInstance().setRedCookie(mContext, red);

            EspnDataModule.getInstance().setSwid(mContext, swid);
            EspnDataModule.getInstance().setUsername(mContext, username);
            EspnDataModule.getInstance().setEspnAuth(mContext, espnAuth);
            mHelper.onLoginStatusChanged(true);
        }

        public void setHelper(WebViewHelper helper)
        {
            mHelper = helper;
        }
        
        /**
         * Maps the JSON onto RegisterResponse through the data module; parse errors are printed
         * and reported to the helper as a failed login.
         */
        public void setUserCredentialsFromJson(String jsonString)
        {

            RegisterResponse response = new RegisterResponse();
            try {
                response = (RegisterResponse) EspnDataModule.getInstance().jsonStringToObject(mContext,
                                                                                              jsonString,
                                                                                              RegisterResponse.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
                mHelper.onLoginStatusChanged(false);
            } catch (JsonMappingException e) {
                e.printStackTrace();
                mHelper.onLoginStatusChanged(false);
            } catch (IOException e) {
                e.printStackTrace();
                mHelper.onLoginStatusChanged(false);
            }
            
            //fall back to the lower-case cookie fields when the upper-case ones are missing
            if (response.params.BLUE == null) {
                EspnDataModule.getInstance().setBlueCookie(mContext, response.params.blue);
                EspnDataModule.getInstance().setRedCookie(mContext, response.params.red);
            } else {
                EspnDataModule.getInstance().setBlueCookie(mContext, response.params.BLUE);
                EspnDataModule.getInstance().setRedCookie(mContext, response.params.RED);
            }

            // Unlike setCookies, this path stores no espnAuth value.
            EspnDataModule.getInstance().setSwid(mContext, response.params.swid);
            EspnDataModule.getInstance().setUsername(mContext, response.params.username);
            mHelper.onLoginStatusChanged(true);
            
        }
	
	/**
	 * Saves the current URL for resume. When the helper asks for it, about:blank is loaded through
	 * super, so the blank page neither gets headers nor touches mHomeHost.
	 */
	public void pause()	{
		mUrl = super.getUrl();
        
        if (mHelper.useAboutBlankOnPause()) {
        	super.loadUrl("about:blank");
        }
	}
	
	/**
	 * If pause left about:blank showing and history exists, going back restores the saved page
	 * from history. Otherwise the saved URL is loaded again through loadUrl, headers included.
	 * With nothing saved, the browser is closed.
	 */
	public void resume() {
		String url = mUrl;
		
		if (!TextUtils.isEmpty(super.getUrl()) && super.getUrl().equals("about:blank") && canGoBack()) {
			goBack();
			return;
		} else if (!TextUtils.isEmpty(url)) {
			loadUrl(url);
		} else {
			mHelper.closeBrowser();
		}
	}

    /**
     * Whether the url is on the app's own hosts: the host of the first page loaded (the page the
     * browser was opened on) or one in the domain of the app's cookies
     */
    public boolean isTrustedUrl(String url)
    {
        // A null URL or one without a host never matches. Before the first loadUrl, mHomeHost is
        // null, so only the COOKIE_DOMAIN suffix test can pass.
        String host = url != null ? Uri.parse(url).getHost() : null;
        return host != null && (host.equals(mHomeHost) || host.endsWith(COOKIE_DOMAIN));
    }

    /**
     * Whether the page now shown is on the app's own hosts; safe to call from the page's script calls
     */
    public boolean isPageTrusted()
    {
        return isTrustedUrl(mPageUrl);
    }

    /**
     * Without a TelephonyManager the device id is empty and the carrier reads wifi; names are
     * lowercased with the current configuration locale. If the package lookup or label read
     * throws, the error is printed and the version fields not yet assigned keep their earlier
     * values (0 or null on first use). VISITOR_ID is still read from ANDROID_ID.
     */
    private void loadMetadata()
    {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {
            DEVICE_ID = telephonyManager.getDeviceId();
            CARRIER_NAME = telephonyManager.getNetworkOperatorName().toLowerCase(getResources().getConfiguration().locale);
        } else {
            DEVICE_ID = "";
            CARRIER_NAME = "wifi";
        }

        DEVICE_LOCALE = Locale.getDefault().toString();
        DEVICE_LANGUAGE = Locale.getDefault().getLanguage();
        OS_VERSION = Build.VERSION.RELEASE.toLowerCase(getResources().getConfiguration().locale);
        DEVICE_NAME = Build.DEVICE.toLowerCase(getResources().getConfiguration().locale);

        PackageManager manager = mContext.getPackageManager();

        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            APP_VERSION_NAME = info.versionName;
            APP_VERSION_CODE = info.versionCode;
            APP_DISPLAY_NAME = getResources().getString(info.applicationInfo.labelRes);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        VISITOR_ID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

    }

    private void startVideoPlayer(String url)
    {
        // Both video branches of the client route through here to the helper.
        mHelper.startVideo(url);

        return;
    }
}
