/*
 * Reads an activity-feed check: a polling interval, a feed head value and one update whose data
 * carries a feed URL and a badge count. The nested models form a chain from check to update to
 * data, and each is built from the object the one before picks out.
 */
package com.zenvevex.espnfantasylm.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityCheckModel extends EspnModel {

	private double mPollingInterval;
	private String mFeedHead;
	private UpdatesModel mUpdates;

	public ActivityCheckModel(JSONObject activityFeedCheck) {
		super(activityFeedCheck);
		// -1 marks an absent interval.
		mPollingInterval = getDouble("POLLING_INTERVAL", -1, activityFeedCheck);
		mFeedHead = getString("FEED_HEAD", null, activityFeedCheck);
		// Only the first UPDATES entry is kept; with none, an empty object stands in, giving a
		// null type, a null feed URL and a badge of 0.
		JSONArray updatesArray = getJSONArray("UPDATES", new JSONArray(), activityFeedCheck);
		mUpdates = new UpdatesModel(getJSONObject(0, new JSONObject(), updatesArray));
	}

	public double getPollingInterval() {
		return mPollingInterval;
	}

	public String getFeedHead() {
		return mFeedHead;
	}

	public UpdatesModel getUpdates() {
		return mUpdates;
	}

	@SuppressWarnings("serial")
	public class UpdatesModel implements Serializable {
		private String mType;
		private DataModel mData;

		public UpdatesModel(JSONObject updates) {
			mType = getString("TYPE", null, updates);
			mData = new DataModel(getJSONObject("DATA", new JSONObject(), updates));
		}

		public String getType() {
			return mType;
		}

		public DataModel getData() {
			return mData;
		}
	}

	@SuppressWarnings("serial")
	public class DataModel implements Serializable {

		private String mFeedUrl;
		private int mBadgeValue;

		public DataModel(JSONObject data) {
			mFeedUrl = getString("FEED_URL", null, data);
			mBadgeValue = getInt("BADGE_VALUE", 0, data);
		}

		public String getFeedUrl() {
			return mFeedUrl;
		}

		public int getBadgeValue() {
			return mBadgeValue;
		}
	}

}
