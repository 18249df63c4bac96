/*
 * Shows alert settings loaded from the intent's "url" extra. AlertsTask parses the JSON into
 * AlertsModel, records whether the user is an insider, and adds per section a header, an optional
 * sub-header and one toggle row per alert, each toggle tagged with its RowModel. Switching a
 * toggle sends a request to the row's base URL plus its on or off URL through AlertsToggleTask,
 * which only logs the response. Non-insiders who switch a toggle on get an upgrade prompt, and the
 * toggle is switched back off. onPause cancels running load and toggle tasks, and onResume
 * restarts a cleared load.
 */
package com.zenvevex.espnfantasylm.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.async.GoAsyncResult;
import com.zenvevex.android.commons.util.GoLog;
import com.zenvevex.espnfantasylm.ESPNFantasyLMApplication;
import com.zenvevex.espnfantasylm.model.AlertsModel;
import com.zenvevex.espnfantasylm.util.Network;

import java.util.List;

import org.json.JSONObject;

public class AlertsActivity extends EspnBaseActivity {
	private static final String TAG = "AlertsActivity";

	private String mFeedUrl;
	private AlertsTask mTask;
	private AlertsToggleTask mToggleTask;
	
	private LinearLayout mScrollLayout;
	private TextView mVersion;
	
    /**
     * Stays false until the first load posts its result, so the setChecked calls made while rows
     * are built send no requests.
     */
    private boolean mActOnToggle = false;
    
