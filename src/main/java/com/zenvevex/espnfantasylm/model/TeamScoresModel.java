/*
 * Reads one team's score line from a JSON object into display strings: "--" stands in for a
 * missing score or team name, and empty strings for the play-progress fields. When the base
 * reports an error, every field stays null.
 */
package com.zenvevex.espnfantasylm.model;

import org.json.JSONObject;

public class TeamScoresModel extends EspnModel {

	private String mScore;
	private String mTeamName;
	private String mInPlay;
	private String mLeft;
	private String mMins;
	private String mTeamUrl;

	public TeamScoresModel(JSONObject teamScores) {
		super(teamScores);
		if (!hasError()) {
			mScore = getString("SCORE", "--", teamScores);
			mTeamName = getString("TEAM_NAME", "--", teamScores);
			mInPlay = getString("IN_PLAY", "", teamScores);
			mLeft = getString("LEFT", "", teamScores);
			mMins = getString("MINS", "", teamScores);
			// TEAM_URL alone has no display fallback, so it is null when missing.
			mTeamUrl = getString("TEAM_URL", null, teamScores);
		}
	}

	public String getScore() {
		return mScore;
	}

	public String getTeamName() {
		return mTeamName;
	}

	public String getInPlay() {
		return mInPlay;
	}

	public String getLeft() {
		return mLeft;
	}

	public String getMins() {
		return mMins;
	}

	public String getTeamUrl() {
		return mTeamUrl;
	}
}
