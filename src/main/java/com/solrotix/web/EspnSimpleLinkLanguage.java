/*
 * A concrete bridge that passes each script call to the listener, except video playback, which it
 * starts itself with a new video player. Every overridden method first checks the inherited
 * isPageTrusted and returns silently when the check fails. This class does not override that
 * check, so only a subclass can narrow it. sendJSONMessage parses a command object and forwards
 * its params re-serialized as a JSON string.
 */
package com.solrotix.web;

import android.content.Context;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.solrotix.data.EspnDataModule;
import com.solrotix.video.EspnVideoPlayer;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;

public class EspnSimpleLinkLanguage extends EspnLinkLanguage {

    private EspnLinkLanguageListener mLinkListener;
    /**
     * Kept here because the base class's context field is private.
     */
    private Context mContext;
    private static final String UPDATE_EVENT = "updateEvent";

    public EspnSimpleLinkLanguage(Context context, EspnLinkLanguageListener listener) {
        super(context);
        mContext = context;
        mLinkListener = listener;
    }

    @Override
    @JavascriptInterface
    public void fetchFavorites(String webCallBack) {
        if (!isPageTrusted()) {
            return;
        }
        mLinkListener.fetchFavorites(webCallBack);
    }

    @Override
    @JavascriptInterface
    public void loadMinibrowserWithURLAndAd(String url, String adkey) {
        if (!isPageTrusted()) {
            return;
        }
        mLinkListener.loadMiniBrowswerWithURLAndAd(url, adkey);
    }

    @Override
    @JavascriptInterface
    public void loadSettingsView() {
        if (!isPageTrusted()) {
            return;
        }
        mLinkListener.openSettings();
    }

    @Override
    @JavascriptInterface
    public void openSignIn() {
        if (!isPageTrusted()) {
            return;
        }
        mLinkListener.openSignIn();
    }

    @Override
    @JavascriptInterface
    public void playVideoWithOmniture(String videoURL, String thumbnailURL, String videoID, String omnitureOBJ) {
        if (!isPageTrusted()) {
            return;
        }
        // Only videoURL is used; the thumbnail, id and fourth arguments are ignored.
        EspnVideoPlayer.newPlayer(mContext).setContentUri(Uri.parse(videoURL)).play();
    }

    @Override
    @JavascriptInterface
    public void sendJSONMessage(String jsonMessageString) throws JsonGenerationException, JsonMappingException, IOException {
        if (!isPageTrusted()) {
            return;
        }
        // A parse error propagates out of this method as one of the declared exceptions.
        LinkLanguageMessage response = (LinkLanguageMessage) EspnDataModule.getInstance().jsonStringToObject(mContext, jsonMessageString, LinkLanguageMessage.class);
        
        // commandName is compared without regard to case, so updateEvent and UPDATEEVENT both
        // reach updateEvent. Every other command goes to JSONMessage with an empty success
        // argument.
        if (response.commandName.equalsIgnoreCase(UPDATE_EVENT)) {
            mLinkListener.updateEvent(EspnDataModule.getInstance().objectToJsonString(mContext, response.params));
        } else {
            mLinkListener.JSONMessage(response.commandName, EspnDataModule.getInstance().objectToJsonString(mContext, response.params), "");
        }
        
    }


    /**
     * Callbacks for the bridge; the listener given to the constructor receives every forwarded
     * call.
     */
    public interface EspnLinkLanguageListener {
        public void fetchFavorites(String webCallBack);
        public void openSettings();
        public void openSignIn();
        public void loadMiniBrowswerWithURLAndAd(String url, String adKey);
        public void JSONMessage(String action, String params, String success);
        public void updateEvent(String displayedFavorites);
    }
}
