/*
 * Stand-in for Localytics' LocalyticsSession, an analytics service served by no registry here: a
 * plain stand-in that sends nothing and keeps what it is told until an upload hands it on.
 */
package com.localytics.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalyticsSession {

    private final String mKey;
    private boolean mOpen;
    private final List<String> mPending = new ArrayList<String>();
    private final List<String> mUploaded = new ArrayList<String>();

    public LocalyticsSession(Context context, String key) {
        mKey = key;
    }

    public void open() {
        mOpen = true;
    }

    public void close() {
        mOpen = false;
    }

    /**
     * Moves the pending tags to a list, where the library sends them to Localytics.
     */
    public void upload() {
        mUploaded.addAll(mPending);
        mPending.clear();
    }

    public void tagScreen(String screen) {
        mPending.add("screen " + screen);
    }

    public void tagEvent(String event, Map<String, String> attributes, List<String> customDimensions, long customerValueIncrease) {
        mPending.add("event " + event + " " + attributes + " " + customDimensions + " " + customerValueIncrease);
    }
}
