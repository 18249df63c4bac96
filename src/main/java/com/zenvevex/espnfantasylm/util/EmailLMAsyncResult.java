package com.zenvevex.espnfantasylm.util;

import com.zenvevex.android.commons.async.GoAsyncResult;

/**
 * 
 * Extends {@link GoAsyncResult} to carry a league id and a season id.
 *
 */
public class EmailLMAsyncResult extends GoAsyncResult {

	/**
	 * Both ids default to 0 until they are set.
	 */
	private int mLeagueId;
	private int mSeasonId;

	/**
	 * Simple setter for the league id.
	 * 
	 * @param leagueId the league id.
	 */
	public void setLeagueId(final int leagueId) {
		mLeagueId = leagueId;
	}

	/**
	 * Simple setter for the season id.
	 * 
	 * @param seasonId the season id.
	 */
	public void setSeasonId(final int seasonId) {
		mSeasonId = seasonId;
	}

	/**
	 * Simple getter for the league id.
	 * 
	 * @return the league id.
	 */
	public int getLeagueId() {
		return mLeagueId;
	}

	/**
	 * Simple getter for the season id.
	 * 
	 * @return the season id.
	 */
	public int getSeasonId() {
		return mSeasonId;
	}	

}
