/*
 * Parses a JSON object into a titled list of sections, each with rows that describe a setting and
 * its switch. Each section hands its own baseURL down to every row it builds, so a row carries
 * that base together with its on, off and plain URLs. Parsing is skipped when the base reports an
 * error, which leaves the title and the sections list null.
 */
package com.zenvevex.espnfantasylm.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamSettingsModel extends EspnModel {

	private String mTitle;
	private List<SectionModel> mSections;

	public TeamSettingsModel(JSONObject alerts) {
		super(alerts);
		if (!hasError()) {
			mTitle = getString("title", null, alerts);
			
			mSections = new ArrayList<TeamSettingsModel.SectionModel>();
			JSONArray sections = getJSONArray("sections", new JSONArray(), alerts);
			for (int i = 0; i < sections.length(); i++) {
				mSections.add(new SectionModel(getJSONObject(i, new JSONObject(), sections)));
			}
		}
	}

	public String getTitle() {
		return mTitle;
	}

	public List<SectionModel> getSections() {
		return mSections;
	}

	public class SectionModel {
		private String mBaseURL;
		private String mHeader;
		private String mSubHeader;
		private boolean mPremium;
		private List<RowModel> mRows;

		public SectionModel(JSONObject section) {
			mBaseURL = getString("baseURL", null, section);
			mHeader = getString("header", null, section);
			mSubHeader = getString("subHeader", null, section);
			// This key is upper-case, unlike the lower-case keys around it, and reads false when
			// absent.
			mPremium = getBoolean("PREMIUM", false, section);
			
			mRows = new ArrayList<TeamSettingsModel.RowModel>();
			JSONArray rows = getJSONArray("rows", new JSONArray(), section);
			for (int i = 0; i < rows.length(); i++) {
				// Passing the section's baseURL here is how each row learns its base; a null
				// baseURL is passed on as null.
				mRows.add(new RowModel(getJSONObject(i, new JSONObject(), rows), mBaseURL));
			}
		}

		public String getBaseURL() {
			return mBaseURL;
		}

		public String getHeader() {
			return mHeader;
		}

		public String getSubHeader() {
			return mSubHeader;
		}

		public boolean getPremium() {
			return mPremium;
		}

		public List<RowModel> getRows() {
			return mRows;
		}
	}
	
	public class RowModel {
		private String mBaseUrl;
		private boolean mIsOn;
		private String mOffUrl;
		private String mOnUrl;
		private String mUrl;
		private String mName;
		private String mSubTitle;
		private String mSwitchType;

		/**
		 * baseUrl comes from the enclosing section, not from the row's own JSON.
		 */
		public RowModel(JSONObject row, String baseUrl) {
			mBaseUrl = baseUrl;
			// isOn is a string compared with "true", e.g. "True" gives on, while "yes" or a
			// missing key gives off.
			mIsOn = "true".equalsIgnoreCase(getString("isOn", "false", row));
			mOffUrl = getString("offurl", null, row);
			mOnUrl = getString("onurl", null, row);
			mUrl = getString("url", null, row);
			mName = getString("name", null, row);
			mSubTitle = getString("subtitle", null, row);
			mSwitchType = getString("switchType", null, row);
		}

		public String getBaseUrl() {
			return mBaseUrl;
		}

		public boolean isOn() {
			return mIsOn;
		}

		public String getOffUrl() {
			return mOffUrl;
		}

		public String getOnUrl() {
			return mOnUrl;
		}

		public String getUrl() {
			return mUrl;
		}

		public String getName() {
			return mName;
		}

		public String getSubTitle() {
			return mSubTitle;
		}

		public String getSwitchType() {
			return mSwitchType;
		}
	}
}
