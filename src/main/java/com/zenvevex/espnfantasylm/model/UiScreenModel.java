/*
 * Maps a screen description from JSON onto strings for the title, type, team and league names and
 * two URLs, plus a drafted flag. Each string stays null when its key is missing, and when the base
 * reports an error every field keeps its default.
 */
package com.zenvevex.espnfantasylm.model;

import org.json.JSONObject;

public class UiScreenModel extends EspnModel {

	private String mTitle;
	private String mType;
	private String mFeedUrl;
	private String mTeamName;
	private String mLeaugeName;
	private String mDataUrl;
	private boolean mDrafted;

	public UiScreenModel(JSONObject screen) {
		super(screen);
		if (!hasError()) {
			mTitle = getString("TITLE", null, screen);
			mType = getString("TYPE", null, screen);
			mFeedUrl = getString("FEED_URL", null, screen);
			mTeamName = getString("TEAM_NAME", null, screen);
			mLeaugeName = getString("LEAGUE_NAME", null, screen);
			mDataUrl = getString("DATA_URL", null, screen);
			// DRAFTED uses a typed boolean lookup with fallback false, not a yes/no string
			// comparison.
			mDrafted = getBoolean("DRAFTED", false, screen);
		}
	}

	public String getTitle() {
		return mTitle;
	}

	public String getType() {
		return mType;
	}

	public String getFeedUrl() {
		return mFeedUrl;
	}

	public String getTeamName() {
		return mTeamName;
	}

	public String getLeaugeName() {
		return mLeaugeName;
	}

	public String getDataUrl() {
		return mDataUrl;
	}

	/**
	 * Returns false both when DRAFTED is absent and when the base reported an error.
	 */
	public boolean ismDrafted() {
		return mDrafted;
	}
}
