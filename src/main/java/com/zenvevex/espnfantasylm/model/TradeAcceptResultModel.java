/*
 * Reads the outcome of accepting a trade: success only when RESULT equals "success" in any case,
 * plus the first of any error messages.
 */
package com.zenvevex.espnfantasylm.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeAcceptResultModel extends EspnModel {

	/**
	 * Starts empty, so without an ERROR_MESSAGES array getErrorMessage returns "".
	 */
	private String mErrorMessage = "";
	private boolean mTradeAcceptSuccess;
	
	public TradeAcceptResultModel(JSONObject tradeAcceptResult) {
		super(tradeAcceptResult);
		mTradeAcceptSuccess = "success".equalsIgnoreCase(getString("RESULT", "error", tradeAcceptResult));
		// The null fallback lets a missing array be detected; of ["A","B"] only "A" is kept.
		JSONArray errorMessageArray = getJSONArray("ERROR_MESSAGES", null, tradeAcceptResult);
		if (errorMessageArray != null && errorMessageArray.length() > 0) {
			mErrorMessage = getString(0, "", errorMessageArray);
		}
	}

	@Override
	public String getErrorMessage() {
		return mErrorMessage;
	}
	
	public boolean isTradeAcceptSuccess() {
		return mTradeAcceptSuccess;
	}
}
