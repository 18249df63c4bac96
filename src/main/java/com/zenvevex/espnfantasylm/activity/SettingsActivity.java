/*
 * Builds a settings menu from a JSON feed whose address comes in the "url" extra. An AsyncTask
 * fetches the feed in the background and wraps it in a SettingsModel. On the UI thread, each
 * section adds a header, an optional sub-header and one button per row, followed by a version
 * line. Rows whose link type is "web" open AlertsWebViewActivity; other rows open an activity
 * chosen from the row's destination tag, and both pass along the row URL. onPause cancels a
 * running fetch.
 */
package com.zenvevex.espnfantasylm.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.async.GoAsyncResult;
import com.zenvevex.espnfantasylm.ESPNFantasyLMApplication;
import com.zenvevex.espnfantasylm.model.SettingsModel;
import com.zenvevex.espnfantasylm.util.Network;

import java.util.List;

import org.json.JSONObject;

public class SettingsActivity extends EspnBaseActivity {
	/**
	 * Row destination values that select a target activity in mOnClickListener.
	 */
	private static final String DESTINATION_ACTIVITY_ACCOUNT_INFORMATION = "account";
	private static final String DESTINATION_ACTIVITY_TEAM_SETTINGS = "teamSettings";
	private static final String DESTINATION_ACTIVITY_PUSH_NOTIFICATIONS = "apnsList";

	private static final String TAG = "SettingsActivity";
	private SettingsTask mTask;
	private LinearLayout mScrollLayout;
	private SettingsActivity self = this;
	private String mFeedUrl;

	private TextView mVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Intent intent = getIntent();

		int titleLayout = R.layout.team_management_bar;
		setContentView(R.layout.settings, "Settings", titleLayout);
		super.onCreate(savedInstanceState);

		mScrollLayout = (LinearLayout) findViewById(R.id.ScrollLayout);

