/*
 * Shows a push-notification settings screen built from a feed whose URL arrives in the starting
 * intent. An AsyncTask loads the feed off the UI thread, and onPostExecute fills the scroll
 * layout: for each section it adds a header, an optional sub-header, a master toggle and a row per
 * alert. If the user is not Insider, an existing GCM subscription is dropped. Toggle handling
 * starts only after the first load finishes, through mActOnToggle. onPause cancels a running load
 * and onResume starts it again when the task reference was cleared.
 */
package com.zenvevex.espnfantasylm.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.solrotix.espnfantasylm.R;
import com.google.android.gcm.GCMRegistrar;
import com.zenvevex.android.commons.async.GoAsyncResult;
import com.zenvevex.espnfantasylm.ESPNFantasyLMApplication;
import com.zenvevex.espnfantasylm.model.PushNotificationsModel;
import com.zenvevex.espnfantasylm.util.Network;

import java.util.List;

import org.json.JSONObject;

public class PushNotificationsActivity extends EspnBaseActivity {
	private PushNotificationsTask mTask;
	private String mFeedUrl;
	private LinearLayout mScrollLayout;
	private TextView mVersion;
	/**
	 * Stays false until the first load completes, so the setChecked calls made while building the
	 * list do not subscribe or unsubscribe anything.
	 */
	private boolean mActOnToggle = false;
	/**
	 * Copied from the loaded model and passed on to subscribeToPushAlerts when the toggle is
	 * switched on.
	 */
	private boolean isInsider = false;
	
