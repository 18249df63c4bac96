package com.solrotix.analytics;

import android.content.Context;

/**
 * extends to enable data provider to pass in initial setup values to the object on creation
 */
interface AnalyticsInitializationDataConsumer {
    /**
     * Called with the provider on creation and again on every provider update, so implementations
     * must tolerate repeated calls.
     */
    void setData(Context context, AnalyticsInitializationDataProvider provider);
}
