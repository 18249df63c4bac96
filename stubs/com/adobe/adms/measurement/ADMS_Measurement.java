/*
 * Stand-in for Adobe's ADMS_Measurement (Omniture), an analytics service served by no registry
 * here: a plain stand-in that sends nothing and keeps what it is told.
 */
package com.adobe.adms.measurement;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ADMS_Measurement {

    private static ADMS_Measurement sInstance;

    private String mReportSuiteId;
    private String mTrackingServer;
    private String mVisitorId;
    private Hashtable<String, Object> mPersistentContextData;
    private int mLifecycleSessionTimeout;
    private boolean mDebugLogging;
    private boolean mActive;
    private final List<Hashtable<String, Object>> mAppStates = new ArrayList<Hashtable<String, Object>>();
    private final List<Hashtable<String, Object>> mEvents = new ArrayList<Hashtable<String, Object>>();

    /**
     * The context is ignored, and the one instance stays in the static field, so a test sees what
     * earlier code in the same process tracked.
     */
    public static synchronized ADMS_Measurement sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ADMS_Measurement();
        }
        return sInstance;
    }

    public synchronized void configureMeasurement(String reportSuiteId, String trackingServer) {
        mReportSuiteId = reportSuiteId;
        mTrackingServer = trackingServer;
    }

    public synchronized void setVisitorID(String visitorId) {
        mVisitorId = visitorId;
    }

    public synchronized void setPersistentContextData(Hashtable<String, Object> contextData) {
        mPersistentContextData = contextData;
    }

    public synchronized void setLifecycleSessionTimeout(int seconds) {
        mLifecycleSessionTimeout = seconds;
    }

    public synchronized void setDebugLogging(boolean debugLogging) {
        mDebugLogging = debugLogging;
    }

    /**
     * Only sets a flag that nothing reads, so no lifecycle hit such as a launch or session start
     * is kept, unlike the real library's lifecycle measurement.
     */
    public synchronized void startActivity(Context context) {
        mActive = true;
    }

    public synchronized void stopActivity() {
        mActive = false;
    }

    public void trackAppState(String state) {
        trackAppState(state, new Hashtable<String, Object>());
    }

    /**
     * Keeps the state with its context data under "pageName".
     */
    public synchronized void trackAppState(String state, Hashtable<String, Object> contextData) {
        mAppStates.add(hit(contextData, "pageName", state));
    }

    public void trackEvents(String events) {
        trackEvents(events, new Hashtable<String, Object>());
    }

    /**
     * Keeps the events with their context data under "events".
     */
    public synchronized void trackEvents(String events, Hashtable<String, Object> contextData) {
        mEvents.add(hit(contextData, "events", events));
    }

    private static Hashtable<String, Object> hit(Hashtable<String, Object> contextData, String key, String value) {
        Hashtable<String, Object> hit = new Hashtable<String, Object>(contextData);
        hit.put(key, value);
        return hit;
    }

    /**
     * The app states tracked so far, oldest first.
     */
    public synchronized List<Hashtable<String, Object>> getTrackedAppStates() {
        return new ArrayList<Hashtable<String, Object>>(mAppStates);
    }
}