    /**
     * False until a load succeeds, so any earlier switch to on brings up the upgrade prompt.
     */
    private boolean isInsider = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.alerts, "Alerts", R.drawable.insider, R.layout.team_management_bar);
		super.onCreate(savedInstanceState);

		mScrollLayout = 	(LinearLayout) findViewById(R.id.ScrollLayout);
		mFeedUrl = getIntent().getStringExtra("url");
		Log.i(TAG,"@@@ feedUrl = "+ mFeedUrl);
		onExcecuteAlerts(mFeedUrl);
	}
	
	@Override
    protected void onPause() {
		super.onPause();
		onCancelAlertsTask();
		// Both the list load and any pending toggle request are cancelled when the screen leaves
		// the foreground. onResume starts an unfinished list load again.
		onCancelAlertsTogggleTask();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// The reference is cleared only when onPause cancelled an unfinished load.
		if (mTask == null) {
			onExcecuteAlerts(mFeedUrl);
		}
	}
	
	/**
	 * A pending or running load is cancelled before it is replaced. If cancel fails, only a toast
	 * is shown and the old task stays in mTask.
	 */
	private void onExcecuteAlerts(String data) {
		if(mTask != null
				&& mTask.getStatus() != AsyncTask.Status.FINISHED) {
			if(mTask.cancel(true)) {
				mTask = (AlertsTask) new AlertsTask().execute(data);
			} else {
				Toast.makeText(mContext, "Could not cancel SettingsTask", Toast.LENGTH_SHORT).show();
			}
		} else {
			mTask = (AlertsTask) new AlertsTask().execute(data);
		}
	}
	
	private void onCancelAlertsTask() {
		if(mTask != null
				&& mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
			mTask = null;
		}
	}

	/**
	 * Only a RUNNING toggle request is cancelled and cleared.
	 */
	private void onCancelAlertsTogggleTask() {
		if(mToggleTask != null
				&& mToggleTask.getStatus() == AsyncTask.Status.RUNNING) {
			mToggleTask.cancel(true);
			mToggleTask = null;
		}
	}
	
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// For a non-insider, setChecked(false) runs this listener again with isChecked false.
			// That goes to the else branch, so once mActOnToggle is true and the tag is set, the
			// row's off URL request is sent.
			if (isChecked && !isInsider) {
				showDialog(R.id.DIALOG_UPGRADE_PROMPT);
				buttonView.setChecked(false);
			} else {
				GoLog.i(TAG, "toggle button = "+isChecked);
				if(mActOnToggle 
						&& buttonView.getTag() != null) {
					AlertsModel.RowModel row = (AlertsModel.RowModel) buttonView.getTag();
					String url = row.getBaseUrl();
					if(isChecked) {
						url += row.getOnUrl();
						
					} else {
						url += row.getOffUrl();
					}
					
					// Each toggle replaces the reference, so onPause can cancel only the latest
					// request.
					mToggleTask = (AlertsToggleTask) new AlertsToggleTask().execute(url);
				}
			}
		}
	};
	
	private class AlertsTask extends AsyncTask<String, Integer, GoAsyncResult> {
		
		@Override
		protected void onPreExecute() {
			showLoading();
			super.onPreExecute();
		}
		
		@Override
		protected GoAsyncResult doInBackground(String... params) {
			return getAlertsModelFromUrl(params[0]);
		}
		
		@Override
		protected void onPostExecute(GoAsyncResult model) {
			if(model != null) {
				if(model.hasError()) {
					setErrorModel(model.getError());
					showDialog(R.id.DIALOG_ERROR);
				} else {
					AlertsModel alertsModel = (AlertsModel) model;
					List<AlertsModel.SectionModel> sections = alertsModel.getSections();
					// isInsider is assigned before the rows are built, so the listener sees it
					// when setChecked applies each row's initial state.
					isInsider = alertsModel.isInsider();
					for(AlertsModel.SectionModel sect : sections) {
						TextView headerView = (TextView) mInflater.inflate(R.layout.settings_header, null);
						headerView.setText(sect.getHeader());
						mScrollLayout.addView(headerView);
						
						
						TextView subHeaderView = (TextView) mInflater.inflate(R.layout.settings_sub_header, null);
						if(sect.getSubHeader() != null) {
							subHeaderView.setText(sect.getSubHeader());
							mScrollLayout.addView(subHeaderView);
						} else {
							subHeaderView.setVisibility(View.GONE);
						}
						
						List<AlertsModel.RowModel> rows = sect.getRows();
						for(AlertsModel.RowModel row : rows) {
							View rowView = mInflater.inflate(R.layout.alerts_toggle_button, null);
							// The row view's tag holds the section base URL plus the row's off
							// URL. The listener builds its URL from the toggle's RowModel tag
							// instead.
							rowView.setTag(sect.getBaseUrl() + row.getOffUrl());
							
							ToggleButton toggleButton = (ToggleButton) rowView.findViewById(R.id.ToggleButton);
							toggleButton.setTag(row);
							// The listener is attached before setChecked, so the initial state
							// passes through it. On the first load, mActOnToggle is still false at
							// this point.
							toggleButton.setOnCheckedChangeListener(mOnCheckedChangedListener);
							toggleButton.setChecked(row.isOn());
							
							TextView rowName = (TextView) rowView.findViewById(R.id.Name);
							rowName.setText(row.getName());
							
							mScrollLayout.addView(rowView);
						}
						
					}
				}
				mVersion = (TextView) mInflater.inflate(R.layout.settings_version, null);
				String version = "version: " + ESPNFantasyLMApplication.APP_VERSION_NAME + " build: " + ESPNFantasyLMApplication.APP_VERSION_CODE;
				mVersion.setText(version);
				mScrollLayout.addView(mVersion);
			}
			// Set even when the model is null or has an error, which allows toggling from then on.
			mActOnToggle = true;
			
			hideLoading(); //Need to remove spinner
		}
		
		
		@Override
		protected void onCancelled() {
			hideLoading();
			super.onCancelled();
		}

		/**
		 * Returns null only for a null url; otherwise the response goes to the model constructor
		 * as is.
		 */
		private AlertsModel getAlertsModelFromUrl(String url) {
			AlertsModel model = null;
			if(url != null) {
				JSONObject response = Network.getJSONFromUrl(url, getApplicationContext());
				GoLog.i(TAG,"Alerts json = "+ response);
				model = new AlertsModel(response);
			}
			return model;
		}		
		
	}
	
	private class AlertsToggleTask extends AsyncTask<String, Integer, JSONObject> {
		
		@Override
		protected void onPreExecute() {
			showLoading();
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			GoLog.i(TAG,"AlertsToggleTask : url = "+params[0]);
			// Only the first element of the returned array is used, and only for logging.
			// doInBackground returns null, so onPostExecute just removes the spinner.
			String result = Network.getStringFromUrl(params[0])[0];
			GoLog.i(TAG,"AlertsToggleTask : result = "+result);
			return null;
		}
		
		@Override
		protected void onPostExecute(JSONObject model) {
			super.onPostExecute(model);
			hideLoading();
		}
		
		@Override
		protected void onCancelled() {
			hideLoading();
			super.onCancelled();
		}
		
	}
	
}
