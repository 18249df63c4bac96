/*
 * Turns one JSON object into values set once in the constructor: top-level strings and flags, a
 * list of groups each holding player entries, and optional offer-duration and FAAB sub-objects.
 * The constructor parses everything in one pass and builds the inner classes from nested objects
 * and arrays, and the getters hand back what it stored. Yes/no and true/false strings become
 * booleans by case-insensitive comparison, so any other text, including a missing key, reads as
 * false.
 */
package com.zenvevex.espnfantasylm.model;

import com.zenvevex.android.commons.util.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamManagementModel extends EspnModel {

	private String mInstructions;
	private String mTitle;
	private String mNextFeedUrl;
	private boolean mTransactionSuccess;
	private Boolean mSendEmailComments;
	private boolean mRightButtonEnabled;
	private String mRightButton;
	private List<PlayerGroupModel> mTableContents;
	private OfferDurationModel mOfferDuration;
	private String mComments;
	private FaabModel mFaab;

	public TeamManagementModel(JSONObject teamManagement) {
		super(teamManagement);
		// When the base reports an error, nothing below runs, so every String and object field
		// stays null, both booleans stay false and getTableContents returns null rather than an
		// empty list.
		if (!hasError()) {
			mInstructions = getString("INSTRUCTIONS", "", teamManagement);
			mTitle = getString("TITLE", "", teamManagement);
			mNextFeedUrl = getString("NEXT_FEED_URL", "", teamManagement);
			// Only the text "yes" in any case counts as success; with the key absent the fallback
			// "no" gives false.
			mTransactionSuccess = "yes".equalsIgnoreCase(getString("TRANSACTION_SUCCESS", "no", teamManagement));
			
			// Stays null when the feed does not offer the option at all
			if (teamManagement.has("SEND_EMAIL_COMMENTS")) {
				// For example "YES" yields TRUE, while "no" or "maybe" yields FALSE, so callers
				// must handle null, TRUE and FALSE.
				mSendEmailComments = "yes".equalsIgnoreCase(getString("SEND_EMAIL_COMMENTS", "no", teamManagement));
			}
			
			// This key is compared against "true" rather than "yes": "TRUE" enables the button and
			// "yes" does not.
			mRightButtonEnabled = "true".equalsIgnoreCase(getString("RIGHT_BUTTON_ENABLED", "false", teamManagement));
			mRightButton = getString("RIGHT_BUTTON", null, teamManagement);
			
			mTableContents = new ArrayList<PlayerGroupModel>();
			// A missing TABLE_CONTENTS falls back to an empty array, so on this path the list is
			// empty but not null, and groups keep their JSON order.
			JSONArray tableContents = getJSONArray("TABLE_CONTENTS", new JSONArray(), teamManagement);
			for (int i = 0; i < tableContents.length(); i++) {
				mTableContents.add(new PlayerGroupModel(getJSONObject(i, new JSONObject(), tableContents)));
			}
			
			if (teamManagement.has("OFFER_DURATION_OPTIONS")) {
				// Built only when the key is present, so getOfferDuration returns null otherwise.
				mOfferDuration = new OfferDurationModel(getJSONObject("OFFER_DURATION_OPTIONS", new JSONObject(), teamManagement));
			}
			
			mComments = getString("COMMENTS", null, teamManagement);
			
			// Likewise FAAB data is built only when the key is present, so getFaab may return
			// null; this lookup goes through JSONUtil directly.
			if (teamManagement.has("FAAB")) {
				mFaab = new FaabModel(JSONUtil.getJSONObject("FAAB", new JSONObject(), teamManagement));
			}
		}
	}

	public String getInstructions() {
		return mInstructions;
	}
	
	public List<PlayerGroupModel> getTableContents() {
		return mTableContents;
	}

	public String getTitle() {
		return mTitle;
	}
	
	public String getNextFeedUrl() {
		return mNextFeedUrl;
	}
	
	public boolean isTransactionSuccess() {
		return mTransactionSuccess;
	}
	
	public OfferDurationModel getOfferDuration() {
		return mOfferDuration;
	}

	public String getComments() {
		return mComments;
	}
	
	public Boolean getSendEmailComments() {
		return mSendEmailComments;
	}
	
	public boolean isRightButtonEnabled() {
		return mRightButtonEnabled;
	}
	
	public String getRightButton() {
		return mRightButton;
	}
	
	public FaabModel getFaab() {
		return mFaab;
	}
	
	/**
	 * One titled group of players; its DATA array is read in order into PlayerModel entries, and a
	 * missing DATA gives an empty list.
	 */
	public class PlayerGroupModel implements Serializable {
		private String mTitle;
		private List<PlayerModel> mPlayers;
		
		public PlayerGroupModel(JSONObject group) {
			mTitle = getString("TITLE", "", group);
			mPlayers = new ArrayList<PlayerModel>();
			JSONArray data = getJSONArray("DATA", new JSONArray(), group);
			for (int i = 0; i < data.length(); i++) {
				mPlayers.add(new PlayerModel(getJSONObject(i, new JSONObject(), data)));
			}
		}
		
		public String getTitle() {
			return mTitle;
		}
		
		public List<PlayerModel> getPlayers() {
			return mPlayers;
		}
	}
	
	public class PlayerModel implements Serializable {
		private String mPlayerTeam;
		private String mFeedUrl;
		private String mSlot;
		private String mPlayerPosition;
		private String mPlayerName;
		private String mPlayerId;
		private boolean mUndropable;
		private boolean mSelected;
		
		public PlayerModel(JSONObject player) {
			mPlayerTeam = getString("PLAYER_TEAM", null, player);
			mFeedUrl = getString("FEED_URL", null, player);
			mSlot = getString("SLOT", null, player);
			mPlayerPosition = getString("PLAYER_POSITION", null, player);
			mPlayerName = getString("PLAYER_NAME", null, player);
			mPlayerId = getString("PLAYER_ID", null, player);
			// Read with a typed boolean lookup and fallback false, unlike SELECTED below, which
			// only counts the text "yes".
			mUndropable = getBoolean("UNDROPPABLE", false, player);
			mSelected = "yes".equalsIgnoreCase(getString("SELECTED", "no", player));
		}

		public String getPlayerTeam() {
			return mPlayerTeam;
		}

		public String getFeedUrl() {
			return mFeedUrl;
		}

		public String getSlot() {
			return mSlot;
		}

		public String getPlayerPosition() {
			return mPlayerPosition;
		}

		public String getPlayerName() {
			return mPlayerName;
		}

		public String getPlayerId() {
			return mPlayerId;
		}

		public boolean isUndropable() {
			return mUndropable;
		}

		public boolean isSelected() {
			return mSelected;
		}
	}
	
	public class OfferDurationModel implements Serializable {
		private String mType;
		private String mTitle;
		private List<PickerItemModel> mPickerItems;
		private int mSelection;
		
		public OfferDurationModel(JSONObject offerDuaration) {
			mType = getString("TYPE", null, offerDuaration);
			mTitle = getString("TITLE", null, offerDuaration);
			
			// Only the first picker column is used
			JSONArray array = getJSONArray("PICKER_DATA_SOURCE", new JSONArray(), offerDuaration);
			mPickerItems = new ArrayList<PickerItemModel>();
			if (array.length() > 0) {
				// E.g. PICKER_DATA_SOURCE [[{"ID":"a","LABEL":"A"}],[...]] yields one
				// PickerItemModel with ID "a"; an empty outer array leaves the list empty.
				JSONArray items = getJSONArray(0, new JSONArray(), array);
				for (int i = 0; i < items.length(); i++) {
					mPickerItems.add(new PickerItemModel(getJSONObject(i, new JSONObject(), items)));
				}
			}
			
			JSONArray selectionArray = getJSONArray("SELECTION", new JSONArray(), offerDuaration);
			if (selectionArray.length() > 0) {
				// Only the first SELECTION value is used, e.g. [2, 0] gives 2; an empty or missing
				// array leaves the field at its default 0.
				mSelection = getInt(0, 0, selectionArray);
			}
		}

		public String getType() {
			return mType;
		}

		public String getTitle() {
			return mTitle;
		}

		public List<PickerItemModel> getPickerItems() {
			return mPickerItems;
		}

		public int getSelection() {
			return mSelection;
		}
	}
	
	public class PickerItemModel implements Serializable {
		private String mId;
		private String mLabel;
		
		public PickerItemModel(JSONObject pickerItem) {
			mId = getString("ID", null, pickerItem);
			mLabel = getString("LABEL", null, pickerItem);
		}

		public String getId() {
			return mId;
		}

		public String getLabel() {
			return mLabel;
		}
	}
	
	/**
	 * Bid limits: BUDGET falls back to 0 and MIN_BID to 1, while the text fields and DEFAULT_BID,
	 * which is kept as a String, fall back to empty strings.
	 */
	public class FaabModel implements Serializable {
		private int mBudget;
		private String mBudgetText;
		private int mMinBid;
		private String mMinBidText;
		private String mDefaultBid;
		
		public FaabModel(JSONObject faab) {
			mBudget = getInt("BUDGET", 0, faab);
			mBudgetText = getString("BUDGET_TEXT", "", faab);
			mMinBid = getInt("MIN_BID", 1, faab);
			mMinBidText = getString("MIN_BID_TEXT", "", faab);
			mDefaultBid = getString("DEFAULT_BID", "", faab);
		}

		public int getBudget() {
			return mBudget;
		}

		public String getBudgetText() {
			return mBudgetText;
		}

		public int getMinBid() {
			return mMinBid;
		}

		public String getMinBidText() {
			return mMinBidText;
		}

		public String getDefaultBid() {
			return mDefaultBid;
		}
	}
}
