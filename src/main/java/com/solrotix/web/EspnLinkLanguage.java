/*
 * Declares the methods a page's script can call through a JavascriptInterface bridge and leaves
 * most of them to subclasses. The two short forms forward with null for the missing argument.
 * loadExternalURL hands links to the utility class only when isPageTrusted passes, which accepts
 * every page unless a subclass overrides it.
 */
package com.solrotix.web;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.solrotix.utilities.EspnUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;

/**
 * Abstract class used to handle custom JavaScript calls from a web view
 */
public abstract class EspnLinkLanguage {

    /**
     * Public names for use outside this class; none is read here.
     */
    public static final String LINK_OBJECT = "linklanguage";
    public final static String LOAD_CLUBHOUSE = "loadClubhouseWithUID";
    public final static String LOAD_EXTERNAL_URL = "loadExternalURL";

    /**
     * Private, so a subclass must keep its own reference to the context.
     */
    private Context mContext;
    private final static String TAG = "LINK_LANGUAGE";
    
    public EspnLinkLanguage(Context context) {
        mContext = context;
    }

    @JavascriptInterface
    public abstract void loadMinibrowserWithURLAndAd(String url, String addKey);

    @JavascriptInterface
    public abstract void playVideoWithOmniture(String videoURL, String thumbnailURL, String videoID, String omnitureOBJ);

    @JavascriptInterface
    public abstract void openSignIn();

    @JavascriptInterface
    public abstract void fetchFavorites(String webCallBack);

    @JavascriptInterface
    public abstract void sendJSONMessage(String jsonMessageString) throws JsonParseException, JsonMappingException, IOException;
    
    @JavascriptInterface
    public abstract void loadSettingsView();

    @JavascriptInterface
    public void playVideo(String videoURL, String thumbnailURL, String videoID) {
        // Forwards with null as the fourth argument.
        playVideoWithOmniture(videoURL, thumbnailURL, videoID, null);
    }

    @JavascriptInterface
    public void loadMinibrowserWithURL(String url) {
        loadMinibrowserWithURLAndAd(url, null);
    }
    
    @JavascriptInterface
    public void loadExternalURL(String launchURL, String fallbackURL) {
        if (!isPageTrusted()) {
            return;
        }
    	// Reached only when isPageTrusted passed; the utility class gets both the launch and the
    	// fallback URL.
    	EspnUtils.handleExternalLink(mContext, launchURL, fallbackURL);
    }

    /**
     * Whether the page now shown may reach the app through this bridge: any page, unless the
     * browser that shows it says otherwise
     */
    protected boolean isPageTrusted() {
        return true;
    }
}
