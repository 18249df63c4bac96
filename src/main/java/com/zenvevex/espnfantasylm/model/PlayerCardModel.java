/*
 * Parses a player-card JSON response into a list of navigation entries plus activity URL, activity
 * feed and player-details strings, all read once in the constructor. When the base class reports
 * an error none of these are set, and every getter returns null.
 */
package com.zenvevex.espnfantasylm.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerCardModel extends EspnModel {
    private List<NavContentsModel> mNavContents;
    private String mActivityUrl;
    private String mActivityFeed;
    private String mPlayerDetails;

    public PlayerCardModel(JSONObject response) {
        super(response);
        if (!hasError()) {
            mNavContents = new ArrayList<>();
            JSONArray jsonArray = getJSONArray("NAV_CONTENTS", new JSONArray(), response);
            for (int i = 0; i < jsonArray.length(); i++) {
                // A NAV_CONTENTS element that is not a JSON object throws JSONException and is
                // skipped after its stack trace is printed, so the list can end up shorter than
                // the array.
                try {
                    mNavContents.add(new NavContentsModel(jsonArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            mActivityUrl = getString("ACTIVITY_URL", null, response);
            mActivityFeed = getString("ACTIVITY_FEED", null, response);
            mPlayerDetails = getString("PLAYER_DETAILS", null, response);
        }
    }

    public List<NavContentsModel> getNavContents() {
        return mNavContents;
    }

    public String getActivityFeed() {
        return mActivityFeed;
    }

    public String getActivityUrl() {
        return mActivityUrl;
    }

    public String getPlayerDetails() {
        return mPlayerDetails;
    }
}
