/*
 * Collects the per-league activity entries from a feed's "LEAGUES" array, unless the response
 * reports an error.
 */
package com.zenvevex.espnfantasylm.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class ActivityFeedModel extends EspnModel {

	private List<LeagueActivityModel> mLeagues;

	public ActivityFeedModel(JSONObject feed) {
		super(feed);
		// On error the league list stays null.
		if (hasError()) {
			return;
		}

		mLeagues = new ArrayList<LeagueActivityModel>();
		JSONArray leaguesArray = getJSONArray("LEAGUES", new JSONArray(), feed);

		for (int i = 0; i < leaguesArray.length(); i++) {
			try {
				// An entry that is not a JSON object throws here, is logged and skipped, so the
				// list can be shorter than the array.
				mLeagues.add(new LeagueActivityModel(leaguesArray.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public List<LeagueActivityModel> getLeagues() {
		return mLeagues;
	}
}
