/*
 * Shows a league's team settings as section headers, optional sub-headers and rows, loaded from
 * the feed URL passed in the Intent. Rows whose switch type is "showhide" become toggle buttons;
 * each change requests the row's on or off URL through a TeamSettingsToggleTask. The other rows
 * become buttons that open another settings screen, or the reorder screen when the row URL starts
 * with "reorderTeams". mActOnToggle stays false while the rows are being built, so setting each
 * toggle's initial state sends no request. Both tasks are cancelled in onPause, and onResume
 * clears the list and loads it again.
 */
package com.zenvevex.espnfantasylm.activity;

import android.content.Intent;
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
import com.zenvevex.espnfantasylm.model.TeamSettingsModel;
import com.zenvevex.espnfantasylm.util.Network;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class TeamSettingsActivity extends EspnBaseActivity {

	private final static String TAG = "TeamSettingsActivity";

	/**
	 * A button row opens the reorder screen when its relative URL starts with this prefix.
	 */
	private final static String DESTINATION_ACTIVITY_REORDER_TEAMS = "reorderTeams";

	// UI References.
	private LinearLayout mScrollLayout;
	private TextView mVersion;

	// Async Tasks.
	private TeamSettingsTask mTask;
	private TeamSettingsToggleTask mToggleTask;

	// Instance variables.
	private String mFeedUrl;

	// Whether toggle events should be acted on. Turned on after the layout is created, so that
	// loading the initial on/off states of the toggle buttons does not send requests.
	private boolean mActOnToggle = false;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick (View v) {

			switch(v.getId()) {

			case R.id.NavButtonRight:

				finish();
				break;

			case R.id.SettingsButton:

				// By default a button row opens a new instance of this same screen, fed by the
				// row's full URL.
				Class<?> destinationClass = TeamSettingsActivity.class;
				String destination = (String) v.getTag(R.id.TAG_DESTINATION_ACTIVITY);
				if(destination != null) {
					if(destination.startsWith(DESTINATION_ACTIVITY_REORDER_TEAMS)) {
						destinationClass = TeamReorderActivity.class;
					}
				}
				Intent intent = new Intent(mContext, destinationClass);
				intent.putExtra("url", (String) v.getTag(R.id.TAG_URL));
				intent.putExtra("sbb", false);
				mContext.startActivity(intent);
				break;
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener mOnCheckedChangedListener = new CompoundButton.OnCheckedChangeListener() {

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        	GoLog.i(TAG, "toggle button = " + isChecked);

    		// Tagless buttons and toggles changed while building the layout are ignored.
    		if( mActOnToggle && (buttonView.getTag() != null)) {

    			// The tag is the row model set while building the layout, so the on and off URLs
    			// come from it.
    			TeamSettingsModel.RowModel row = (TeamSettingsModel.RowModel) buttonView.getTag();

    			// Example: base "b/" with on URL "x" sends "b/x" when the toggle is checked;
    			// unchecked sends the off URL appended instead.
    			String url = row.getBaseUrl();
    			if(isChecked) {
    				url += row.getOnUrl();
    			}
    			else {
    				url += row.getOffUrl();
    			}

    			// Each change starts a new task without cancelling an earlier one; only the latest
    			// is kept in mToggleTask for onPause.
    			mToggleTask = (TeamSettingsToggleTask) new TeamSettingsToggleTask().execute(url);
    		}
        }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.team_settings, "Team Settings", R.layout.team_management_bar);

		super.onCreate(savedInstanceState);

		// Get our Layout reference. We will be adding to this View during extra refreshes.
		mScrollLayout = (LinearLayout) findViewById(R.id.ScrollLayout);

		// Get the url for this model refresh.
		mFeedUrl = getIntent().getStringExtra("url");

		Log.i(TAG, "@@@ feedUrl = " + mFeedUrl);
	}

	@Override
	protected void onPause() {

		super.onPause();

		// Cancel any AsyncTasks that are current running.
		onCancelTeamSettingsTask();
		onCancelTeamSettingsToggleTask();
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Reset the layout.
		if (mScrollLayout != null) {

			mScrollLayout.removeAllViews();
		}
		// The rows are built again; their initial states send nothing.
		mActOnToggle = false;

		// Execute the TeamSettingsTask.
		onExcecuteTeamSettingsTask(mFeedUrl);
	}

	/**
	 * Starts a load, first cancelling one still in progress. If that cancel fails, only a toast is
	 * shown.
	 */
	private void onExcecuteTeamSettingsTask(String url) {

		// Cancel if we have an existing task.
		if (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED) {

			mTask = (TeamSettingsTask) new TeamSettingsTask().execute(url);

		} else if (mTask.cancel(true)) {

			mTask = (TeamSettingsTask) new TeamSettingsTask().execute(url);

		} else {

			Toast.makeText(mContext, "Could not cancel SettingsTask", Toast.LENGTH_SHORT).show();
		}
	}

	private void onCancelTeamSettingsTask() {

		// Only a running task is cancelled; the field is cleared so a later load starts fresh.
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {

			mTask.cancel(true);
			mTask = null;
		}
	}

	private void onCancelTeamSettingsToggleTask() {

		if (mToggleTask != null && mToggleTask.getStatus() == AsyncTask.Status.RUNNING) {

			mToggleTask.cancel(true);
			mToggleTask = null;
		}
	}

	private class TeamSettingsTask extends AsyncTask<String, Integer, GoAsyncResult> {

		@Override
		protected void onPreExecute() {

			showLoading();
			super.onPreExecute();
		}

		@Override
		protected GoAsyncResult doInBackground(String... params) {

			return getTeamSettingsModelFromUrl(params[0]);
		}

		@Override
		protected void onPostExecute(GoAsyncResult model) {

			// A null model, from a null URL, adds nothing, but mActOnToggle is still turned on
			// below.
			if (model != null) {

				if (model.hasError()) {

					setErrorModel(model.getError());
					showDialog(R.id.DIALOG_ERROR);

				} else {

					TeamSettingsModel teamSettingsModel = (TeamSettingsModel) model;
					List<TeamSettingsModel.SectionModel> sections = teamSettingsModel.getSections();
					for (Iterator<TeamSettingsModel.SectionModel> i = sections.iterator(); i.hasNext();) {

						TeamSettingsModel.SectionModel sect = i.next();

						// Create the Settings Header
						TextView sectionHeaderView = (TextView) mInflater.inflate(R.layout.settings_header, null);
						sectionHeaderView.setText(sect.getHeader());
						mScrollLayout.addView(sectionHeaderView);

						TextView subHeaderView = (TextView) mInflater.inflate(R.layout.settings_sub_header, null);
						// The sub-header is added only when the section has one.
						if (sect.getSubHeader() != null) {

							subHeaderView.setText(sect.getSubHeader());
							mScrollLayout.addView(subHeaderView);

						} else {

							subHeaderView.setVisibility(View.GONE);
						}

						List<TeamSettingsModel.RowModel> rows = sect.getRows();
						for (Iterator<TeamSettingsModel.RowModel> j = rows.iterator(); j.hasNext();) {

							// Add in our ToggleButtons and Buttons.
							TeamSettingsModel.RowModel row = j.next();

							View rowView;
							// Only the exact switch type "showhide" makes a toggle row; a null or
							// any other type makes a button row.
							if( row.getSwitchType() != null && row.getSwitchType().equals("showhide")) {

								rowView = mInflater.inflate(R.layout.settings_toggle_button, null);

								String url = sect.getBaseURL() + row.getOffUrl();
								rowView.setTag(url);

								ToggleButton toggleButton = (ToggleButton) rowView.findViewById(R.id.ToggleButton);
								toggleButton.setTag(row);
								toggleButton.setOnCheckedChangeListener(mOnCheckedChangedListener);
								// This fires the listener, which sends nothing while the rows
								// are built (mActOnToggle is false until the load ends).
								toggleButton.setChecked(row.isOn());
								// The label is set by hand because setTextOn and setTextOff are
								// called only after setChecked, so the state change has not yet
								// shown them.
								if(row.isOn()) {
									toggleButton.setText("SHOW");
								}
								else{
									toggleButton.setText("HIDE");
								}
								toggleButton.setTextOn("SHOW");
								toggleButton.setTextOff("HIDE");

								TextView rowName = (TextView) rowView.findViewById(R.id.Name);
								TextView rowSubtitle = (TextView) rowView.findViewById(R.id.Subtitle);
								rowName.setText(row.getName());

								if (row.getSubTitle() != null) {

									rowSubtitle.setText(row.getSubTitle());

								} else {

									rowSubtitle.setVisibility(View.GONE);
								}

							}
							else {

								rowView = mInflater.inflate(R.layout.settings_button, null);

								String url = new StringBuilder(String.valueOf(sect.getBaseURL())).append(row.getUrl()).toString();
								rowView.setTag(R.id.TAG_URL, url);
								// The relative URL alone is stored for the prefix test in the
								// click listener, while TAG_URL holds the full URL to load.
								rowView.setTag(R.id.TAG_DESTINATION_ACTIVITY, row.getUrl());
								rowView.setOnClickListener(mOnClickListener);

								TextView rowName = (TextView) rowView.findViewById(R.id.Name);
								TextView rowSubtitle = (TextView) rowView.findViewById(R.id.Subtitle);
								rowName.setText(row.getName());

								if (row.getSubTitle() != null) {

									rowSubtitle.setText(row.getSubTitle());

								} else {

									rowSubtitle.setVisibility(View.GONE);
								}
							}
							// Rows are added in feed order beneath their section headers.
							mScrollLayout.addView(rowView);
						}
					}
				}

				// Set the Version Info
				mVersion = (TextView) mInflater.inflate(R.layout.settings_version, null);

				String version = "version: " + ESPNFantasyLMApplication.APP_VERSION_NAME
						+ " build: " + ESPNFantasyLMApplication.APP_VERSION_CODE;

				mVersion.setText(version);

				mScrollLayout.addView(mVersion);
			}

		       // Set after every completed load, even on error or a null model, so later user
		       // toggles send requests.
		       mActOnToggle = true;

			hideLoading();
		}

		@Override
		protected void onCancelled() {

			hideLoading();
			super.onCancelled();
		}

		private TeamSettingsModel getTeamSettingsModelFromUrl(String url) {

			TeamSettingsModel model = null;

			if (url != null) {

				JSONObject response = Network.getJSONFromUrl(url, getApplicationContext());
				GoLog.i(TAG, "TeamSettings json = " + response);
				// A null URL leaves the model null; otherwise the model is built from whatever
				// JSON the fetch returned.
				model = new TeamSettingsModel(response);
			}

			return model;
		}
	}

	private class TeamSettingsToggleTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {

			showLoading();

			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params)
		{
			GoLog.i(TAG, "TeamSettingsToggleTask : url = "+params[0]);

			// The reply is only logged; the task always returns null.
			String[] result = Network.getStringFromUrl(params[0]);

			GoLog.i(TAG, "TeamSettingsToggleTask : result = "+result[0]);

			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			super.onPostExecute(result);

			// The main menu is flagged for reload after every toggle request, whatever the server
			// replied.
			ESPNFantasyLMApplication.setForceMainMenuReload(true);

			hideLoading();
		}

		@Override
		protected void onCancelled() {

			hideLoading();

			super.onCancelled();
		}
	}
}
