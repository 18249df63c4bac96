/*
 * Sends screens and events to a Localytics session and attaches a fixed list of custom dimensions
 * to every event. setData stores the key, creates the session and rebuilds the dimensions from the
 * provider. The lifecycle and tracking calls then reuse that one session.
 */
package com.solrotix.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.localytics.android.LocalyticsSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class LocalyticsAnalyticsModule implements AnalyticsModule, AnalyticsInitializationDataConsumer {
    private String mLocalyticsKey;
    private LocalyticsSession mSession;
    /**
     * Static, so every instance shares one lock around session calls and the dimension list.
     */
    private static final Object LOCK = new Object();

    /**
     * Positions matter, since the list goes to tagEvent in this order: day of week, login type,
     * favorites, alert preferences, subscription status.
     */
    private final List<String> mCustomDimensions = new ArrayList<String>();

    public LocalyticsAnalyticsModule(Context context) {
    }

    public void setData(Context context, AnalyticsInitializationDataProvider dataProvider) {
        mLocalyticsKey = dataProvider.getLocalyticsKey();
        // Creates the session with the key just read; once a session exists, later keys do not
        // replace it.
        getSession(context);

        synchronized (LOCK) {
            mCustomDimensions.clear();

            // The day is captured when setData runs, not each time an event is sent.
            mCustomDimensions.add(String.valueOf(AnalyticsUtils.getCurrentDayOfWeek()));

            String loginType = dataProvider.getLoginType();

            // An empty or null login type becomes "Logged Out".
            if (!TextUtils.isEmpty(loginType)) {
                mCustomDimensions.add(loginType);
            } else {
                mCustomDimensions.add("Logged Out");
            }

            mCustomDimensions.add(dataProvider.hasFavorites() ? "Yes" : "No");
            mCustomDimensions.add(dataProvider.hasAlertPrefs() ? "Yes" : "No");

            String isPremiumUser;

            // Logged in and premium gives "Insider", logged in but not premium gives "Free", and
            // logged out gives "Trial".
            if (dataProvider.isLoggedIn()) {
                if (dataProvider.isPremiumUser()) {
                    isPremiumUser = "Insider";
                } else {
                    isPremiumUser = "Free";
                }
            } else {
                isPremiumUser = "Trial";
            }

            mCustomDimensions.add(isPremiumUser);
        }
    }

    @Override
    public void onResume(Context context) {
        LocalyticsSession localyticsSession = getSession(context);

        synchronized (LOCK) {
            localyticsSession.open();
        }
    }

    private LocalyticsSession getSession(Context context) {
        if (mSession == null) {
            mSession = new LocalyticsSession(context, mLocalyticsKey);
        }

        return mSession;
    }

    @Override
    public void onPause(Context context) {
        LocalyticsSession localyticsSession = getSession(context);

        synchronized (LOCK) {
            // The session is closed before uploading, so the upload includes the session that just
            // ended.
            localyticsSession.close();
            localyticsSession.upload();
        }
    }

    @Override
    public void trackPage(Context context, String pageName, Map<String, String> extras) {
        LocalyticsSession localyticsSession = getSession(context);

        synchronized (LOCK) {
            localyticsSession.tagScreen(pageName);
        }
    }

    @Override
    public void trackEvent(Context context, String eventName, Map<String, String> extras, int customerValueIncrease) {
        LocalyticsSession localyticsSession = getSession(context);

        synchronized (LOCK) {
            // The shared dimension list is read under the same lock that setData holds while
            // rebuilding it.
            localyticsSession.tagEvent(eventName, extras, mCustomDimensions, customerValueIncrease);
        }
    }

    @Override
    public void upload() {
        // Unlike the other methods, this does not create a session, so upload does nothing before
        // one exists.
        LocalyticsSession localyticsSession = mSession;

        synchronized (LOCK) {
            if (localyticsSession != null) {
                localyticsSession.upload();
            }
        }
    }
}