	final private static String TAG = "PushNotificationsActivity";
	final private static String PUSH_NOTIFICATIONS = "Push Notifications";
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			final int id = v.getId();
			if(id == R.id.NavButtonRight) {
				finish();
			} else if (id == R.id.SettingsButton) {
				Intent intent = new Intent(mContext, AlertsActivity.class);
				// The tag holds the section base URL joined with the row URL, set when the row was
				// built.
				intent.putExtra("url", (String) v.getTag(R.id.TAG_URL));
				intent.putExtra("sbb", false);
				mContext.startActivity(intent);
			}
		}
	};
	
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangedListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (mActOnToggle) {
				ESPNFantasyLMApplication.setSubcriptionPrefs(isChecked, mContext);
				// Subscribes only when the toggle is switched on and GCM reports no server
				// registration; every other case goes to the unsubscribe branch.
				if (isChecked && !GCMRegistrar.isRegisteredOnServer(getApplication())) {
					((ESPNFantasyLMApplication)getApplication()).subscribeToPushAlerts(mContext, isInsider);
				} else {
					((ESPNFantasyLMApplication)getApplication()).unsubscribeToPushAlerts(mContext);
				}
				
				// Show the clickable rows only while notifications are switched on
				int viewCount = mScrollLayout.getChildCount();
				for (int i=0; i < viewCount; i++) {
					final View view = mScrollLayout.getChildAt(i);
					// Rows count as clickable because setOnClickListener marks them so, while the
					// headers are skipped. Every section's rows follow whichever toggle changed,
					// not only its own.
					if (view.isClickable() && !view.equals(buttonView)) {
						if (!isChecked) {
							view.setVisibility(View.GONE);
						} else {
							view.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		setContentView(R.layout.push_notifications, PUSH_NOTIFICATIONS, R.drawable.insider, R.layout.team_management_bar);
		super.onCreate(savedInstanceState);
		
		mScrollLayout = (LinearLayout) findViewById(R.id.ScrollLayout);

		mFeedUrl = intent.getStringExtra("url");
		// With a null URL the task returns a null model, so nothing is added, but toggles are
		// still enabled and loading is hidden.
		onRunPushNotificationsTask(mFeedUrl);
	}
	
	@Override
	protected void onPause() {
		// Pausing cancels any running load; onResume starts it again.
		onCancelPushNotificationsTask();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The reference is cleared only when onPause cancelled an unfinished load.
		if (mTask == null) {
			// After onCreate the task reference is already set, so the first onResume does not
			// start a second load.
			onRunPushNotificationsTask(mFeedUrl);
		}
	}
	
	@Override
	protected void postSetContentView() {
		super.postSetContentView();
	}
	
	private class PushNotificationsTask extends AsyncTask<String, Integer, GoAsyncResult> {
        protected void onPreExecute() {
        	showLoading();
            super.onPreExecute();
        }

        protected GoAsyncResult doInBackground(String... params) {
			return getPushNotificationsModelFromUrl(params[0]);
        }

        /**
         * A null model means no URL was given; only the final two steps run.
         */
        protected void onPostExecute(GoAsyncResult model) {
			if (model != null) {
				if (model.hasError()) {
					setErrorModel(model.getError());
					showDialog(R.id.DIALOG_ERROR);
				} else {
					// A result without an error is assumed to be a PushNotificationsModel.
					final PushNotificationsModel pushNotificationsModel = (PushNotificationsModel) model;
					List<PushNotificationsModel.SectionModel> sections = pushNotificationsModel.getSections();
					isInsider = pushNotificationsModel.isInsider();
					
					boolean subscribed = GCMRegistrar.isRegisteredOnServer(getApplication());
					// For a non-Insider user the subscription is removed before the views are
					// built, so every toggle starts unchecked and every row starts hidden.
					if (subscribed && !isInsider) {
						((ESPNFantasyLMApplication)getApplication()).unsubscribeToPushAlerts(mContext); //Drop the subscription if user is not Insider
						subscribed = false;
					}
					
					for (PushNotificationsModel.SectionModel s : sections) {
						TextView header = (TextView) mInflater.inflate(R.layout.settings_header, null);
						header.setText(s.getHeader());
						mScrollLayout.addView(header);
						
						TextView subHeader = (TextView) mInflater.inflate(R.layout.settings_sub_header, null);
						if (s.getSubHeader() != null) {
							subHeader.setText(s.getSubHeader());
							mScrollLayout.addView(subHeader);
						} else {
							subHeader.setVisibility(View.GONE);
						}
						
						View item = null;
						
						// One toggle per section, each labelled with the same title and starting
						// from the same subscribed state.
						item = mInflater.inflate(R.layout.settings_toggle_button, null);
						final ToggleButton toggle = (ToggleButton)item.findViewById(R.id.ToggleButton);
						toggle.setOnCheckedChangeListener(mOnCheckedChangedListener);
						// The listener is attached before this call, so setChecked reaches it;
						// mActOnToggle decides whether it acts.
						toggle.setChecked(subscribed);
						// Disabled unless push is configured in the application and the model
						// marks the user as Insider.
						toggle.setEnabled(ESPNFantasyLMApplication.isPushNotificationConfigured() && pushNotificationsModel.isInsider());
						
						final TextView name = (TextView) item.findViewById(R.id.Name);
						final TextView subtitle = (TextView) item.findViewById(R.id.Subtitle);
						name.setText(PUSH_NOTIFICATIONS);
						subtitle.setVisibility(View.GONE);
						mScrollLayout.addView(item);	
						
						List<PushNotificationsModel.RowModel> rows = s.getRows();
						for (PushNotificationsModel.RowModel r : rows) {
							item = mInflater.inflate(R.layout.settings_button, null);
							// A plain string join: base "A/" and row URL "b" give "A/b", which
							// AlertsActivity receives as its "url" extra.
							item.setTag(R.id.TAG_URL, s.getBaseURL()  + r.getUrl());
							item.setOnClickListener(mOnClickListener);
							if (subscribed) {
								item.setVisibility(View.VISIBLE);
							} else {
								item.setVisibility(View.GONE);
							}
							
							final TextView itemName = (TextView) item.findViewById(R.id.Name);
							final TextView itemSubtitle = (TextView) item.findViewById(R.id.Subtitle);
							itemName.setText(r.getName());
							if (r.getSubTitle() != null) {
								itemSubtitle.setText(r.getSubTitle());
							} else {
								itemSubtitle.setVisibility(View.GONE);
							}
							mScrollLayout.addView(item);
						}
					}
				}
				
				// The version footer is added for any non-null result, including an error result.
				mVersion = (TextView) mInflater.inflate(R.layout.settings_version, null);
				String version = "version: " + ESPNFantasyLMApplication.APP_VERSION_NAME + " build: " + ESPNFantasyLMApplication.APP_VERSION_CODE;

				mVersion.setText(version);
				mScrollLayout.addView(mVersion);
			}
			// Set even when the model was null or had an error, so toggles act from now on.
			mActOnToggle = true;
			hideLoading();
        }

        @Override
        protected void onCancelled() {
        	hideLoading();
        	super.onCancelled();
        }

        private PushNotificationsModel getPushNotificationsModelFromUrl(String url) {
        	PushNotificationsModel pushNotificationsModel = null;

        	if (url != null) {
                // The JSON goes straight into the model constructor; what a failed fetch yields is
                // left to Network and the model.
                JSONObject json = Network.getJSONFromUrl(url, getApplicationContext());
                pushNotificationsModel = new PushNotificationsModel(json);
        	}
        	return pushNotificationsModel;
        }       
    }
	
	private void onRunPushNotificationsTask(String url) {
		// A load that has not finished is cancelled before a new one starts. If cancel fails, only
		// a toast is shown and the old task is kept.
		if (mTask != null && mTask.getStatus() != PushNotificationsTask.Status.FINISHED) {
			if (mTask.cancel(true)) {
				mTask = (PushNotificationsTask) new PushNotificationsTask().execute(url);
			} else {
				Toast.makeText(mContext, "Could not cancel SettingsTask", Toast.LENGTH_SHORT).show();
			}
		} else {
			mTask = (PushNotificationsTask) new PushNotificationsTask().execute(url);			
		}
	}
	
	private void onCancelPushNotificationsTask() {
		// Only a RUNNING task is cancelled. Clearing the reference tells onResume to load again; a
		// PENDING task keeps its reference.
		if (mTask != null && mTask.getStatus() == PushNotificationsTask.Status.RUNNING) {
			mTask.cancel(true);
			hideLoading();
			mTask = null;
		}
	}
}
