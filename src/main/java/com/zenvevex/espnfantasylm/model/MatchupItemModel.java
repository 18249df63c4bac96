/*
 * Holds one matchup entry from a matchups section: team names, scores, detail lines, league and
 * season ids, draft and first-game times, URLs and buttons. Unlike the EspnModel subclasses, it
 * has no error check and parses every key with JSONUtil as soon as it is constructed. The textual
 * LEAGUE_TYPE is mapped onto the FantasyLeagueType enum, so callers work with an enum rather than
 * raw codes. Missing values fall back to null strings, false flags, -1 ids and Long.MAX_VALUE
 * times.
 */
package com.zenvevex.espnfantasylm.model;

import com.zenvevex.android.commons.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchupItemModel {
	
	/**
	 * One string per BUTTONS entry in feed order, each read with a null fallback.
	 */
	private List<String> mButtons = new ArrayList<String>();
	
	private String mFantasyCastUrl;
	private String mAwayTeamDetailLine;
	private String mNavUrl;
	private String mHomeTeamScore;
	private FantasyLeagueType mLeaguetype;
	private String mDataUrl;
	private String mFeedUrl;
	private boolean mByeWeek;
	private boolean mDrafted;
	private boolean mReactivated;
	private String mTeamName;
	private String mHomeDetailsLine;
	private String mAwayTeamName;
	private String mLeaugeName;
	private String mHomeTeamName;
	private String mType;
	private String mAwayTeamScore;
	private String mTitle;
	private String mTeamRank;
	private int mSeasonId;
	private int mLeagueId;
	private String mEmailLMUrl;
	private long mFirstGameTime;
	private long mDateDraft;
	
	/**
	 * Five league kinds. The codes roto, h2hpoints, h2heachc, h2hmostc and points map onto them in
	 * convertLeagueTypeToEnumType.
	 */
	public enum FantasyLeagueType {
		FantasyRotoLeagueType,
		FantasyH2HPointsLeagueType,
		FantasyH2HEachLeagueType,
		FantasyH2HMostLeagueType,
		FantasySeasonPointLeagueType
	}

	public MatchupItemModel(JSONObject item) {
		// Buttons
		JSONArray buttons = JSONUtil.getJSONArray("BUTTONS", item, true);
		for (int i = 0; i < buttons.length(); i++) {
			mButtons.add(JSONUtil.getString(i, null, buttons));
		}
		
		mFantasyCastUrl = JSONUtil.getString("FANTASYCAST_URL", null, item);
		mAwayTeamDetailLine = JSONUtil.getString("awayTeamDetailLine", null, item);
		mNavUrl = JSONUtil.getString("NAV_URL", null, item);
		mHomeTeamScore = JSONUtil.getString("homeTeamScore", null, item);
		// A missing LEAGUE_TYPE defaults to "h2heachc", which gives FantasyH2HEachLeagueType, the
		// same result as an unrecognised code.
		mLeaguetype = convertLeagueTypeToEnumType(JSONUtil.getString("LEAGUE_TYPE", "h2heachc", item));
		mDataUrl = JSONUtil.getString("DATA_URL", null, item);
		mFeedUrl = JSONUtil.getString("FEED_URL", null, item);
		mByeWeek = JSONUtil.getBoolean("BYE_WEEK", false, item);
		mDrafted = JSONUtil.getBoolean("DRAFTED", false, item);
		mReactivated = JSONUtil.getBoolean("reactivated", false, item);
		mTeamName = JSONUtil.getString("TEAM_NAME", null, item);
		mHomeDetailsLine = JSONUtil.getString("homeTeamDetailLine", null, item);
		mAwayTeamName = JSONUtil.getString("awayTeamName", null, item);
		mLeaugeName = JSONUtil.getString("LEAGUE_NAME", null, item);
		mHomeTeamName = JSONUtil.getString("homeTeamName", null, item);
		mType = JSONUtil.getString("TYPE", null, item);
		mAwayTeamScore = JSONUtil.getString("awayTeamScore", null, item);
		mTitle = JSONUtil.getString("TITLE", null, item);
		mTeamRank = JSONUtil.getString("TEAM_RANK_PLUS_MINUS", null, item);
		// -1 stands in for an absent seasonId or leagueId, so callers can test for -1 before using
		// either id.
		mSeasonId = JSONUtil.getInt("seasonId", -1, item);
		mLeagueId = JSONUtil.getInt("leagueId", -1, item);
		mEmailLMUrl = JSONUtil.getString("EMAIL_LM_URL", null, item);
		// Long.MAX_VALUE for a missing time compares later than any value the feed actually sends.
		mFirstGameTime = JSONUtil.getLong("firstGameTime", Long.MAX_VALUE, item);
		mDateDraft = JSONUtil.getLong("dateDraft", Long.MAX_VALUE, item);
	}
	
	/**
	 * Comparison is case-insensitive, so "ROTO" and "roto" both give FantasyRotoLeagueType, while
	 * any other text, for example "standard", falls to FantasyH2HEachLeagueType. Every branch
	 * assigns returnType, so a non-null input never returns null. The input is dereferenced
	 * directly, so it must not be null.
	 */
	private FantasyLeagueType convertLeagueTypeToEnumType(String type) {
		FantasyLeagueType returnType = null;
		
		if (type.equalsIgnoreCase("roto"))
			returnType = FantasyLeagueType.FantasyRotoLeagueType;
		else if (type.equalsIgnoreCase("h2hpoints"))
			returnType = FantasyLeagueType.FantasyH2HPointsLeagueType;
		else if (type.equalsIgnoreCase("h2heachc"))
			returnType = FantasyLeagueType.FantasyH2HEachLeagueType;
		else if (type.equalsIgnoreCase("h2hmostc"))
			returnType = FantasyLeagueType.FantasyH2HMostLeagueType;
		else if (type.equalsIgnoreCase("points"))
			returnType = FantasyLeagueType.FantasySeasonPointLeagueType;
		else
			returnType = FantasyLeagueType.FantasyH2HEachLeagueType;

		return returnType;		
	}

	public List<String> getButtons() {
		return mButtons;
	}

	public String getFantasyCastUrl() {
		return mFantasyCastUrl;
	}

	public String getNavUrl() {
		return mNavUrl;
	}

	public String getAwayTeamDetailLine() {
		return mAwayTeamDetailLine;
	}

	public String getHomeTeamScore() {
		return mHomeTeamScore;
	}

	public FantasyLeagueType getLeagueType() {
		return mLeaguetype;
	}

	public String getDataUrl() {
		return mDataUrl;
	}

	public String getFeedUrl() {
		return mFeedUrl;
	}

	public boolean isByeWeek() {
		return mByeWeek;
	}

	public boolean isDrafted() {
		return mDrafted;
	}

	public boolean isReactivated() {
		return mReactivated;
	}

	public String getTeamName() {
		return mTeamName;
	}

	public String getHomeDetailsLine() {
		return mHomeDetailsLine;
	}

	public String getAwayTeamName() {
		return mAwayTeamName;
	}

	public String getLeaugeName() {
		return mLeaugeName;
	}

	public String getHomeTeamName() {
		return mHomeTeamName;
	}

	public String getType() {
		return mType;
	}

	public String getAwayTeamScore() {
		return mAwayTeamScore;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * Returns the TEAM_RANK_PLUS_MINUS value exactly as received, with no numeric parsing.
	 */
	public String getTeamRank() {
		return mTeamRank;
	}

	public int getSeasonId() {
		return mSeasonId;
	}

	public int getLeagueId() {
		return mLeagueId;
	}

	public String getEmailLMUrl() {
		return mEmailLMUrl;
	}

	/**
	 * Long.MAX_VALUE when the feed had no dateDraft.
	 */
	public long getDateDraft() {
		return mDateDraft;
	}

	public long getFirstGameTime() {
		return mFirstGameTime;
	}

}
