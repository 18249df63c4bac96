/*
 * Sends page views and events to the analytics library with Omniture as the tracking type. JSON
 * tracking contexts are first flattened into string maps. Launch and game views build their maps
 * from fixed keys, and the pause and resume hooks forward lifecycle calls.
 */
package com.zenvevex.espnfantasylm.util;

import android.content.Context;
import android.util.Log;

import com.solrotix.analytics.EspnAnalytics;
import com.solrotix.analytics.EspnAnalyticsTrackingType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FantasyTracking {

	public final static String TAG = "FantasyTracking";
	
	public static void track(Context context, JSONObject trackingContexts) {

		Map<String, String> contexts = new HashMap<String, String>();
		
		// Each value is read as a trimmed string; a key whose getString throws JSONException is
		// dropped and the rest are still sent. A null object sends an empty map.
		if (trackingContexts != null) {
			Iterator<String> keyIterator = trackingContexts.keys();
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				try {
					String value = trackingContexts.getString(key).trim();
					contexts.put(key, value);
				} catch (JSONException e) {}
			}
		}
		
		// The page name comes from the "pageName" context and is null when that key is absent.
		String screenName = contexts.get("pageName");
		
		EspnAnalytics.trackPage(context, screenName, contexts, EspnAnalyticsTrackingType.OMNITURE);
	}
	
	public static void trackChiclet(Context context, String gameplayId, String team, String screenName) {
		Map<String, String> contexts = new HashMap<String, String>();
		contexts.put("Section", "Game");
		contexts.put("pageName", "MLB - Game");
		
		
		// Joins the two ids with a plus, so gameplay "401" and team "NYY" give "401+NYY".
		contexts.put("GameIdentifier", gameplayId + "+" + team);
		contexts.put("ContentType", screenName);
		
		String omnitureCompatibleScreenName = contexts.get("pageName");
		EspnAnalytics.trackPage(context, omnitureCompatibleScreenName, contexts, EspnAnalyticsTrackingType.OMNITURE);		
	}

	public static void trackOnPause(Context context) {
		EspnAnalytics.onPause(context, EspnAnalyticsTrackingType.OMNITURE);
		Log.d(TAG, "pause");
	}

	public static void trackOnResume(Context context) {
		EspnAnalytics.onResume(context, EspnAnalyticsTrackingType.OMNITURE);
		Log.d(TAG, "resume");		
	}

	public static void trackLaunch(Context context, boolean isPushNotification) {
		Map<String, String> contexts = new HashMap<String, String>();
		String eventName = "";
		
		contexts.put("Section", "Top");
		contexts.put("pageName", "Frontpage");
		
		if (isPushNotification) {
			contexts.put("Action", "Push Notification Launch");
			contexts.put("Method", "Push Notification");
			contexts.put("Type", "News");
		} else {
			contexts.put("Action", "App Launch");
			contexts.put("Method", "Direct");
		}
		
		// The event name reuses the Action value, so a normal launch sends "App Launch" and a push
		// launch sends "Push Notification Launch" with the extra Type of News.
		eventName = contexts.get("Action");
		
		trackEvent(context, eventName, contexts);
	}
	
	public static void trackEvent(Context context, String eventName, JSONObject trackingContexts) {
		
		Map<String, String> contexts = new HashMap<String, String>();
		
		if (trackingContexts != null) {
			// Same flattening as track; the resulting map is then passed to the Map overload.
			Iterator<String> keyIterator = trackingContexts.keys();
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				try {
					String value = trackingContexts.getString(key).trim();
					contexts.put(key, value);
				} catch (JSONException e) {}
			}
		}
		
		trackEvent(context, eventName, contexts);
	}
	
	public static void trackEvent(Context context, String eventName, Map<String, String> trackingContexts) {

		EspnAnalytics.trackEvent(context, eventName, trackingContexts, 0,
				EspnAnalyticsTrackingType.OMNITURE);
	}
}
