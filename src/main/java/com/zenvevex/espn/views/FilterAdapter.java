package com.zenvevex.espn.views;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zenvevex.android.commons.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Spinner adapter over a filter's [{ID, LABEL}] options, showing the LABELs; a position is the
 * option's index.
 */
public class FilterAdapter extends ArrayAdapter<String> {

	public FilterAdapter(Context context, JSONArray options) {
		super(context, android.R.layout.simple_spinner_item);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int i = 0; i < options.length(); i++) {
			// One row is added per option whatever it holds, so a position is the option's index;
			// the defaults cover a missing entry or LABEL.
			add(JSONUtil.getString("LABEL", "", JSONUtil.getJSONObject(i, new JSONObject(), options)));
		}
	}
}
