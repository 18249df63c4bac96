/*
 * Parses a league activity screen: navigation entries, a feed link, the league name and a type.
 * The navigation list is rebuilt from NAV_CONTENTS, skipping entries that are not JSON objects.
 * All fields stay null if the base model reports an error.
 */
package com.zenvevex.espnfantasylm.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeagueActivityModel extends EspnModel {

    private List<NavContentsModel> mNavContents;
    private String mFeedUrl;
    private String mLeagueName;
    private String mType;

    public LeagueActivityModel(JSONObject league) {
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
            // The feed link is null when absent, while the name and type default to "".
            mFeedUrl = getString("FEED_URL", null, league);
            mLeagueName = getString("LEAGUE_NAME", "", league);
            mType = getString("TYPE", "", league);
        }
    }

    public List<NavContentsModel> getNavContents() {
        return mNavContents;
    }

    public String getFeedUrl() {
        return mFeedUrl;
    }

    public String getLeagueName() {
        return mLeagueName;
    }

    public String getType() {
        return mType;
    }
}
