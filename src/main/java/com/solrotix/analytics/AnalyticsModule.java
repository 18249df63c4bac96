package com.solrotix.analytics;

import android.content.Context;

import java.util.Map;

/**
 * this is the common interface to give us a standard way of adding and removing analytics providers
 * the specific implementing classes will take care of the provider specific logic
 */
interface AnalyticsModule {

    /**
     * Called from the single analytics worker thread, never directly on the caller's thread.
     */
    void onResume(Context context);

    void onPause(Context context);

    void trackPage(Context context, String pageName, Map<String, String> extras);

    /**
     * customerValueIncrease is only forwarded to Localytics; the Omniture module ignores it.
     */
    void trackEvent(Context context, String eventName, Map<String, String> extras, int customerValueIncrease);

    /**
     * Only Localytics does anything here; the Omniture module's upload is a no-op.
     */
    void upload();
}
