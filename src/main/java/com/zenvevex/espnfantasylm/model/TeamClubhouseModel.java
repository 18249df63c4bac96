/*
 * Parses a team clubhouse JSON response into navigation entries plus team name, activity URL,
 * activity feed and team-details strings, all read once in the constructor. An error reported by
 * the base class leaves every field null.
 */
package com.zenvevex.espnfantasylm.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamClubhouseModel extends EspnModel {
    private List<NavContentsModel> mNavContents;
    private String mTeamName;
    private String mActivityUrl;
    private String mActivityFeed;
    private String mTeamDetails;

    public TeamClubhouseModel(JSONObject response) {
        super(response);
        // Only a response without an error fills the fields, so callers must expect null from
        // every getter otherwise.
        if (!hasError()) {
            mNavContents = new ArrayList<NavContentsModel>();
            JSONArray jsonArray = getJSONArray("NAV_CONTENTS", new JSONArray(), response);
            for (int i = 0; i < jsonArray.length(); i++) {
                // A NAV_CONTENTS element that is not a JSON object throws JSONException and is
                // skipped after printing its stack trace, so the list can be shorter than the
                // array.
                try {
                    mNavContents.add(new NavContentsModel(jsonArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            mTeamName = getString("TEAM_NAME", null, response);
            mActivityUrl = getString("ACTIVITY_URL", null, response);
            mActivityFeed = getString("ACTIVITY_FEED", null, response);
            mTeamDetails = getString("TEAM_DETAILS", null, response);
        }
    }

    public List<NavContentsModel> getNavContents() {
        return mNavContents;
    }

    public String getActivityFeed() {
        return mActivityFeed;
    }

    public String getTeamDetails() {
        return mTeamDetails;
    }

    public String getActivityUrl() {
        return mActivityUrl;
    }

    public String getTeamName() {
        return mTeamName;
    }
}
