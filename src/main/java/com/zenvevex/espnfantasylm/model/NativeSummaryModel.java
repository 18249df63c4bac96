/*
 * Keeps the whole response object as the summary when no error is flagged, and null otherwise.
 */
package com.zenvevex.espnfantasylm.model;

import org.json.JSONObject;

public class NativeSummaryModel extends EspnModel {

	private JSONObject mSummary;

	public NativeSummaryModel(JSONObject model) {
		super(model);
		
		if (!hasError()) {
			mSummary = model;
		}
	}

	public JSONObject getSummary() {
		return mSummary;
	}

}
