/*
 * Parses the startup response into app-wide settings: message texts, feed and alert URLs, purchase
 * identifiers, the latest version, an optional initial screen and an optional upgrade message. It
 * also records whether the user's insider status is active. Each block (application, user and the
 * analytics one) is read only when its key exists, and nothing is read when the response reports
 * an error. Fields from an absent block stay null, and the analytics block is only checked and
 * logged, not stored.
 */
package com.zenvevex.espnfantasylm.model;

import android.app.Application;
import android.util.Log;

import com.zenvevex.android.commons.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BootStrapModel extends EspnModel {

	/**
	 * Used only as the log tag for this class's messages.
	 */
	private static final String TAG = "MainMenuActivity";

	private String mInitialMessage;
	private String mBottomLineFeed;
	private String mApnsRegistration;
	private UiScreenModel mInitialUiScreen;
	private String mPurchasingUrl;
	private String mApnsPopupUrl;
	private String mApplicationId;
	private String mProductId;
	private String mSubscribeAlertsUrl;
	private String mUnsubscribeAlertsUrl;
	private String mLogoutUrl;
	private String mLatestVersion;

	private boolean mIsInsiderActive;

	private AppUpgradeMessage mAppUpgradeMessage;

	public BootStrapModel(JSONObject bootstrap, Application application) {
		super(bootstrap);
		if (hasError()) {
			return;
		}

		if (bootstrap.has("application")) {
			JSONObject app = getJSONObject("application", null, bootstrap);
			mInitialMessage = getString("INITIAL_MESSAGE", null, app);
			mBottomLineFeed = getString("BOTTOMLINE_FEED", null, app);
			mApnsRegistration = getString("APNS_REGISTRATION", null, app);			
			mPurchasingUrl = getString("purchasingURL", null, app);
			mApnsPopupUrl = getString("apnsPopupURL", null, app);
			mApplicationId = getString("applicationID", null, app);
			mProductId = getString("productID", null, app);
			mSubscribeAlertsUrl = getString("SUBSCRIBE-ALERTS-URL", null, app);
			mUnsubscribeAlertsUrl = getString("UNSUBSCRIBE-ALERTS-URL", null, app);
			mLogoutUrl = getString("LOGOUT-URL", null, app);
			mLatestVersion = getString("LATEST-VERSION", null, app);

			// The initial screen and the upgrade message are built only when their objects exist,
			// so getInitialUiScreen() can return null and hasAppUpgradeMessage() can return false.
			JSONObject scn = getJSONObject("INITIAL_UI_SCREEN", null, app);
			if (scn != null) {
				mInitialUiScreen = new UiScreenModel(scn);
			}

			JSONObject msg = getJSONObject("APP-UPGRADE", null, app);
			if (msg != null) {
				mAppUpgradeMessage = new AppUpgradeMessage(msg);
			}
		}

		if (bootstrap.has("user")) {
			JSONObject user = getJSONObject("user", null, bootstrap);
			// Insider is active only when the text equals "active" in any case; a missing value
			// falls back to "Inactive", which gives false.
			mIsInsiderActive = getString("insider", "Inactive", user).equalsIgnoreCase("active");
		} else {
			mIsInsiderActive = false;
		}

		if (bootstrap.has("omniture")) {
			JSONObject omniture = getJSONObject("omniture", null, bootstrap);
			if (omniture != null) {
				try {
					// A missing account key throws JSONException, which is caught and logged; the
					// value itself is not kept.
					String account = omniture.getString("account");
					if (account == null) {
						Log.e(TAG, "No account information in omniture data");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Can't get Omniture account (" + e.getMessage() + ")");
				}
			}
		}
	}

	public String getBottomLineFeed() {
		return mBottomLineFeed;
	}

	public String getApnsRegistration() {
		return mApnsRegistration;
	}

	public UiScreenModel getInitialUiScreen() {
		return mInitialUiScreen;
	}

	/**
	 * True only when INITIAL_MESSAGE was present in the application block.
	 */
	public boolean hasInitialMessage() {
		return mInitialMessage != null;
	}

	public String getInitialMessage() {
		return mInitialMessage;
	}

	public String getPurchasingUrl() {
		return mPurchasingUrl;
	}

	public String getApnsPopupUrl() {
		return mApnsPopupUrl;
	}

	public String getApplicationId() {
		return mApplicationId;
	}

	public String getProductId() {
		return mProductId;
	}

	public String getSubscribeAlertsUrl() {
		return mSubscribeAlertsUrl;
	}

	public String getUnsubscribeAlertsUrl() {
		return mUnsubscribeAlertsUrl;
	}

	public String getLogoutUrl() {
		return mLogoutUrl;
	}

	public String getLatestVersionAvailableFromFeed() {
		return mLatestVersion;
	}

	public boolean hasAppUpgradeMessage() {
		return mAppUpgradeMessage != null;
	}

	public boolean isInsiderActive() {
		return mIsInsiderActive;
	}

	public AppUpgradeMessage getAppUpgradeMessage() {
		return mAppUpgradeMessage;
	}

	/**
	 * Static, so it has no enclosing model and calls JSONUtil directly; both texts default to
	 * empty rather than null.
	 */
	public static class AppUpgradeMessage {
		private String mTitle;
		private String mMessage;

		public AppUpgradeMessage(JSONObject msg) {
		  mTitle = JSONUtil.getString("TITLE", "", msg);
		  mMessage = JSONUtil.getString("MESSAGE", "", msg);
		}
		
		public String getTitle() {
			return mTitle;
		}
		public String getMessage() {
			return mMessage;
		}
	}
}
