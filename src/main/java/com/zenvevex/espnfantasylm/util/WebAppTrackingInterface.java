/*
 * Passes tracking events from web pages to FantasyTracking: JavaScript calls track with a JSON
 * string, whose params object is sent with the stored context.
 */
package com.zenvevex.espnfantasylm.util;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAppTrackingInterface {
    private static String TAG = "WebAppTrackingInterface";
    Context mContext;

    public WebAppTrackingInterface(Context c) {
        mContext = c;
    }

    @JavascriptInterface
    public void track(String message) {
        Log.d(TAG, "received message: " + message);
        // Invalid JSON or a missing params object is ignored, dropping the event.
        try {
            org.json.JSONObject request = new JSONObject(message);
            JSONObject jObj = request.getJSONObject("params");
            FantasyTracking.track(mContext, jObj);
        } catch (JSONException e) { }
    }
}
