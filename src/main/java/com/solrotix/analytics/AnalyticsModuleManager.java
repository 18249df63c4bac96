/*
 * Keeps one shared manager that creates each tracking module lazily, the first time a tracking
 * type asks for it, and hands it the data provider stored at that moment. Setting a new provider
 * later stores it and pushes it into whichever modules already exist. The combined module wraps
 * the same Omniture and Localytics instances that the single types return, so all three types
 * share one state per library.
 */
package com.solrotix.analytics;

import android.content.Context;

/**
 * singleton class to manage the various trackers
 */
class AnalyticsModuleManager {
    /**
     * Null until the OMNITURE or OMNITURE_LOCALYTICS type is first requested.
     */
    private OmnitureAnalyticsModule mOmniture;
    private LocalyticsAnalyticsModule mLocalytics;
    private AnalyticsModule mBoth;
    private AnalyticsInitializationDataProvider mProvider;

    /**
     * Set once by getInstance, using double-checked locking on the class object.
     */
    private static AnalyticsModuleManager sInstance;

    private AnalyticsModuleManager() {
    }

    public static AnalyticsModuleManager getInstance() {
        if (sInstance == null) {
            synchronized (AnalyticsModuleManager.class) {
                if (sInstance == null) {
                    sInstance = new AnalyticsModuleManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * A null provider only clears the stored one and leaves existing modules configured as they
     * were.
     */
    public void setDataProvider(Context context, AnalyticsInitializationDataProvider provider) {
        if (provider != null) {
            mProvider = provider;
            if (mOmniture != null) {
                mOmniture.setData(context, provider);
            }

            if (mLocalytics != null) {
                mLocalytics.setData(context, provider);
            }

        } else {
            mProvider = null;
        }
    }

    /**
     * A new module is set up from the provider stored at creation time, so a provider set
     * beforehand reaches it on first use.
     */
    private OmnitureAnalyticsModule getOmnitureModule(Context context) {
        if (mOmniture == null) {
            mOmniture = new OmnitureAnalyticsModule(context);
            mOmniture.setData(context, mProvider);
        }

        return mOmniture;
    }

    private LocalyticsAnalyticsModule getLocalyticsModule(Context context) {
        if (mLocalytics == null) {
            mLocalytics = new LocalyticsAnalyticsModule(context);
            mLocalytics.setData(context, mProvider);
        }

        return mLocalytics;
    }

    /**
     * Building the wrapper forces both single modules into existence, so a later OMNITURE or
     * LOCALYTICS request gets the same objects.
     */
    private AnalyticsModule getBothModules(Context context) {
        if (mBoth == null) {
            mBoth = new OmnitureLocalyticsAnalyticsModule(getOmnitureModule(context), getLocalyticsModule(context));
        }

        return mBoth;
    }

    /**
     * retrieve the module based on tracking type
     */
    public synchronized AnalyticsModule getModuleByType(Context context, EspnAnalyticsTrackingType type) {
        // All three enum constants are covered, so the null start value is only returned if new
        // constants are added; a null type throws NullPointerException at the switch.
        AnalyticsModule target = null;

        switch (type) {
            case OMNITURE:
                target = getOmnitureModule(context);
                break;
            case LOCALYTICS:
                target = getLocalyticsModule(context);
                break;
            case OMNITURE_LOCALYTICS:
                target = getBothModules(context);
                break;
        }

        return target;
    }
}
