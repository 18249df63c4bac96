/*
 * Parses a JSON object into an ordered list of sections, each holding rows with a name, a subtitle
 * and integer league, team and order values. The constructor builds SectionModel and RowModel
 * instances from the nested arrays in one pass. It does not check hasError, so the fields are
 * filled even when the base reports an error.
 */
package com.zenvevex.espnfantasylm.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamReorderModel extends EspnModel {
	private String mSettingsPageType;
	private List<SectionModel> mSections;

	public TeamReorderModel(JSONObject settings) {
		super(settings);
		mSettingsPageType = getString("settingsPageType", null, settings);
		// A missing "sections" array gives an empty list, never null.
		JSONArray sections = getJSONArray("sections", new JSONArray(), settings);
		mSections = new ArrayList<TeamReorderModel.SectionModel>();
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
	 * Returns the very same list as getSections, not a flattened list of rows.
	 */
	public List<SectionModel> getMmSectionsRows() {
		return mSections;
	}

	public class SectionModel implements Serializable {
		private String mBaseURL;
		private String mSubHeader;
		private String mHeader;
		private List<RowModel> mRows;

		public SectionModel(JSONObject section) {
			mBaseURL = getString("baseURL", null, section);
			mSubHeader = getString("subHeader", null, section);
			mHeader = getString("header", null, section);
			
			mRows = new ArrayList<TeamReorderModel.RowModel>();
			JSONArray rows = getJSONArray("rows", new JSONArray(), section);
			for (int i = 0; i < rows.length(); i++) {
				mRows.add(new RowModel(getJSONObject(i, new JSONObject(), rows)));
			}
		}
		
		public String getBaseURL() {
			return mBaseURL;
		}

		public String getSubHeader() {
			return mSubHeader;
		}

		public String getHeader() {
			return mHeader;
		}

		public List<RowModel> getRows() {
			return mRows;
		}
	}
	
	public class RowModel implements Serializable {
		private String mName;
		private String mSubTitle;
		private int mLeagueId;
		
		private int mTeamId;
		private int mOrder;

		/**
		 * Each integer falls back to -1, so -1 marks a missing key; e.g. a row without "order"
		 * reports getOrder() == -1.
		 */
		public RowModel(JSONObject row) {			
			mName = getString("name", null, row);
			mSubTitle = getString("subtitle", null, row);
			mLeagueId = getInt("leagueId", -1, row);
			mTeamId = getInt("teamId", -1, row);
			mOrder = getInt("order", -1, row);
		}

		public String getName() {
			return mName;
		}

		public String getSubTitle() {
			return mSubTitle;
		}

		public int getLeagueId() {
			return mLeagueId;
		}

		public int getTeamId() {
			return mTeamId;
		}

		public int getOrder() {
			return mOrder;
		}
	}
}
