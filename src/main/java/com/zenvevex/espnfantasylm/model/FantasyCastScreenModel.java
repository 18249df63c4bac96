/*
 * Parses the FantasyCast screen: a scoreboard link and a list of league models built from the
 * LEAGUES array. Nothing is set when the base model reports an error, so the league list is then
 * null rather than empty.
 */
package com.zenvevex.espnfantasylm.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FantasyCastScreenModel extends EspnModel {

    private String mScoreBoardUrl;
    private List<FantasyCastLeagueModel> mLeagues;

    public FantasyCastScreenModel(JSONObject fantasyCast) {
        super(fantasyCast);
        if (!hasError()) {
            mScoreBoardUrl = getString("SCOREBOARD_URL", null, fantasyCast);
            JSONArray leagueArray = getJSONArray("LEAGUES", new JSONArray(), fantasyCast);
            mLeagues = new ArrayList<FantasyCastLeagueModel>();
            // Elements that are not JSON objects are logged and skipped. Each league runs its own
            // error check, so an entry that carries an error stays in the list with null fields.
            for (int i = 0; i < leagueArray.length(); i++) {
                try {
                    JSONObject league = leagueArray.getJSONObject(i);
                    mLeagues.add(new FantasyCastLeagueModel(league));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public List<FantasyCastLeagueModel> getLeagues() {
        return mLeagues;
    }

    public String getScoreBoardUrl() {
        return mScoreBoardUrl;
    }
}
