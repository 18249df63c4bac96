/*
 * Parses the FantasyCast data for one league: navigation entries, left and right team scores, an
 * activity feed link, a polling interval and a title. Fields are filled only when the base model
 * reports no error; otherwise all of them stay null.
 */
package com.zenvevex.espnfantasylm.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FantasyCastLeagueDataModel extends EspnModel {

    private List<NavContentsModel> mNavContents;
    private TeamScoresModel mLeftTeamScores;
    private TeamScoresModel mRightTeamScores;
    private String mActivityFeed;
    private Double mPollingInterval;
    private String mTitle;

    public FantasyCastLeagueDataModel(JSONObject leagueData) {
        super(leagueData);
        if (!hasError()) {
            mNavContents = new ArrayList<NavContentsModel>();
            JSONArray navContentsArray = getJSONArray("NAV_CONTENTS", new JSONArray(), leagueData);
            // An entry that is not a JSON object is logged and skipped, so the list keeps the
            // valid entries in their order.
            for (int i = 0; i < navContentsArray.length(); i++) {
                try {
                    mNavContents.add(new NavContentsModel(navContentsArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject scores = getJSONObject("SCORES", null, leagueData);
            // SCORES is optional; without it both team scores stay null.
            if (scores != null) {
                // Each side is parsed in its own try block, so a missing LEFT_TEAM does not stop
                // RIGHT_TEAM from loading, and the other way round.
                try {
                    mLeftTeamScores = new TeamScoresModel(scores.getJSONObject("LEFT_TEAM"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    mRightTeamScores = new TeamScoresModel(scores.getJSONObject("RIGHT_TEAM"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mActivityFeed = getString("ACTIVITY_FEED", null, leagueData);
            // Defaults to 300 when the key is absent.
            mPollingInterval = getDouble("POLLING_INTERVAL", 300d, leagueData);
            mTitle = getString("TITLE", "", leagueData);
        }
    }

    public List<NavContentsModel> getNavContents() {
        return mNavContents;
    }

    public TeamScoresModel getLeftTeamScores() {
        return mLeftTeamScores;
    }

    public TeamScoresModel getRightTeamScores() {
        return mRightTeamScores;
    }

    public String getActivityFeed() {
        return mActivityFeed;
    }

    public Double getPollingInterval() {
        return mPollingInterval;
    }

    public String getTitle() {
        return mTitle;
    }
}
