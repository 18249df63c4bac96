/*
 * Reads a navigation entry's title, type, HTML, feed URL and filter strings; each is null when
 * missing or when the EspnModel base flags an error.
 */
package com.zenvevex.espnfantasylm.model;

import org.json.JSONObject;

public class NavContentsModel extends EspnModel {

	private String mHTML;
	private String mTitle;
	private String mType;
	private String mFeedUrl;
	private String mFilter;
	
	public NavContentsModel(JSONObject navContents) {
		super(navContents);
		
		if (!hasError()) {
			mTitle = getString("TITLE", null, navContents);
			mType = getString("TYPE", null, navContents);
			// The HTML is stored as given, with no parsing or escaping here.
			mHTML = getString("HTML", null, navContents);
			mFeedUrl = getString("FEED_URL", null, navContents);
			mFilter = getString("FILTER", null, navContents);
		}
	}

	public String getHTML() {
		return mHTML;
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

	public String getFilter() {
		return mFilter;
	}

}
