/*
 * Holds app-wide state for the process and the push alert subscription flow. On start, onCreate
 * fills static device, version and time values, turns the stored user identity in the "userInfo"
 * preferences into HttpManager headers, and checks whether GCM is supported. Static helpers read
 * and write that identity and per-user flags; setSwid commits them and then rebuilds the Cookie
 * header through createCookieString. For alerts, subscribeToPushAlerts either registers with GCM
 * or calls subscribeToAlerts, which starts a task whose background method posts the subscription
 * parameters; the completion callbacks record whether the device is registered on the server.
 * setBootStrapModel must run before any subscribe or unsubscribe call, since each one checks the
 * model and its URLs first.
 */
package com.zenvevex.espnfantasylm;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;

import com.comscore.analytics.comScore;
import com.solrotix.analytics.EspnAnalytics;
import com.solrotix.espnfantasylm.R;
import com.google.android.gcm.GCMRegistrar;
import com.zenvevex.android.commons.async.GoAsyncError;
import com.zenvevex.android.commons.async.GoAsyncResult;
import com.zenvevex.android.commons.async.GoAsyncTask;
import com.zenvevex.android.commons.async.GoAsyncTaskManager;
import com.zenvevex.android.commons.imageloader.ImageLoader;
import com.zenvevex.android.commons.network.HttpManager;
import com.zenvevex.android.commons.util.GoLog;
import com.zenvevex.espnfantasylm.model.BootStrapModel;
import com.zenvevex.espnfantasylm.util.AnalyticsDataProvider;
import com.zenvevex.espnfantasylm.util.DebugLog;
import com.zenvevex.espnfantasylm.util.Network;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ESPNFantasyLMApplication extends Application implements GoAsyncTask.GoAsyncTaskListener {
	protected static String TAG = "EspnFantasyLMApplication";

	/**
	 * Chooses which GCM sender id resource onCreate reads, so it has to be set before onCreate
	 * runs.
	 */
	public static boolean IS_QA = false;
	
	private static ESPNFantasyLMApplication sSingleton;
	/**
	 * Only stored and returned by the static accessors below; nothing else in this class reads it.
	 */
	private static boolean mForceMainMenuReload;

	public static String GCM_SENDER_ID;

	// Device info vars
	public static String DEVICE_ID;
	public static String DEVICE_LOCALE;
	public static String DEVICE_LANGUAGE;

	/**
	 * The device's current offset from GMT in seconds, as a string, set once in onCreate; a device
	 * at UTC-5 gives "-18000".
	 */
	public static String SECONDS_OFF_GMT;

	// App-specific vars
	private static BootStrapModel bootstrapModel;

	/**
	 * Set true only when both GCM checks in onCreate pass; the subscribe and unsubscribe methods
	 * do nothing while it is false.
	 */
	public static boolean mPushNotificationConfigured;
	/**
	 * 365 × 86,400,000 ms = 31,536,000,000 ms, which is past the int range, so the value is parsed
	 * into a long; it is passed to GCMRegistrar as the lifespan of the server registration.
	 */
	long ONE_YEAR_IN_MILLISECONDS = new Long("31536000000");

	/**
	 * Set to this in onCreate and passed to every executeTask call, so task results come back to
	 * the callbacks at the end of this class.
	 */
	private static GoAsyncTask.GoAsyncTaskListener taskListener;

	// Package info
	public static String PACKAGE_NAME;
	public static int APP_VERSION_CODE;
	public static String APP_VERSION_NAME;

	// User agent string
	public static String USER_AGENT_STRING;

	// Device Time Zone
	public static String TIME_ZONE;

	// Sport or pro sport
	public static String PRO_SPORT_ABBREV = "";
	
	public static String BUILD_TYPE;
	
	
	// Tracking vars
	public static String TRACKING_APP_NAME;
	public static String TRACKING_EVAR_19;
	public static String TRACKING_EVAR_21;
	public static String TRACKING_PROP_1;
	public static String TRACKING_PROP_25;
	public static String TRACKING_PROP_26;
	public static String TRACKING_CHICLET;
	public static String TRACKING_SCOREBOARD;
	public static String TRACKING_CHANNEL;
	public static String TRACKING_RS;
	public static String TRACKING_SERVER;
	
	public static ESPNFantasyLMApplication getSingleton() {
		return sSingleton;
	}
	
	public static void setForceMainMenuReload(boolean value) {
		mForceMainMenuReload = value;
	}
	public static boolean getForceMainMenuReload() {
		return mForceMainMenuReload;
	}
	
	public static boolean isPushNotificationConfigured() {
		return mPushNotificationConfigured;
	}

	/**
	 * Keeps the last swid given to setSwid so a subscription request can still send one when none
	 * is stored; getSubscriptionParams clears it after each use.
	 */
	private static String temporarySWID = null;
	public static void setTemporarySwid(String value) {
		temporarySWID = value;
	}
	public static String getTemporarySwid() {
		return temporarySWID;
	}

	/**
	 * Writes all four identity values through one editor and commits them together. A null or
	 * empty swid removes the stored swid and the Swid header; a null cookie value removes its own
	 * key.
	 */
	public static void setSwid(String swid, String blueCookie, String redCookie, String espnAuth, Context context) {
		
		SharedPreferences userInfoSharedPrefs = 
				context.getApplicationContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE); 
    	SharedPreferences.Editor userInfoEditor = userInfoSharedPrefs.edit();
    	
		if (swid == null || swid.length() <= 0) {
			userInfoEditor.remove("swid");
			HttpManager.remove("Swid");
		} else {
    		/*
    		 * If swid is surrounded by braces, remove the braces and keep
    		 * just the value between them
    		 */
    		if (swid.startsWith("{") && swid.endsWith("}")) {
    			// Example: "{ABC}" gives firstIndex 1 and lastIndex 4, so swid becomes "ABC"; it
    			// is stored without braces and createCookieString adds them back.
    			int firstIndex = swid.indexOf('{') + 1;
    			int lastIndex = swid.lastIndexOf('}');
    			swid = swid.substring(firstIndex, lastIndex);
    		}
			userInfoEditor.putString("swid", swid);
			ESPNFantasyLMApplication.setTemporarySwid(new String(swid));

			HttpManager.addHeader("Swid", swid);
		}
		

		if (blueCookie != null) {
			userInfoEditor.putString("blueCookie", blueCookie);
		} else {
			userInfoEditor.remove("blueCookie");
		}

		if (redCookie != null) {
			userInfoEditor.putString("redCookie", redCookie);
		} else {
			userInfoEditor.remove("redCookie");
		}

		if (espnAuth != null) {
			userInfoEditor.putString("espnAuth", espnAuth);
		} else {
			userInfoEditor.remove("espnAuth");
		}

		// The commit has to happen first, because createCookieString reads the values back from
		// preferences rather than from the arguments.
		userInfoEditor.commit();
		HttpManager.addHeader("Cookie", createCookieString(context));
	}

	/**
	 * Builds the Cookie header from DEVICE_ID and the stored values, adding each part only when it
	 * is present. With DEVICE_ID "D1", swid "ABC" and no other values, the result is "viAppId=D1;
	 * s_vi=D1; SWID={ABC}". As a side effect it also sets the Swid header whenever a swid is
	 * stored.
	 */
	public static String createCookieString(Context context) {
		SharedPreferences userInfoSharedPrefs = 
				context.getApplicationContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE); 
    	String swid = userInfoSharedPrefs.getString("swid", null);
    	String blueCookie = userInfoSharedPrefs.getString("blueCookie", null);
    	String redCookie = userInfoSharedPrefs.getString("redCookie", null);
    	String espnAuth = userInfoSharedPrefs.getString("espnAuth", null);
    	
    	String cookie = "viAppId=" + DEVICE_ID +
				"; s_vi=" + DEVICE_ID;
    	if(swid!=null){
    		cookie+="; SWID={" + swid + "}";
    		
    		HttpManager.addHeader("Swid", swid);
    	}
    	if(blueCookie!=null){
    		cookie+="; BLUE=" + blueCookie;
    	}
    	if(redCookie!=null){
    		cookie+="; RED=" + redCookie;
    	}
    	if(espnAuth!=null){
    		cookie+="; espnAuth=" + espnAuth;
    	}
    	
		return cookie;
	}

    public static String getSwid(Context context) {
    	return context
    			.getApplicationContext()
    			.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
    			.getString("swid", null);
    }

    public static String getBlueCookie(Context context) {
    	return context
    			.getApplicationContext()
    			.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
    			.getString("blueCookie", null);
    }

    public static String getRedCookie(Context context) {
    	return context
    			.getApplicationContext()
    			.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
    			.getString("redCookie", null);
    }

    public static String getEspnAuth(Context context) {
    	return context
    			.getApplicationContext()
    			.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
    			.getString("espnAuth", null);
    }
    
	/**
	 * The key has the form "<swid>-subscription-pref", so each user has a separate preference; if
	 * no swid is stored, string concatenation produces "null-subscription-pref". The two methods
	 * below build the same key and must stay in step with this one.
	 */
	public static void setSubcriptionPrefs(boolean isSubscribed, Context context) {
		SharedPreferences userInfoSharedPrefs = 
				context.getApplicationContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE); 
    	SharedPreferences.Editor userInfoEditor = userInfoSharedPrefs.edit();
    	
    	String subscribeKey = ESPNFantasyLMApplication.getSwid(context) + "-subscription-pref";
    	userInfoEditor.putBoolean(subscribeKey, isSubscribed);
		userInfoEditor.commit();
	}
	
	public static boolean getSubcriptionPrefs(Context context) {
		SharedPreferences userInfoSharedPrefs = 
				context.getApplicationContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE); 
    	String subscribeKey = ESPNFantasyLMApplication.getSwid(context) + "-subscription-pref";
    	return userInfoSharedPrefs.getBoolean(subscribeKey, false);
	}

	/**
	 * Checks only whether the key exists, not its value. This lets the subscribe methods tell
	 * "never set" apart from "set to false".
	 */
	public static boolean userSubscriptionPrefsInitialized(Context context) {
		SharedPreferences userInfoSharedPrefs = 
				context.getApplicationContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE); 
    	String subscribeKey = ESPNFantasyLMApplication.getSwid(context) + "-subscription-pref";
    	return userInfoSharedPrefs.contains(subscribeKey);
	}

	/**
	 * Returns false both when the stored version differs and when no version has been stored yet.
	 */
	public static boolean appUpdatedToCurrentVersion(String currentVersion, Context context) {
		boolean result = false;

		SharedPreferences usersSharedPrefs = context.getApplicationContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String version = usersSharedPrefs.getString("version", null);

		if (version != null) {
			result = version.equals(currentVersion);
		}

		GoLog.i(TAG, "version = " + version);
		GoLog.i(TAG, "currentVersion = " + currentVersion);
		GoLog.i(TAG, "result = " + result);

		return result;
	}

	public static void setCurrentVersion(String version, Context context) {
		SharedPreferences usersSharedPrefs = context.getApplicationContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = usersSharedPrefs.edit();

		editor.putString("version", version);
		editor.commit();
	}

	public static void setEmailLMFlag(int seasonId, int leagueId, Context context) {
		SharedPreferences usersSharedPrefs = context.getApplicationContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = usersSharedPrefs.edit();

		// Example: seasonId 7 and leagueId 42 give the key "7-42-emailed-lm". The flag is only
		// ever set to true here and never removed.
		String key = Integer.toString(seasonId) + "-" + Integer.toString(leagueId) + "-emailed-lm";
		editor.putBoolean(key, true);
		editor.commit();
	}

	public static boolean getEmailLMFlag(int seasonId, int leagueId, Context context) {
		SharedPreferences usersSharedPrefs = context.getApplicationContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		String key = Integer.toString(seasonId) + "-" + Integer.toString(leagueId) + "-emailed-lm";
		return usersSharedPrefs.getBoolean(key, false);
	}

	public ESPNFantasyLMApplication() {
		super();
	}

	@Override
	public void onCreate() {
		
		if(IS_QA){
			GCM_SENDER_ID = getString(R.string.GCM_SENDER_ID_QA);
		}
		else{
			GCM_SENDER_ID = getString(R.string.GCM_SENDER_ID_PROD);
		}		
		
		// Do one-time initialization of static app data
		sSingleton = this;
		
		// Always clear any saved filter data when the app is started.
		SharedPreferences filterSettings = getSharedPreferences("filters", Context.MODE_PRIVATE);
		SharedPreferences.Editor filterEditor = filterSettings.edit();
		filterEditor.clear();
		filterEditor.commit();
		
		// Set up logging
		DebugLog.init(this);
		// no need to persist logs for more than 3 weeks
		DebugLog.getInstance().trimBeforeDate(new Date(new Date().getTime() - 21 * 86400000l));
		
		// Get device info
		DEVICE_LOCALE = Locale.getDefault().toString();
		DEVICE_LANGUAGE = Locale.getDefault().getLanguage();
		
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId may return null, in which case Build.SERIAL is used. DEVICE_ID has to be set
		// before createCookieString runs below, because the cookie starts with it.
		DEVICE_ID = tm.getDeviceId();
		if(DEVICE_ID == null) {
			DEVICE_ID = Build.SERIAL;
		}
		
		// Restores the stored identity into the HTTP headers, so requests made before any new
		// login already carry it.
		String swid = getApplicationContext()
    			.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
    			.getString("swid", null);
		if(swid!=null){
			HttpManager.addHeader("Swid", swid);
		}
		HttpManager.addHeader("Cookie", createCookieString(this));

		GoLog.i(TAG, "DEVICE_ID = " + DEVICE_ID);
		DebugLog.log("ESPNFantasyLMApplication->onCreate(): swid=" + swid);

		taskListener = this;

		// Init package info
		PACKAGE_NAME = getPackageName();
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(PACKAGE_NAME, 0);
			// If the lookup fails, these fields keep their static defaults (null and 0), and those
			// values flow into the user agent and request headers below.
			APP_VERSION_NAME = pi.versionName;
			APP_VERSION_CODE = pi.versionCode;
		} catch (PackageManager.NameNotFoundException ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		// Example result: "Android/4.4; <app_name>;<model> build 12"; note that a space follows
		// the first semicolon but not the second.
		USER_AGENT_STRING = "Android/" + Build.VERSION.RELEASE + "; " + getString(R.string.app_name) + ";" + Build.MODEL + " build " + APP_VERSION_CODE;
		
		// Used to support non-GMT devices
		Time time = new Time(Time.getCurrentTimezone());
		// setToNow fixes the time to the current moment, so gmtoff includes any daylight saving
		// offset in effect at startup.
		time.setToNow();
		SECONDS_OFF_GMT = String.valueOf(time.gmtoff);
		
		// ComScore init
		comScore.setAppContext(this.getApplicationContext());
		
		// Add headers for Fantasy mobile rewrite service calls
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Platform", "Android");
		headers.put("Udid", DEVICE_ID);
		headers.put("Application-Version", APP_VERSION_NAME);
		headers.put("Appbundle-Version", String.valueOf(APP_VERSION_CODE));
		headers.put("Application-Display-Name", getString(R.string.app_name));
		headers.put("Device-Timezone", Time.getCurrentTimezone());
		headers.put("Device-Secondsfromgmt", SECONDS_OFF_GMT);
		headers.put("Device-Language", DEVICE_LANGUAGE);
		headers.put("Device-Locale", DEVICE_LOCALE);
		headers.put("User-Agent", USER_AGENT_STRING);
		HttpManager.addHeaders(headers);
		
		// Setup push notifications
		GCMRegistrar.setRegisterOnServerLifespan(this, ONE_YEAR_IN_MILLISECONDS);
		try {
			// Either check throws when the device or manifest cannot use GCM, so any exception
			// leaves push alerts switched off for the whole process.
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			// Every subscribe and unsubscribe path checks this flag first.
			mPushNotificationConfigured = true;
		}catch(Exception e){
			mPushNotificationConfigured = false;
			// thrown when the device does not support GCM, so push notifications are disabled
			GoLog.i(TAG, "Device does not support GCM - disabling Push Notifications");
		}
		
		EspnAnalytics.initializeAnalytics(getApplicationContext(), AnalyticsDataProvider.getInstance(getApplicationContext()));
		
		
		// The parent onCreate is called only after all of the static setup above is done.
		super.onCreate();
	}

	@Override
	public void onLowMemory() {
		// Frees only the in-memory image cache when the system reports low memory.
		ImageLoader.clearInMemoryCache();
		super.onLowMemory();
	}
	
	/**
	 * The first call for a user defaults the preference to subscribed. If the device is not yet
	 * registered with GCM, this method only starts registration and makes no server call; once it
	 * is registered, it goes straight to subscribeToAlerts.
	 */
	public void subscribeToPushAlerts( Context context, boolean isInsider){
		if( mPushNotificationConfigured && this.bootstrapModel != null && this.bootstrapModel.getSubscribeAlertsUrl() != null && isInsider ){ 
			if(userSubscriptionPrefsInitialized(context)==false) {
				setSubcriptionPrefs(true, context);
			}
			if(getSubcriptionPrefs(context)) {
				if(GCMRegistrar.isRegistered(context) == false){
					GCMRegistrar.register(this, GCM_SENDER_ID);
				} 
				else{ 
					Log.v(TAG, "Already registered");
					subscribeToAlerts(context, isInsider);
				}
			}
		}
	}

	/**
	 * Repeats the same checks as subscribeToPushAlerts because it can also be called directly; the
	 * task receives the subscribe URL as its single parameter.
	 */
	public void subscribeToAlerts(Context context, boolean isInsider) {
		if (mPushNotificationConfigured && this.bootstrapModel != null
				&& this.bootstrapModel.getSubscribeAlertsUrl() != null && isInsider) {
			
			if (userSubscriptionPrefsInitialized(context) == false) {
				setSubcriptionPrefs(true, context);
			}

			if (getSubcriptionPrefs(context)) {
				GoAsyncTaskManager.executeTask(R.id.SubscribeToAlertsTask, taskListener, this.bootstrapModel.getSubscribeAlertsUrl());
			}
		}
	}
	
	/**
	 * Runs only when GCMRegistrar records that the device is registered on the server, which
	 * onGoAsyncTaskCompleted sets after a successful subscribe.
	 */
	public void unsubscribeToPushAlerts(Context context) {
		if (mPushNotificationConfigured && this.bootstrapModel != null
				&& this.bootstrapModel.getUnsubscribeAlertsUrl() != null && GCMRegistrar.isRegisteredOnServer(this)) {
			GoAsyncTaskManager.executeTask(R.id.UnsubscribeToAlertsTask, taskListener, this.bootstrapModel.getUnsubscribeAlertsUrl());
		}
	}

	public void setBootStrapModel(BootStrapModel bootStrapModel) {
		this.bootstrapModel = bootStrapModel;
	}
	
	public String getLogoutUrl() {
		String urlStr = null;
		
		if (this.bootstrapModel != null && this.bootstrapModel.getLogoutUrl() != null) {
			urlStr = this.bootstrapModel.getLogoutUrl();
		}
		
		return urlStr;
	}

	/**
	 * Builds the POST body for both the subscribe and unsubscribe requests. SWID falls back to the
	 * temporary value when no swid is stored; because that value is cleared at the end, a later
	 * call sees only the stored swid.
	 */
	private List<NameValuePair> getSubscriptionParams() {
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();

		postParams.add(new BasicNameValuePair("deliveryProviderId", "android"));
		String SWID = getSwid(this);
		if (SWID == null || SWID.length() < 1) {
			SWID = getTemporarySwid();
		}
		postParams.add(new BasicNameValuePair("SWID", SWID));
		postParams.add(new BasicNameValuePair("deviceId", DEVICE_ID));
		String token = GCMRegistrar.getRegistrationId(this);
		// The same GCM registration id is sent both as a header token and as the deliveryAddress
		// parameter.
		HttpManager.setHttpHeaderToken(token);
		postParams.add(new BasicNameValuePair("deliveryAddress", token));
		GoLog.i(TAG, "getSubscriptionParams: token present = " + (token != null && token.length() > 0));
		setTemporarySwid(null);

		return postParams;
	}
	
	/**
	 * Called on background thread so we can make service calls here
	 */
	@Override
	public GoAsyncResult onGoAsyncTaskDoInBackground(int taskId, String... params) {
		GoLog.i(TAG, "onGoAsyncTaskDoInBackground");
		GoAsyncResult result = null;

		// Subscribe and unsubscribe send the same POST body and differ only in the URL passed as
		// params[0].
		if (taskId == R.id.SubscribeToAlertsTask || taskId == R.id.UnsubscribeToAlertsTask) {
			result = new GoAsyncResult();
			
			boolean neededToAddSwid = false;
			/** If our network request will be the first to use the SWID
			 * we need to add the SWID so we can authenticate our request
			 */
			String tempSwid = getTemporarySwid();
			// A minimal cookie holding only the temporary swid is added when no Cookie header
			// exists yet; neededToAddSwid records this so the headers can be removed afterwards.
			if (!HttpManager.hasHeader("Cookie") && tempSwid != null) {
				HttpManager.addHeader("Cookie", "SWID={" + tempSwid + "}");
				HttpManager.addHeader("Swid", tempSwid);
				neededToAddSwid = true;
			}

			Network.BooleanResponseHandler booleanHandler = new Network.BooleanResponseHandler();
			try {
				Network.doPost(params[0], getSubscriptionParams(), booleanHandler);
				Boolean response = booleanHandler.getBooleanObject();
				
				// A false reply from the service is treated the same as a network failure, so the
				// task result carries an error.
				if (!response) {
					result.setError(new GoAsyncError("Subscription Error", "Error with subscription", params[0]));
				}
				
				/*
				 * Remove the headers added above
				 */
				if (neededToAddSwid) {
					HttpManager.remove("Swid");
					HttpManager.remove("Cookie");
				}
			} catch (IOException e) {
				e.printStackTrace();
				result.setError(new GoAsyncError("Subscription Error", "Error with subscription", params[0]));
			}

			GoLog.i(TAG, "subscribe/unsubscribe result has errors = " + result.hasError());
		} else if (taskId == R.id.LogoutTask) {
			result = new GoAsyncResult();
		} else {
			result = new GoAsyncResult();
		}

		return result;
	}

	/**
	 * Back on UI thread here
	 */
	@Override
	public void onGoAsyncTaskCompleted(int taskId, GoAsyncResult finalResult) {
		GoLog.i(TAG, "onGoAsyncTaskCompleted");
		// Records the server registration state that unsubscribeToPushAlerts checks before it
		// sends anything.
		if (taskId == R.id.UnsubscribeToAlertsTask) {
			GCMRegistrar.setRegisteredOnServer(this, false);
		} else if (taskId == R.id.SubscribeToAlertsTask) {
			GoLog.i(TAG, "ResubscribeToAlertsTask: subscribed");
			GCMRegistrar.setRegisteredOnServer(this, true);
		} if (taskId == R.id.LogoutTask) {

		}
	}

	@Override
	public void onGoAsyncTaskError(int taskId, GoAsyncError error) {
		GoLog.i(TAG, "onGoAsyncTaskError");
		// A failed subscribe leaves the recorded state as it was, while a failed unsubscribe still
		// marks the device as not registered on the server.
		if (taskId == R.id.SubscribeToAlertsTask) {

		} else if (taskId == R.id.UnsubscribeToAlertsTask) {
			GCMRegistrar.setRegisteredOnServer(this, false);
		}
	}

	/**
	 * No loading indicator is shown for these tasks, so both of these listener methods are left
	 * empty.
	 */
	@Override
	public void showLoading() {

	}

	@Override
	public void hideLoading() {

	}
}
