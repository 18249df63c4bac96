/*
 * Base for the JSON response models. On construction it looks for an "error" object and turns it
 * into the inherited error value; when there is none, it looks for an "adSlot" object describing
 * ad placement. Subclasses call this constructor first and then check hasError() before reading
 * their own fields.
 */
package com.zenvevex.espnfantasylm.model;

import com.zenvevex.android.commons.async.GoAsyncError;
import com.zenvevex.android.commons.async.GoAsyncJsonResult;
import com.zenvevex.android.commons.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EspnModel extends GoAsyncJsonResult {
	private AdSlotModel mAdSlot;

	public EspnModel(JSONObject model) {
		super(model);
		if (model != null) {
			// Error and ad slot exclude each other: a response with an error never gets an ad
			// slot, even when the error object fails to parse.
			if (model.has("error")) {
				try {
					mError = parseError(model.getJSONObject("error"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (model.has("adSlot")) {
				mAdSlot = new AdSlotModel(JSONUtil.getJSONObject("adSlot", new JSONObject(), model));
			}
		}
	}

	private GoAsyncError parseError(JSONObject error) {
		// Missing keys fall back to "Error" as the title and "Unknown Error." as the text; the
		// retry URL stays null.
		return new GoAsyncError(getString("title", "Error", error), getString("text", "Unknown Error.", error),
				getString("retryUrl", null, error));
	}

	public AdSlotModel getAdSlot() {
		return mAdSlot;
	}

	public boolean hasAdSlot() {
		return mAdSlot != null;
	}

	public class AdSlotModel {
		private String mAdHost;
		private String mRelativePath;
		private String mSiteCode;
		private String mCacheEnabled;
		private int mAdRefreshRate;
		private String mInsertionType;
		private String mDoubleClickKeyName;

		public AdSlotModel(JSONObject adSlot) {
			mAdHost = getString("adHost", null, adSlot);
			mRelativePath = getString("relativePath", null, adSlot);
			mSiteCode = getString("siteCode", null, adSlot);
			mCacheEnabled = getString("cacheEnabled", null, adSlot);
			// The refresh rate defaults to 0, and the cache flag is kept as raw text.
			mAdRefreshRate = getInt("adRefreshRate", 0, adSlot);
			mInsertionType = getString("insertionType", null, adSlot);
			mDoubleClickKeyName = getString("doubleClickKeyName", null, adSlot);

		}

		public String getAdHost() {
			return mAdHost;
		}

		public String getRelativePath() {
			return mRelativePath;
		}

		public String getSiteCode() {
			return mSiteCode;
		}

		public String getCacheEnabled() {
			return mCacheEnabled;
		}

		public int getAdRefreshRate() {
			return mAdRefreshRate;
		}

		public String getInsertionType() {
			return mInsertionType;
		}

		public String getDoubleClickKeyName() {
			return mDoubleClickKeyName;
		}
	}
}
