/*
 * Fans each call out to an Omniture module and then a Localytics module, in that order. If the
 * Omniture call throws, the Localytics call for that step does not run.
 */
package com.solrotix.analytics;

import android.content.Context;

import java.util.Map;

/**
 * analytic modules that is tracking using Adobe Measurement and Localytics
 *
 */
class OmnitureLocalyticsAnalyticsModule implements AnalyticsModule {
    private final OmnitureAnalyticsModule mOmniture;
    private final LocalyticsAnalyticsModule mLocalytics;

    /**
     * Both modules are required, so the forwarding methods need no null checks.
     */
    public OmnitureLocalyticsAnalyticsModule(OmnitureAnalyticsModule omniture, LocalyticsAnalyticsModule localytics) {
        if (omniture == null) {
            throw new NullPointerException("omniture instance must not be null");
        }
        mOmniture = omniture;

        if (localytics == null) {
            throw new NullPointerException("localytics instance must not be null");
        }
        mLocalytics = localytics;
    }

    public void onResume(Context context) {
        mOmniture.onResume(context);
        mLocalytics.onResume(context);
    }

    public void onPause(Context context) {
        mOmniture.onPause(context);
        mLocalytics.onPause(context);
    }

    public void trackPage(Context context, String pageName, Map<String, String> extras) {
        mOmniture.trackPage(context, pageName, extras);
        mLocalytics.trackPage(context, pageName, extras);
    }

    public void trackEvent(Context context, String eventName, Map<String, String> extras, int customerValueIncrease) {
        mOmniture.trackEvent(context, eventName, extras, customerValueIncrease);
        mLocalytics.trackEvent(context, eventName, extras, customerValueIncrease);
    }

    @Override
    public void upload() {
        // Only Localytics receives upload, so Omniture is not involved in it.
        mLocalytics.upload();
    }
}
