/*
 * Turns an alerts settings response into a title, an insider flag and sections of toggle rows.
 * Each section reads its base URL and passes it down to every row it builds, so a row carries the
 * base URL beside its own on and off URLs. When the response holds an error, nothing is parsed.
 */
package com.zenvevex.espnfantasylm.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlertsModel extends EspnModel {

	private String mTitle;
	private boolean mInsider;
	private List<SectionModel> mSections;

	public AlertsModel(JSONObject alerts) {
		super(alerts);
		// Returning here leaves the title and section list null and the insider flag false.
		if (hasError()) {
			return;
		}

		mTitle = getString("title", null, alerts);
		mInsider = getBoolean("INSIDER", false, alerts);
		mSections = new ArrayList<AlertsModel.SectionModel>();

		JSONArray sections = getJSONArray("sections", new JSONArray(), alerts);
		for (int i = 0; i < sections.length(); i++) {
			mSections.add(new SectionModel(getJSONObject(i, new JSONObject(), sections)));
		}
	}

	public String getTitle() {
		return mTitle;
	}

	public boolean isInsider() {
		return mInsider;
	}

	public List<SectionModel> getSections() {
		return mSections;
	}

	/**
	 * Not static, so it can use the enclosing model's JSON helpers; neither this class nor
	 * RowModel is Serializable.
	 */
	public class SectionModel {

		private String mBaseUrl;
		private String mHeader;
		private String mSubHeader;
		private List<RowModel> mRows;

		public SectionModel(JSONObject section) {
			mBaseUrl = getString("baseURL", null, section);
			mHeader = getString("header", null, section);
			mSubHeader = getString("subHeader", null, section);

			mRows = new ArrayList<AlertsModel.RowModel>();
			JSONArray rows = getJSONArray("rows", new JSONArray(), section);
			for (int i = 0; i < rows.length(); i++) {
				mRows.add(new RowModel(getJSONObject(i, new JSONObject(), rows), mBaseUrl));
			}
		}

		public String getBaseUrl() {
			return mBaseUrl;
		}

		public String getHeader() {
			return mHeader;
		}

		public String getSubHeader() {
			return mSubHeader;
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
		private String mName;

		public RowModel(JSONObject row, String baseUrl) {
			mBaseUrl = baseUrl;
			// Read as text: only "true" in any letter case turns the row on, and a missing key
			// falls back to "false", which means off.
			mIsOn = "true".equalsIgnoreCase(getString("isOn", "false", row));
			mOffUrl = getString("offurl", null, row);
			mOnUrl = getString("onurl", null, row);
			mName = getString("name", null, row);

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

		public String getName() {
			return mName;
		}
	}
}
