/*
 * Supplies the values an analytics library asks for at startup: the signed-in user id, the login
 * type, a device visitor id and the tracking channel, suite, server and app name, all read from
 * the application class. Several answers are fixed constants: false for alert prefs, favorites,
 * premium and logging, and null for the Localytics key. One instance is shared process-wide.
 */
package com.zenvevex.espnfantasylm.util;

import android.content.Context;

import com.solrotix.analytics.AnalyticsInitializationDataProvider;
import com.facebook.Session;
import com.zenvevex.espnfantasylm.ESPNFantasyLMApplication;

public class AnalyticsDataProvider implements AnalyticsInitializationDataProvider {

    private static final String ANONYMOUS = "Anonymous";
    private static final String FACEBOOK = "Facebook";
    private static final String ESPN_SIGN_IN = "ESPN";
    private Context mContext;
    private static AnalyticsDataProvider sInstance;

    private AnalyticsDataProvider(Context context) {
        mContext = context;
    }

    /**
     * Double-checked creation: only the first caller's context is kept, and later calls return
     * that instance whatever context they pass.
     */
    public static AnalyticsDataProvider getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AnalyticsDataProvider.class) {
                if (sInstance == null) {
                    sInstance = new AnalyticsDataProvider(context);
                }
            }
        }
        return sInstance;
    }

    public String getSwid() {
        return ESPNFantasyLMApplication.getSwid(mContext);
    }

    /**
     * Being logged in means the application returns a SWID for the stored context; a null SWID
     * counts as logged out.
     */
    public boolean isLoggedIn() {
        return ESPNFantasyLMApplication.getSwid(mContext) != null;
    }

    public boolean hasAlertPrefs() {
        return false;
    }

    /**
     * A SWID plus an active Facebook session gives "Facebook", a SWID alone gives "ESPN", and no
     * SWID gives "Anonymous" even when a Facebook session is active.
     */
    public String getLoginType() {
        Session activeSession = Session.getActiveSession();
        boolean fbLoggedIn = (activeSession != null);
        final boolean espnLoggedIn = isLoggedIn();
        final String loginType;

        if (espnLoggedIn && fbLoggedIn) {
            loginType = FACEBOOK;
        } else if (espnLoggedIn && !fbLoggedIn) {
            loginType = ESPN_SIGN_IN;
        } else {
            loginType = ANONYMOUS;
        }
        return loginType;
    }

    public boolean hasFavorites() {
        return false;
    }

    public boolean isPremiumUser() {
        return false;
    }

    public String getVisitorId() {
        return ESPNFantasyLMApplication.DEVICE_ID;
    }

    public boolean isLoggingEnabled() {
        return false;
    }

    public String getOmnitureChannel() {
        return ESPNFantasyLMApplication.TRACKING_CHANNEL;
    }

    public String getOmnitureRSID() {
        return ESPNFantasyLMApplication.TRACKING_RS;
    }

    public String getOmnitureTrackingServer() {
        return ESPNFantasyLMApplication.TRACKING_SERVER;
    }

    public String getOmnitureAppName() {
        return ESPNFantasyLMApplication.TRACKING_APP_NAME;
    }

    public String getLocalyticsKey() {
        return null;
    }
}
