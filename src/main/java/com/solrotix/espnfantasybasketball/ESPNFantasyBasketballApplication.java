/*
 * Application class that fills in the basketball-specific tracking and sport settings around the
 * shared fantasy application's startup.
 */
package com.solrotix.espnfantasybasketball;

import android.util.Log;

import com.zenvevex.espnfantasylm.ESPNFantasyLMApplication;

public class ESPNFantasyBasketballApplication extends ESPNFantasyLMApplication {
   
    @Override
    public void onCreate() {
    	// These two are set before super.onCreate so the parent's startup already sees them; the
    	// tracking values below are assigned only afterwards.
    	IS_QA = BuildConfig.DEBUG;
    	mPushNotificationConfigured = false;
        Log.i(TAG, "calling super.onCreate()");
        super.onCreate();
        Log.i(TAG, "returned from super.onCreate()");        
        TRACKING_CHANNEL = "ma:espn:fba:android";
        TRACKING_RS =  "YOUR_REPORT_SUITE_IDS"; 
        // IS_QA follows BuildConfig.DEBUG, which is false here, so the production report suite
        // stays in place.
        if(IS_QA) {	
        	TRACKING_RS = "YOUR_DEV_REPORT_SUITE_ID"; 
        }	        
        TRACKING_SERVER = "tracking.example";
        TRACKING_APP_NAME = "ma:espn:nba";
        TRACKING_CHICLET = "FBA";
        TRACKING_SCOREBOARD = "fba";
        PRO_SPORT_ABBREV = "NBA";
        Log.i(TAG, "done with onCreate()");
     }   
}
