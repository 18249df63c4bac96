/*
 * Shows account information built from JSON fetched off the main thread from the intent's "url"
 * extra. AccountInformationTask shows a loading indicator, parses the response into
 * AccountInformationModel, and on the main thread appends a header and an optional sub-header view
 * per section, then a version and build line. The loading indicator is hidden after the results
 * are posted or when the task is cancelled. The lifecycle methods share mTask: onPause cancels a
 * running load and clears the field, and onResume starts a new load only when it is null.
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
import com.zenvevex.espnfantasylm.model.AccountInformationModel;
import com.zenvevex.espnfantasylm.util.Network;

import java.util.List;

import org.json.JSONObject;

public class AccountInformationActivity extends EspnBaseActivity {
	private static final String TAG = "AccountInformationActivity";
	
	private String mFeedUrl;
	private AccountInformationTask mTask;

	private LinearLayout mScrollLayout;
	private TextView mVersion;

	/**
	 * A click on the view with id NavButtonRight closes the screen; any other id is ignored.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.NavButtonRight) {
					finish();
				}
			}
		};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		
		setContentView(R.layout.account_information, "Account Information", R.layout.team_management_bar);
		super.onCreate(savedInstanceState);

		mScrollLayout = 	(LinearLayout) findViewById(R.id.ScrollLayout);
		
		mFeedUrl = intent.getStringExtra("url");
		
		// onResume runs right after this, but mTask is already set by then, so the load is not
		// started a second time.
		onRunAccountInformationTask(mFeedUrl);
	}
	
	@Override
    protected void onPause() {
		// A task that is still running is cancelled when the screen leaves the foreground, so it
		// cannot add views afterwards. onResume starts it again.
		onCancelAccountInformationTask();
    	super.onPause();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// The reference is cleared only when onPause cancelled an unfinished load.
		if (mTask == null) {
			onRunAccountInformationTask(mFeedUrl);
		}
	}
	
	@Override
	protected void postSetContentView() {
		super.postSetContentView();
	}
	
	/**
	 * A pending or running task is cancelled before a new one starts. If cancel returns false, a
	 * toast is shown and mTask keeps pointing at the old task. When there is no task, or it has
	 * finished, a new task is started at once.
	 */
	private void onRunAccountInformationTask(String data) {
		if(mTask != null
				&& mTask.getStatus() != AsyncTask.Status.FINISHED) {
			if(mTask.cancel(true)) {
				mTask = (AccountInformationTask) new AccountInformationTask().execute(data);
			} else {
				Toast.makeText(mContext, "Could not cancel AccountInformationTask", Toast.LENGTH_SHORT).show();
			}
		} else {
			mTask = (AccountInformationTask) new AccountInformationTask().execute(data);
		}
	}
	
	/**
	 * Only a task in the RUNNING state is cancelled and cleared. A PENDING task is left alone and
	 * stays in mTask, so onResume does not start another load.
	 */
	private void onCancelAccountInformationTask() {
		if(mTask != null
				&& mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
			hideLoading();
			mTask = null;
		}
	}

	private class AccountInformationTask extends AsyncTask<String, Integer, GoAsyncResult> {

		@Override
		protected void onPreExecute() {
			showLoading();
			super.onPreExecute();
		}
		
		@Override
		protected GoAsyncResult doInBackground(String... params) {
			return getAccountInformationModelFromUrl(params[0]);
		}
		
		@Override
		protected void onPostExecute(GoAsyncResult model) {
			if(model != null) {
				if(model.hasError()) {
					setErrorModel(model.getError());
					showDialog(R.id.DIALOG_ERROR);
				} else {
					AccountInformationModel accountInformationModel = (AccountInformationModel) model;
					List<AccountInformationModel.SectionModel> sections = accountInformationModel.getSections();
					for(AccountInformationModel.SectionModel sect : sections) {
						TextView headerView = (TextView) mInflater.inflate(R.layout.settings_header, null);
						headerView.setText(sect.getHeader());
						mScrollLayout.addView(headerView);

						TextView subHeaderView = (TextView) mInflater.inflate(R.layout.settings_sub_header, null);
						// Without a sub-header, the inflated view is hidden and never added, so
						// the section shows only its header.
						if(sect.getSubHeader() != null) {
							subHeaderView.setText(sect.getSubHeader());
							mScrollLayout.addView(subHeaderView);
						} else {
							subHeaderView.setVisibility(View.GONE);
						}
					}
				}
				mVersion = (TextView) mInflater.inflate(R.layout.settings_version, null);
				String version = "version: " + ESPNFantasyLMApplication.APP_VERSION_NAME + " build: " + ESPNFantasyLMApplication.APP_VERSION_CODE;
				mVersion.setText(version);
				mScrollLayout.addView(mVersion);
			}
			hideLoading(); //Need to remove spinner
		}
		
		/**
		 * AsyncTask does not call onPostExecute for a cancelled task, so the spinner has to be
		 * removed here as well.
		 */
		@Override
		protected void onCancelled() {
			hideLoading();
			super.onCancelled();
		}

		/**
		 * With a non-null url, the response is handed to the model constructor as is, so only a
		 * null url yields a null model.
		 */
		private AccountInformationModel getAccountInformationModelFromUrl(String url) {
			AccountInformationModel model = null;
			if(url != null) {
				JSONObject response = Network.getJSONFromUrl(url, getApplicationContext());
				model = new AccountInformationModel(response);
			}
			return model;
		}		
		
	}
	
}
