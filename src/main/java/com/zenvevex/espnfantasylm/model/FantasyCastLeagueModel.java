/*
 * Holds the league name, team name, type and feed link of one FantasyCast league, each null when
 * its key is absent or when the base model reports an error.
 */
package com.zenvevex.espnfantasylm.model;

import org.json.JSONObject;

public class FantasyCastLeagueModel extends EspnModel {

    private String mLeagueName;
    private String mTeamName;
    private String mType;
    private String mFeedUrl;

    public FantasyCastLeagueModel(JSONObject league) {
        super(league);
        if (!hasError()) {
            mLeagueName = getString("LEAGUE_NAME", null, league);
            mTeamName = getString("TEAM_NAME", null, league);
            mType = getString("TYPE", null, league);
            mFeedUrl = getString("FEED_URL", null, league);
        }
    }

    public String getLeagueName() {
        return mLeagueName;
    }

    public String getTeamName() {
        return mTeamName;
    }

    public String getType() {
        return mType;
    }

    public String getFeedUrl() {
        return mFeedUrl;
    }
}
