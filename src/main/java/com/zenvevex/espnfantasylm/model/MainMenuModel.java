/*
 * Parses the main-menu JSON feed into a list of summary sections plus a few top-level settings
 * such as the scoreboard title, feed URLs and refresh intervals. The constructor first lets the
 * EspnModel base class inspect the object, and reads the SUMMARY array only when no error was
 * flagged, building one SectionModel per entry. Each SectionModel then builds its items, choosing
 * the item class from the section's type string, and a matchups item goes on to build
 * MatchupItemModel objects from its own array. The nested classes are inner, not static, so they
 * are created through a MainMenuModel instance and use its inherited JSON helpers. Getters hand
 * back the stored lists themselves, not copies.
 */
package com.zenvevex.espnfantasylm.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainMenuModel extends EspnModel {

	/**
	 * Filled only on the constructor's success path; it stays an empty list, never null, when the
	 * base model reports an error.
	 */
	private List<SectionModel> mSummary = new ArrayList<SectionModel>();
	
	private String mFantasyProScoreBoardTitle;
	private String mFantasyProScoreBoardFeedUrl;
	private String mMoreFromEspn;
	/**
	 * Both intervals are 0 when the key is absent or an error was reported; their unit is whatever
	 * the feed supplies.
	 */
	private int mMatchupRefreshInterval;
	private int mSummaryRefreshInterval;
	private boolean mGamesInProgress;
    private String mSettingsFeed;
    
    /**
     * These values are matched case-insensitively against a section's SECTION-TYPE. Within this
     * file only the headlines, matchups, video and twitter types change how items are parsed;
     * every other type falls through to the plain item class.
     */
    public static final String kFantasySummaryLogoutSectionType    = "LogoutSectionType";
    public static final String kFantasySummaryLoginSectionType     = "LoginSectionType";
    public static final String kFantasySummaryNoTeamsSectionType   = "NoTeamsSectionType";
    public static final String kFantasySummaryMatchupsSectionType  = "MatchupsSectionType";
    public static final String kFantasySummaryHiddenTeamsSectionType  = "HiddenTeamsSectionType";
    public static final String kFantasySummaryScoreboardSectionType	  = "ScoreboardSectionType";
    public static final String kFantasySummaryMoreSectionType     	  = "MoreSectionType";
    public static final String kFantasySummaryHeadlinesSectionType    = "HeadlinesSectionType";
    public static final String kFantasySummaryVideoSectionType        = "VideoSectionType";
    public static final String kFantasySummaryTwitterSectionType      = "TwitterSectionType";
    public static final String kFantasySummarySettingsSectionType     = "SettingsSectionType";
    public static final String kFantasySummaryWebViewFantasyCastSectionType = "WebViewFantasyCastSectionType";
    
	/**
	 * One entry of the SUMMARY array, holding its titles, URLs and item list. Because it is an
	 * inner class, its constructor resolves getString and the other helpers on the enclosing
	 * model.
	 */
	public class SectionModel {

		private String mSectionType;
		private String mSignInUrl;
		private String mFacebookConnectUrl;
		private String mSectionTitle;
		private String mNavTitle;
		private String mTabTitle;
		private String mNavUrl;
		private String mFeedUrl;
		private String mUsername;
		
		private List<SectionItemModel> mSectionItems;
		
		public SectionModel(JSONObject section) {
			mSectionItems = new ArrayList<SectionItemModel>();
			
			// Every string field is null when its key is missing. The feed URL is read from
			// FEED_URL with an underscore, while the other keys use hyphens.
			mSectionType = getString("SECTION-TYPE", null, section);
			mSignInUrl = getString("LOGIN-URL", null, section);
			mFacebookConnectUrl = getString("FACEBOOK-CONNECT-URL", null, section);
			mSectionTitle = getString("SECTION-TITLE", null, section);
			mNavTitle = getString("NAV-TITLE", null, section);
			mTabTitle = getString("TAB-TITLE", null, section);
			mNavUrl = getString("NAV-URL", null, section);
			mFeedUrl = getString("FEED_URL", null, section);
			mUsername = getString("USERNAME", null, section);
			
			// Items keep feed order. The type checks run once per item, but the section type does
			// not change, so all items of one section get the same class.
			JSONArray sectionItems = getJSONArray("SECTION-ITEMS", section, true);
			for (int i = 0; i < sectionItems.length(); i++) {
				// A fresh empty JSONObject is passed as the fallback, so an entry that is not an
				// object still yields an item whose fields hold their defaults instead of being
				// skipped.
				JSONObject item = getJSONObject(i, new JSONObject(), sectionItems);
				SectionItemModel itemModel;
				
				// The constant is the receiver, so a null section type compares false and ends in
				// the plain SectionItemModel. Example: "matchupssectiontype" matches the matchups
				// constant despite its case and builds a SectionMatchupsItemModel.
				if (kFantasySummaryHeadlinesSectionType.equalsIgnoreCase(mSectionType)) {
					itemModel = new SectionHeadlinesItemModel(item);
				} else if (kFantasySummaryMatchupsSectionType.equalsIgnoreCase(mSectionType)) {
					itemModel = new SectionMatchupsItemModel(item);
				} else if (kFantasySummaryVideoSectionType.equalsIgnoreCase(mSectionType)) {
					itemModel = new SectionVideoItemModel(item);
				} else if (kFantasySummaryTwitterSectionType.equalsIgnoreCase(mSectionType)) {
					itemModel = new SectionTwitterItemModel(item);
				} else {
					itemModel = new SectionItemModel(item);
				}
				
				mSectionItems.add(itemModel);
			}
		}
		
		public String getSectionType() {
			return mSectionType;
		}
		
		public String getSignInUrl() {
			return mSignInUrl;
		}
		
		public String getFacebookConnectUrl() {
			return mFacebookConnectUrl;
		}
		
		public String getSectionTitle() {
			return mSectionTitle;
		}
		
		public String getNavTitle() {
			return mNavTitle;
		}
		
		public String getTabTitle() {
			return mTabTitle;
		}
		
		public String getNavUrl() {
			return mNavUrl;
		}
		
		public String getFeedUrl() {
			return mFeedUrl;
		}
		
		public String getUsername() {
			return mUsername;
		}
		
		/**
		 * Returns the backing list itself, so changes made by one caller are seen by every other
		 * holder of this section.
		 */
		public List<SectionItemModel> getSectionItems() {
			return mSectionItems;
		}
		
	}
	
	/**
	 * Base item shared by all section kinds: the premium flag defaults to false and the titles and
	 * URL default to null. Subclasses call this constructor first and then read their own prefixed
	 * keys from the same object.
	 */
	public class SectionItemModel {

		private boolean mIsPremium;
		private String mNavTitle;
		private String mTabTitle;
		private String mNavUrl;
		
		public SectionItemModel(JSONObject item) {
			mIsPremium = getBoolean("PREMIUM", false, item);
			mNavTitle = getString("NAV-TITLE", null, item);
			mTabTitle = getString("TAB-TITLE", null, item);
			mNavUrl = getString("NAV-URL", null, item);
		}
		
		public boolean isPremium() {
			return mIsPremium;
		}
		
		public String getNavTitle() {
			return mNavTitle;
		}
		
		public String getTabTitle() {
			return mTabTitle;
		}
		
		public String getNavUrl() {
			return mNavUrl;
		}
		
	}
	
	/**
	 * Headline item that reads the HEADLINE-* keys on top of the base fields; each is null when
	 * absent.
	 */
	public class SectionHeadlinesItemModel extends SectionItemModel {
		
		private String mTitle;
		private String mCaption;
		private String mTimeStamp;
		private String mUrl;
		private String mImageUrl;
		private String mLargeImageUrl;

		public SectionHeadlinesItemModel(JSONObject item) {
			super(item);
			
			mTitle = getString("HEADLINE-TITLE", null, item);
			mCaption = getString("HEADLINE-CAPTION", null, item);
			mTimeStamp = getString("HEADLINE-TIMESTAMP", null, item);
			mUrl = getString("HEADLINE-URL", null, item);
			mImageUrl = getString("HEADLINE-IMAGE", null, item);
			mLargeImageUrl = getString("HEADLINE-IMAGE-LARGE", null, item);
		}
		
		public String getTitle() {
			return mTitle;
		}
		
		public String getCaption() {
			return mCaption;
		}
		
		public String getTimeStamp() {
			return mTimeStamp;
		}
		
		public String getUrl() {
			return mUrl;
		}
		
		public String getImageUrl() {
			return mImageUrl;
		}
		
		public String getLargeImageUrl() {
			return mLargeImageUrl;
		}
		
	}
	
	/**
	 * Matchups item in which every MATCHUP-ITEMS entry becomes a MatchupItemModel. That class
	 * parses with JSONUtil directly and does not go through this outer model.
	 */
	public class SectionMatchupsItemModel extends SectionItemModel {
		
		private List<MatchupItemModel> mMatchupsItems;

		public SectionMatchupsItemModel(JSONObject item) {
			super(item);
			
			mMatchupsItems = new ArrayList<MatchupItemModel>();
			JSONArray matchupItems = getJSONArray("MATCHUP-ITEMS", item, true);
			for (int i = 0; i < matchupItems.length(); i++) {
				mMatchupsItems.add(new MatchupItemModel(getJSONObject(i, new JSONObject(), matchupItems)));
			}
		}
		
		public List<MatchupItemModel> getMatchupItems() {
			return mMatchupsItems;
		}
		
	}
	
	/**
	 * Video item reading the VIDEO-* keys; any field missing from the feed stays null.
	 */
	public class SectionVideoItemModel extends SectionItemModel {
		
		private String mTitle;
		private String mDetail;
		private String mTimeStamp;
		private String mUrl;
		private String mImageUrl;

		public SectionVideoItemModel(JSONObject item) {
			super(item);
			
			mTitle = getString("VIDEO-TITLE", null, item);
			mDetail = getString("VIDEO-DETAIL", null, item);
			mTimeStamp = getString("VIDEO-TIMESTAMP", null, item);
			mUrl = getString("VIDEO-URL", null, item);
			mImageUrl = getString("VIDEO-IMAGE", null, item);			
		}
		
		public String getTitle() {
			return mTitle;
		}
		
		public String getDetail() {
			return mDetail;
		}
		
		public String getTimeStamp() {
			return mTimeStamp;
		}
		
		public String getUrl() {
			return mUrl;
		}
		
		public String getImageUrl() {
			return mImageUrl;
		}
		
	}
	
	/**
	 * Twitter item; the image URL comes from TWITTER-USERIMAGE, and the username is exposed
	 * through getUserName.
	 */
	public class SectionTwitterItemModel extends SectionItemModel {
		
		private String mUsername;
		private String mBody;
		private String mTimeStamp;
		private String mUrl;
		private String mImageUrl;
		
		public SectionTwitterItemModel(JSONObject item) {
			super(item);
			
			mUsername = getString("TWITTER-USERNAME", null, item);
			mBody = getString("TWITTER-BODY", null, item);
			mTimeStamp = getString("TWITTER-TIMESTAMP", null, item);
			mUrl = getString("TWITTER-URL", null, item);
			mImageUrl = getString("TWITTER-USERIMAGE", null, item);
		}
		
		public String getUserName() {
			return mUsername;
		}
		
		public String getBody() {
			return mBody;
		}
		
		public String getTimeStamp() {
			return mTimeStamp;
		}
		
		public String getUrl() {
			return mUrl;
		}
		
		public String getImageUrl() {
			return mImageUrl;
		}
		
	}
	
	/**
	 * super(model) runs before the mSummary initializer and before this body, so the error check
	 * sees only what the base class parsed. If hasError() is true, nothing below runs: the summary
	 * stays empty, the strings stay null, the intervals stay 0 and games-in-progress stays false.
	 */
	public MainMenuModel(JSONObject model) {
		super(model);
		
		if (!hasError()) {
			JSONArray summary = getJSONArray("SUMMARY", model, true);
			for (int i = 0; i < summary.length(); i++) {
				mSummary.add(new SectionModel(getJSONObject(i, new JSONObject(), summary)));
			}
			
			mFantasyProScoreBoardTitle = getString("FantasyProScoreboardTitle", null, model);
			mFantasyProScoreBoardFeedUrl = getString("FantasyProScoreboardFeedURL", null, model);
			mMoreFromEspn = getString("MORE_FROM_ESPN", null, model);
			
			mMatchupRefreshInterval = getInt("MATCHUP-REFRESH-INTERVAL", 0, model);
			mSummaryRefreshInterval = getInt("SUMMARY-REFRESH-INTERVAL", 0, model);
			
			// Read here as a boolean, while MatchupDataModel keeps the same key as a string.
			mGamesInProgress = getBoolean("GAMES-IN-PROGRESS", false, model);
			
			mSettingsFeed = getString("SETTINGS_FEED", null, model);
		}
	}

	/**
	 * Returns the live list in feed order; it is empty when parsing was skipped.
	 */
	public List<SectionModel> getSummary() {
		return mSummary;
	}
	
	public String getFantasyProScoreBoardTitle() {
		return mFantasyProScoreBoardTitle;
	}
	
	public String getFantasyProScoreBoardFeedUrl() {
		return mFantasyProScoreBoardFeedUrl;
	}
	
	public String getMoreFromEspn() {
		return mMoreFromEspn;
	}
	
	public int getMatchupRefreshInterval() {
		return mMatchupRefreshInterval;
	}
	
	public int getSummaryRefreshInterval() {
		return mSummaryRefreshInterval;
	}
	
	public boolean isGamesInProgress() {
		return mGamesInProgress;
	}

    public String getSettingsFeed() {
        return mSettingsFeed;
    }
	
}