		this.mFeedUrl = intent.getStringExtra("url");
		this.onRunSettingsTask(mFeedUrl);
	}

	@Override
	protected void onPause() {
		this.onCancelSettingsTask();
		super.onPause();
	}

	@Override
	protected void postSetContentView() {
		super.postSetContentView();
	}

	/**
	 * Handles the right nav button, which closes this screen, and the buttons for non-web rows.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.NavButtonRight:
				self.finish();
				break;
			case R.id.SettingsButton:
				// An unmatched or missing destination tag reopens SettingsActivity itself with the
				// row's URL.
				Class destClass = SettingsActivity.class;

				String tag = (String) v.getTag(R.id.TAG_DESTINATION_ACTIVITY);

				if (DESTINATION_ACTIVITY_ACCOUNT_INFORMATION.equals(tag)) {
					destClass = AccountInformationActivity.class;
				} else if (DESTINATION_ACTIVITY_TEAM_SETTINGS.equals(tag)) {
					destClass = TeamSettingsActivity.class;
				} else if (DESTINATION_ACTIVITY_PUSH_NOTIFICATIONS.equals(tag)) {
					destClass = PushNotificationsActivity.class;
				}

				Intent intent = new Intent(mContext, destClass);

				intent.putExtra("url", (String) v.getTag(R.id.TAG_URL));
				intent.putExtra("sbb", false);

				self.mContext.startActivity(intent);
				break;
			default:
				;
			}
		}
	};

	private View.OnClickListener mWebOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.SettingsButton:
				Intent intent = new Intent(mContext,
						AlertsWebViewActivity.class);
				intent.putExtra("url", (String) v.getTag(R.id.TAG_URL));
				self.mContext.startActivity(intent);
				break;
			default:
				;
			}
		}
	};

	/**
	 * An unfinished earlier task is cancelled before the new one starts. If the cancel fails, only
	 * a toast is shown and no new fetch is started.
	 */
	private void onRunSettingsTask(String feedUrl) {
		if (this.mTask != null
				&& this.mTask.getStatus() != AsyncTask.Status.FINISHED) {
			if (this.mTask.cancel(true)) {
				this.mTask = (SettingsTask) new SettingsTask()
						.execute(new String[] { feedUrl });
			} else {
				Toast.makeText(mContext, "Could not cancel SettingsTask",
						Toast.LENGTH_SHORT).show();
			}

		} else {
			this.mTask = (SettingsTask) new SettingsTask()
					.execute(new String[] { feedUrl });
		}
	}

	private void onCancelSettingsTask() {
		// Only a RUNNING task is cancelled here; a PENDING one is left to run.
		if (this.mTask != null
				&& this.mTask.getStatus() == AsyncTask.Status.RUNNING) {
			this.mTask.cancel(true);
			this.hideLoading();
			this.mTask = null;
		}
	}

	private class SettingsTask extends
			AsyncTask<String, Integer, GoAsyncResult> {
		@Override
		protected void onPreExecute() {
			self.showLoading();
			super.onPreExecute();
		}

		@Override
		protected GoAsyncResult doInBackground(String... params) {
			return this.getSettingsModelFromUrl(params[0]);
		}

		@Override
		protected void onPostExecute(GoAsyncResult model) {
			TextView textView = null;

			// A null model, which comes from a null URL, adds nothing and only hides the loading
			// indicator.
			if (model != null) {
				if (model.hasError()) {
					self.setErrorModel(model.getError());
					self.showDialog(R.id.DIALOG_ERROR);
				} else {
					SettingsModel settingsModel = (SettingsModel) model;

					List<SettingsModel.SectionModel> sections = settingsModel.getSections();
					for (SettingsModel.SectionModel sect : sections) {
						textView = (TextView) self.mInflater.inflate(
								R.layout.settings_header, null);
						textView.setText(sect.getHeader());
						mScrollLayout.addView(textView);

						// The sub-header view is always inflated, but it is added to the layout
						// only when the section has a sub-header.
						textView = (TextView) self.mInflater.inflate(
								R.layout.settings_sub_header, null);
						if (sect.getSubHeader() != null) {
							textView.setText(sect.getSubHeader());
							mScrollLayout.addView(textView);
						} else {
							textView.setVisibility(View.GONE);
						}

						List<SettingsModel.RowModel> rows = sect.getRows();
						for (SettingsModel.RowModel row : rows) {
							View view = self.mInflater.inflate(
									R.layout.settings_button, null);
							// The row's target is the section base URL with the row URL appended
							// directly after it.
							view.setTag(R.id.TAG_URL, sect.getBaseURL()
									+ row.getUrl());

							// The link type is matched without regard to case, so "WEB" also opens
							// the web view.
							if ("web".equalsIgnoreCase(row.getLinkType())) {
								view.setOnClickListener(mWebOnClickListener);
							} else {
								view.setTag(R.id.TAG_DESTINATION_ACTIVITY,
										row.getDestination());
								view.setOnClickListener(mOnClickListener);
							}

							mScrollLayout.addView(view);

							TextView nameView = (TextView) view
									.findViewById(R.id.Name);
							TextView subtitleView = (TextView) view
									.findViewById(R.id.Subtitle);

							nameView.setText(row.getName());

							if (row.getSubTitle() != null) {
								subtitleView.setText(row.getSubTitle());
							} else {
								subtitleView.setVisibility(View.GONE);
							}

						}
					}

				}

				// Version Name
				mVersion = (TextView) self.mInflater.inflate(
						R.layout.settings_version, null);
				// The version line is appended after an error dialog as well as after a successful
				// build.
				String version = "version: "
						+ ESPNFantasyLMApplication.APP_VERSION_NAME
						+ " build: "
						+ ESPNFantasyLMApplication.APP_VERSION_CODE;
				mVersion.setText(version);
				mScrollLayout.addView(mVersion);
			}
			self.hideLoading();
		}

		/**
		 * When the task is cancelled, onPostExecute does not run, so the loading indicator is
		 * hidden here instead.
		 */
		@Override
		protected void onCancelled() {
			self.hideLoading();
			super.onCancelled();
		}

		private SettingsModel getSettingsModelFromUrl(String urlString) {
			SettingsModel retVal = null;

			// The fetched JSON is passed to SettingsModel whether or not the fetch worked;
			// onPostExecute reads any failure through hasError.
			if (urlString != null) {
				JSONObject json = Network.getJSONFromUrl(urlString,
						SettingsActivity.this.getApplicationContext());

				retVal = new SettingsModel(json);
			}

			return retVal;
		}
	}
}
