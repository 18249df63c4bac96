/*
 * Reads a trade submission result from JSON: a message, a title and a follow-up URL as strings
 * that stay null when missing, and two flags that are true only for the text "yes" in any case. It
 * parses whether or not the base reports an error.
 */
package com.zenvevex.espnfantasylm.model;

import org.json.JSONObject;

public class TradeResultModel extends EspnModel {

	private String mMessage;
	private boolean mTradeSuccess;
	private boolean mRequiresDrop;
	private String mNextFeedUrl;
	private String mTitle;

	public TradeResultModel(JSONObject tradeResult) {
		super(tradeResult);
		mMessage = getString("MESSAGE", null, tradeResult);
		// E.g. "Yes" gives true, while "true" or a missing key gives false.
		mTradeSuccess = "yes".equalsIgnoreCase(getString("TRADE_SUCCESS", "no", tradeResult));
		mRequiresDrop = "yes".equalsIgnoreCase(getString("REQUIRES_DROP", "no", tradeResult));
		mNextFeedUrl = getString("NEXT_FEED_URL", null, tradeResult);
		mTitle = getString("TITLE", null, tradeResult);
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isTradeSuccess() {
		return mTradeSuccess;
	}

	public boolean isRequiresDrop() {
		return mRequiresDrop;
	}

	public String getNextFeedUrl() {
		return mNextFeedUrl;
	}

	public String getTitle() {
		return mTitle;
	}
}
