/*
 * Holds the settings page type and its list of header sections, parsed from a JSON object into
 * read-only fields.
 */
package com.zenvevex.espnfantasylm.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountInformationModel extends EspnModel {

	private String mSettingsPageType;
	private List<SectionModel> mSections;

	public AccountInformationModel(JSONObject accountInformation) {
		super(accountInformation);
		mSettingsPageType = getString("settingsPageType", null, accountInformation);

		// A missing "sections" array yields an empty list, and an entry that is not an object
		// becomes a section with null header and sub-header and a false insider flag.
		JSONArray sections = getJSONArray("sections", new JSONArray(), accountInformation);
		mSections = new ArrayList<AccountInformationModel.SectionModel>();
		for (int i = 0; i < sections.length(); i++) {
			mSections.add(new SectionModel(getJSONObject(i, new JSONObject(), sections)));
		}

	}

	public String getSettingsPageType() {
		return mSettingsPageType;
	}

	public List<SectionModel> getSections() {
		return mSections;
	}

	/**
	 * Not static, so it can call the enclosing model's JSON helpers.
	 */
	@SuppressWarnings("serial")
	public class SectionModel implements Serializable {
		private String mSubHeader;
		private String mHeader;
		private boolean mInsider;

		public SectionModel(JSONObject section) {
			mSubHeader = getString("subHeader", null, section);
			mHeader = getString("header", null, section);
			// This key is upper-case, unlike the other two.
			mInsider = getBoolean("INSIDER", false, section);
		}

		public String getSubHeader() {
			return mSubHeader;
		}

		public String getHeader() {
			return mHeader;
		}

		public boolean isInsider() {
			return mInsider;
		}
	}
}
