/*
 * Parses a league screen: navigation entries plus the league id, name and team and several links.
 * NAV_CONTENTS entries that are not JSON objects are logged and skipped, and nothing is set when
 * the base model reports an error.
 */
package com.zenvevex.espnfantasylm.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeagueDataModel extends EspnModel {

    private List<NavContentsModel> mNavContents;
    /**
     * mLeagueName holds the TITLE value, so getTitle and getLeagueName return the same string.
     */
    private String mActivityFeed, mLeagueId, mLeagueName, mLeagueTeam, mMoreFromESPN, mActivityUrl;

    public LeagueDataModel(JSONObject league) {
        super(league);
        if (!hasError()) {
            mNavContents = new ArrayList<NavContentsModel>();
            JSONArray navContentsArray = getJSONArray("NAV_CONTENTS", new JSONArray(), league);
            for (int i = 0; i < navContentsArray.length(); i++) {
                try {
                    mNavContents.add(new NavContentsModel(navContentsArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The id and name default to "", while the links and the team are null when absent, so
            // only those need null checks.
            mLeagueId = getString("LEAGUE_ID", "", league);
            mMoreFromESPN = getString("MORE_FROM_ESPN", null, league);
            mActivityUrl = getString("ACTIVITY_URL", null, league);
            mActivityFeed = getString("ACTIVITY_FEED", null, league);
            mLeagueName = getString("TITLE", "", league);
            mLeagueTeam = getString("LEAGUE_TEAM", null, league);
        }
    }

    public List<NavContentsModel> getNavContents() {
        return mNavContents;
    }

    public String getActivityFeed() {
        return mActivityFeed;
    }

    public String getTitle() {
        return mLeagueName;
    }

    public String getLeagueId() {
        return mLeagueId;
    }

    public String getMoreFromESPN() {
        return mMoreFromESPN;
    }

    public String getActivityUrl() {
        return mActivityUrl;
    }

    public String getLeagueName() {
        return mLeagueName;
    }

    public String getLeagueTeam() {
        return mLeagueTeam;
    }
}
