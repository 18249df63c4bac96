/*
 * Drives the Adobe measurement shared instance: setData configures the report suite, visitor and a
 * table of persistent context values, and the lifecycle and tracking calls forward to that
 * instance. Every library call is synchronized on the shared instance. Extras become per-call
 * context data, with null values and any pageName key removed.
 */
package com.solrotix.analytics;

import android.content.Context;

import com.adobe.adms.measurement.ADMS_Measurement;

import java.util.Hashtable;
import java.util.Map;

/**
 * analytics module using Adobe Measurement
 * the id is the Report Suite ID. Data is parsed and stored in the context Hash Table
 */
class OmnitureAnalyticsModule implements AnalyticsModule, AnalyticsInitializationDataConsumer {
    private final ADMS_Measurement mADMSInstance;

    public OmnitureAnalyticsModule(Context context) {
        Context applicationContext = context.getApplicationContext();
        // The application context is used so the shared instance does not hold on to the caller's
        // context.
        mADMSInstance = ADMS_Measurement.sharedInstance(applicationContext);
    }

    public void setData(Context context, AnalyticsInitializationDataProvider dataProvider) {
        synchronized (mADMSInstance) {

            // A fresh table is built on each call and replaces the whole persistent context, so
            // keys set for a logged-in user, such as SWID, are gone after a logged-out update.
            Hashtable<String, Object> persistentContextData = new Hashtable<String, Object>();

            persistentContextData.put("Registration Status", dataProvider.isLoggedIn() ? "Logged In" : "Logged Out");

            if (dataProvider.isLoggedIn()) {
                // String.valueOf turns a null login type or SWID into the text "null" rather than
                // leaving the key out, since a Hashtable cannot hold null values.
                persistentContextData.put("Registration Type", String.valueOf(dataProvider.getLoginType()));
                persistentContextData.put("SWID", String.valueOf(dataProvider.getSwid()));
                // Produces "insider:yes" or "insider:no"; logged-out users get "insider:unknown".
                persistentContextData.put("Insider Status", String.format("insider:%s", dataProvider.isPremiumUser() ? "yes" : "no"));
            } else {
                persistentContextData.put("Registration Type", "Trial");
                persistentContextData.put("Insider Status", "insider:unknown");
            }

            persistentContextData.put("Language Code", String.valueOf(AnalyticsUtils.getCurrentLanguage()));
            persistentContextData.put("Orientation", String.valueOf(AnalyticsUtils.getCurrentOrientation(context)));
            persistentContextData.put("AppNamePlatform", String.valueOf(AnalyticsUtils.getCurrentPlatform(context)));
            persistentContextData.put("AppName", String.valueOf(dataProvider.getOmnitureChannel()));
            persistentContextData.put("User Agent", String.valueOf(AnalyticsUtils.getUserAgentString(context)));
            persistentContextData.put("Feed Variable", String.valueOf(dataProvider.getOmnitureAppName()));
            persistentContextData.put("Carrier Name", String.valueOf(AnalyticsUtils.getCarrierName(context)));

            // The library is configured after the table is built, so all of it is applied under
            // the same lock.
            mADMSInstance.configureMeasurement(dataProvider.getOmnitureRSID(), dataProvider.getOmnitureTrackingServer());
            mADMSInstance.setVisitorID(String.valueOf(dataProvider.getVisitorId()));
            mADMSInstance.setPersistentContextData(persistentContextData);
            mADMSInstance.setLifecycleSessionTimeout(15);
            mADMSInstance.setDebugLogging(dataProvider.isLoggingEnabled());
        }
    }

    public void onResume(Context context) {
        synchronized (mADMSInstance) {
            mADMSInstance.startActivity(context);
        }
    }

    public void onPause(Context context) {
        synchronized (mADMSInstance) {
            mADMSInstance.stopActivity();
        }
    }

    public void trackPage(Context context, String pageName, Map<String, String> extras) {
        if (extras != null && !extras.isEmpty()) {
            Hashtable<String, Object> contextData = new Hashtable<String, Object>();

            for (Map.Entry<String, String> element : extras.entrySet()) {
                // A "pageName" key in any letter case is dropped, so extras cannot override the
                // page name passed in; a null key would throw here. A null value, which the
                // table cannot hold, is left out.
                if (element.getValue() != null && !element.getKey().equalsIgnoreCase("pageName")) {
                    contextData.put(element.getKey(), element.getValue());
                }
            }

            synchronized (mADMSInstance) {
                // The context-data path passes the page name through String.valueOf, so a null
                // name is sent as "null".
                mADMSInstance.trackAppState(String.valueOf(pageName), contextData);
            }

        } else {
            synchronized (mADMSInstance) {
                mADMSInstance.trackAppState(pageName);
            }
        }
    }

    public void trackEvent(Context context, String eventName, Map<String, String> extras, int customerValueIncrease) {
        if (extras != null && !extras.isEmpty()) {
            Hashtable<String, Object> contextData = new Hashtable<String, Object>();

            for (Map.Entry<String, String> element : extras.entrySet()) {
                // Same filtering as trackPage: null values are left out and any pageName key is
                // dropped, ignoring letter case.
                if (element.getValue() != null && !element.getKey().equalsIgnoreCase("pageName")) {
                    contextData.put(element.getKey(), element.getValue());
                }
            }

            // Put after the loop, so this overrides any "event" key in the extras; a null event
            // name throws here, since Hashtable rejects null values.
            contextData.put("event", eventName);

            synchronized (mADMSInstance) {
                mADMSInstance.trackEvents(String.valueOf(eventName), contextData);
            }

        } else {
            synchronized (mADMSInstance) {
                mADMSInstance.trackEvents(eventName);
            }
        }
    }

    @Override
    public void upload() {
    }
}
