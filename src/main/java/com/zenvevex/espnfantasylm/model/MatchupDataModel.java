/*
 * Parses one matchup payload into home and away team names, scores, winner values and detail
 * lines, plus bye-week, drafted, league id and button data. Fields are read only when the
 * EspnModel base reports no error. Otherwise the strings stay null, the flags false, the league id
 * 0 and the button list empty.
 */
package com.zenvevex.espnfantasylm.model;

import com.zenvevex.android.commons.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchupDataModel extends EspnModel {

	private List<String> mButtons = new ArrayList<String>();
	
	private boolean mByeWeek;
	private boolean mDrafted;
	private String mAwayTeamDetailLine;
	private String mMatchupStatus;
	private String mHomeTeamDetailLine;
	private String mAwayTeamWinner;
	private String mAwayTeamName;
	private String mGames_In_Progress;
	private String mHomeTeamScore;
	private String mHomeTeamName;
	private String mHomeTeamWinner;
	private String mAwayTeamScore;
	private int mLeagueId;
	private String mEmailLMUrl;

	public MatchupDataModel(JSONObject model) {
		super(model);
		
		if (!hasError()) {

			// Buttons
			JSONArray buttons = JSONUtil.getJSONArray("BUTTONS", model, true);
			for (int i = 0; i < buttons.length(); i++) {
				// Each BUTTONS entry is read as a string with a null fallback, so the list keeps
				// one slot per entry in feed order.
				mButtons.add(JSONUtil.getString(i, null, buttons));
			}
			
			mByeWeek = JSONUtil.getBoolean("BYE_WEEK", false, model);
			mDrafted = JSONUtil.getBoolean("DRAFTED", false, model);
			mAwayTeamDetailLine = getString("awayTeamDetailLine", null, model);
			mMatchupStatus = getString("matchupStatus", null, model);
			mHomeTeamDetailLine = getString("homeTeamDetailLine", null, model);
			mAwayTeamWinner = getString("awayTeamWinner", null, model);
			mAwayTeamName = getString("awayTeamName", null, model);
			// Kept as a raw string here, unlike the boolean parse of the same key in
			// MainMenuModel.
			mGames_In_Progress = getString("GAMES-IN-PROGRESS", null, model);
			mHomeTeamScore = getString("homeTeamScore", null, model);
			mHomeTeamName = getString("homeTeamName", null, model);
			mHomeTeamWinner = getString("homeTeamWinner", null, model);
			mAwayTeamScore = getString("awayTeamScore", null, model);
			// -1 means the leagueId key was absent. 0 means the whole block was skipped because of
			// an error.
			mLeagueId = JSONUtil.getInt("leagueId", -1, model);
			mEmailLMUrl = getString("EMAIL_LM_URL", null, model);
		}
	}

	public String getAwayTeamDetailLine() {
		return mAwayTeamDetailLine;
	}

	public String getMatchupStatus() {
		return mMatchupStatus;
	}

	public String getHomeTeamDetailLine() {
		return mHomeTeamDetailLine;
	}

	public String getAwayTeamWinner() {
		return mAwayTeamWinner;
	}

	public String getAwayTeamName() {
		return mAwayTeamName;
	}

	public String getGames_In_Progress() {
		return mGames_In_Progress;
	}

	public String getHomeTeamScore() {
		return mHomeTeamScore;
	}

	public String getHomeTeamName() {
		return mHomeTeamName;
	}

	public String getHomeTeamWinner() {
		return mHomeTeamWinner;
	}

	public String getAwayTeamScore() {
		return mAwayTeamScore;
	}

	public List<String> getButtons() {
		return mButtons;
	}

	public boolean isByeWeek() {
		return mByeWeek;
	}

	/**
	 * Boxes the primitive field, so the result is never null.
	 */
	public Boolean isDrafted() {
		return mDrafted;
	}

	public int getLeagueId() {
		return mLeagueId;
	}

	public String getEmailLMUrl() {
		return mEmailLMUrl;
	}

}
