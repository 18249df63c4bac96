/*
 * Turns a section's button data into a row of buttons that all share one click listener. Each
 * button carries tags for the section type, its action and the URL looked up by that action, and
 * the listener reads these tags to decide what to do.
 */
package com.zenvevex.espn.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.util.GoLog;
import com.zenvevex.android.commons.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class FantasyMyleagueSectionActionsView extends LinearLayout {

	public FantasyMyleagueSectionActionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FantasyMyleagueSectionActionsView(Context context) {
		super(context);
	}

	public void setup(String secType, View.OnClickListener onClickListner,
					  JSONArray buttonNames, JSONArray buttonActions,
					  JSONObject buttonUrls, LayoutInflater inflater) {
		String action;
		for(int i = 0; i < buttonNames.length(); i++) {
			action = null;
			Button button = (Button) inflater.inflate(R.layout.native_summary_action_button, null);
			button.setTag(R.id.TAG_ACTION_BUTTON_SECTION_TYPE,secType);
			
			String name = JSONUtil.getString(i, "", buttonNames);
			button.setText(name);	
			button.setOnClickListener(onClickListner);
			
			// The actions array may be shorter than the names array; a button past its end gets
			// neither an action tag nor a URL tag.
			if(i < buttonActions.length()) {
				action = JSONUtil.getString(i, "", buttonActions);
				GoLog.i("ActionsView", "button action = " + action);
				button.setTag(R.id.TAG_ACTION_BUTTON_ACTION,action);
			}
			
			if(action != null) {
				// The URL is looked up by the action string, so two buttons with the same action
				// share one URL, and an action with no entry is tagged with null.
				String url = JSONUtil.getString(action, null, buttonUrls);
				GoLog.i("ActionsView", "button url = " + url);
				button.setTag(R.id.TAG_ACTION_BUTTON_URL, url);
			}
			addView(button);
		}
	}

	
}
