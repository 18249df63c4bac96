/*
 * Shows the user's fantasy teams as a vertical list of rows that can be moved up or down one place
 * at a time, then posts the new order when Back is pressed. A TeamReorderTask fetches the feed,
 * builds one row per team into mScrollLayout, appends a version label and sets the arrow
 * visibility. Each move swaps a row with its neighbour and marks the order as modified. Back
 * either finishes at once or runs an UpdateTeamOrderTask, which posts one parameter per row and
 * finishes only on a "success" reply. onResume clears the rows and reloads them, so moves not yet
 * posted are dropped.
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
import com.zenvevex.android.commons.async.GoAsyncError;
import com.zenvevex.android.commons.async.GoAsyncResult;
import com.zenvevex.android.commons.util.GoLog;
import com.zenvevex.espnfantasylm.ESPNFantasyLMApplication;
import com.zenvevex.espnfantasylm.model.TeamReorderModel;
import com.zenvevex.espnfantasylm.util.Network;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TeamReorderActivity extends EspnBaseActivity {

	private final static String TAG = "TeamReorderActivity";

	/**
	 * The post counts as successful only when the reply body equals this, ignoring case; a null
	 * reply fails the check too.
	 */
	private final static String SUCCESS_RESPONSE = "success";

	// UI References.
	private LinearLayout mScrollLayout;

	// Async Tasks.
	private TeamReorderTask mTask;
	private UpdateTeamOrderTask mUpdateTask;

	/**
	 * Set by any move and cleared with the rows and after a load. Back posts the order only when
	 * this is true; otherwise it simply finishes.
	 */
	private boolean mOrderModified = false;

	// Instance variables.
	private String mFeedUrl;
	private String mUpdateUrl;
	/**
	 * Index in mScrollLayout of the first team row. Rows sit at mTeamOffset to
	 * mTeamOffset+mNumTeams-1, with the version label after them. In this class it is only ever
	 * set to 0.
	 */
	private int mTeamOffset = 0;
	private int mNumTeams = 0;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			GoLog.i(TAG, "onClick");

			switch (v.getId()) {

			case R.id.MoveTeamDownButton:

				// The arrow's parent is the inflated row, which is a direct child of
				// mScrollLayout.
				View movedTeamDownView = (View) v.getParent();

				//Search the children for the View being moved down the list.
				for (int i = 0; i < mNumTeams; i++) {

					int index = i + mTeamOffset;
					if (movedTeamDownView.equals(mScrollLayout.getChildAt(i))) {

						// Example with three rows and the row at index 1 moving down: it is
						// removed, the old index-2 row slides to 1, and re-adding at 2 puts the
						// moved row below it. The down arrow is hidden on the last row, so index+1
						// stays within the rows.
						mScrollLayout.removeViewAt(index);
						mScrollLayout.addView(movedTeamDownView, index + 1);
						mOrderModified = true;
						break;
					}
				}

				// A move can change which rows are at the edges, so the arrows are recomputed
				// after every click.
				resetMoveButtons();

				break;

			case R.id.MoveTeamUpButton:

				View movedTeamUpView = (View) v.getParent();
				for (int i = 0 ; i < mNumTeams; i++) {

					int index = i + mTeamOffset;
					if (movedTeamUpView.equals(mScrollLayout.getChildAt(i))) {

						mScrollLayout.removeViewAt(index);
						// Example: moving the row at index 2 up removes it and inserts it at 1,
						// pushing the former index-1 row to 2. The up arrow is hidden on the first
						// row, so index-1 is never below the first row.
						mScrollLayout.addView(movedTeamUpView, index - 1);
						mOrderModified = true;
						break;
					}
				}
				resetMoveButtons();
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Back does not finish here directly; it finishes either at once, when nothing moved, or
		// after a successful post.
		onExecuteUpdateTeamOrder(mUpdateUrl);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Retrieve Intent information
		Intent intent = getIntent();

		setContentView(R.layout.team_reorder, "Reorder Teams", R.layout.team_management_bar);

		// Get our Layout reference. We will be adding to this View during extra refreshes.
		mScrollLayout = (LinearLayout) findViewById(R.id.ScrollLayout);

		// Get the url for this model refresh.
		mFeedUrl = intent.getStringExtra("url");

		GoLog.i(TAG, "@@@ feedUrl = " + mFeedUrl);
	}

	@Override
	protected void onPause() {

		// Cancel any AsyncTasks that are current running.
		onCancelTeamReorderTask();
		onCancelUpdateTeamOrderTask();

		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();

		resetLayout();
		// Every resume rebuilds the list from the feed, which also clears mOrderModified.
		onExecuteTeamReorder(mFeedUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		GoLog.i(TAG, "onActivityResult : requestCode = " + requestCode + " : resultCode = " + resultCode);

		if(data != null) {

			// The list is reloaded only when the returned Intent carries a "jsonStr" extra;
			// results without data are ignored.
			if (data.hasExtra("jsonStr")) {

				resetLayout();
				onExecuteTeamReorder(mFeedUrl);
			}
		}
	}

	private void onCancelTeamReorderTask() {

		// Only a running task is cancelled. The loading indicator is hidden here because a
		// cancelled task may never reach onPostExecute.
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {

			mTask.cancel(true);
			hideLoading();
			mTask = null;
		}
	}

	private void onCancelUpdateTeamOrderTask() {

		if (mUpdateTask != null && mUpdateTask.getStatus() == AsyncTask.Status.RUNNING) {

			mUpdateTask.cancel(true);
			hideLoading();
			mUpdateTask = null;
		}
	}

	/**
	 * Starts a load, first cancelling a load still in progress. If that cancel fails, a toast is
	 * shown and no new load starts.
	 */
	private void onExecuteTeamReorder(String url) {

		// Cancel if we have an existing task.
		if (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED) {

			resetLayout();
			mTask = (TeamReorderTask) new TeamReorderTask().execute(url);

		} else if (mTask.cancel(true)) {

			resetLayout();
			mTask = (TeamReorderTask) new TeamReorderTask().execute(url);

		} else {

			Toast.makeText(mContext, "Could not cancel TeamReorderTask", Toast.LENGTH_SHORT).show();
		}
	}

	private void onExecuteUpdateTeamOrder(String url) {

		// Without moves there is nothing to post, so the screen just closes.
		if (mOrderModified) {

			// Cancel if we have an existing task.
			if (mUpdateTask == null || mUpdateTask.getStatus() == AsyncTask.Status.FINISHED) {

				// The URL is mUpdateUrl, the base URL of the loaded section, so a post is possible
				// only after a load has set it.
				mUpdateTask = (UpdateTeamOrderTask) new UpdateTeamOrderTask().execute(url);

			} else if (mUpdateTask.cancel(true)) {

				mUpdateTask = (UpdateTeamOrderTask) new UpdateTeamOrderTask().execute(url);

			} else {

				Toast.makeText(mContext, "Could not cancel UpdateTeamOrderTask", Toast.LENGTH_SHORT).show();
			}
		} else {

			finish();
		}
	}

	private void resetLayout() {

		if (mScrollLayout != null) {

			mScrollLayout.removeAllViews();
		}
		// The rows and their moves are gone until the next load adds rows again.
		mTeamOffset = 0;
		mNumTeams = 0;
		mOrderModified = false;
	}

	private void resetMoveButtons() {

		// Moves only swap adjacent rows, so the only arrows that can be wrong are on the first,
		// second, second-to-last and last rows. Example with four rows: after the top row moves
		// down to position 1, its hidden up arrow must be shown again, and the new top row's up
		// arrow hidden.
		if (mNumTeams > 1) {

			//Reset Move Leagues arrows for top league.
			View teamView = mScrollLayout.getChildAt(mTeamOffset);
			View moveTeamUpButton = teamView.findViewById(R.id.MoveTeamUpButton);
			if(moveTeamUpButton == null) {
				GoLog.i(TAG, "moveTeamUpButton is null ["+teamView.toString()+"]");
			}
			moveTeamUpButton.setVisibility(View.INVISIBLE);

			View moveTeamDownButton = teamView.findViewById(R.id.MoveTeamDownButton);
			moveTeamDownButton.setVisibility(View.VISIBLE);

			// With exactly two rows, the second and second-to-last rows are the same as the edge
			// rows, so this block is skipped.
			if(mNumTeams > 2) {
				//InnerTop and InnerBottom can have both arrows enabled.
				//Enable Both arrows for second child.
				teamView = mScrollLayout.getChildAt(mTeamOffset+1);
				moveTeamUpButton = teamView.findViewById(R.id.MoveTeamUpButton);
				moveTeamUpButton.setVisibility(View.VISIBLE);

				moveTeamDownButton = teamView.findViewById(R.id.MoveTeamDownButton);
				moveTeamDownButton.setVisibility(View.VISIBLE);

				//Enable Both arrows for second to last child.
				teamView = mScrollLayout.getChildAt(mTeamOffset+mNumTeams-2);
				moveTeamUpButton = teamView.findViewById(R.id.MoveTeamUpButton);
				moveTeamUpButton.setVisibility(View.VISIBLE);

				moveTeamDownButton = teamView.findViewById(R.id.MoveTeamDownButton);
				moveTeamDownButton.setVisibility(View.VISIBLE);
			}

			//Reset Move Leagues arrows for the bottom league.
			teamView = mScrollLayout.getChildAt(mTeamOffset+mNumTeams - 1);
			// The last row gets its arrows set after the inner rows, so with three rows the middle
			// row (both second and second-to-last) ends with both arrows shown and the bottom row
			// with only up.
			moveTeamUpButton = teamView.findViewById(R.id.MoveTeamUpButton);
			moveTeamUpButton.setVisibility(View.VISIBLE);

			moveTeamDownButton = teamView.findViewById(R.id.MoveTeamDownButton);
			moveTeamDownButton.setVisibility(View.INVISIBLE);

		} else if (mNumTeams > 0) {

			//Disable Both Up/Down arrows for the single team in this activity.
			View teamView = mScrollLayout.getChildAt(mTeamOffset);
			// A single team cannot move, so both of its arrows are hidden.
			View moveTeamUpButton = teamView.findViewById(R.id.MoveTeamUpButton);
			moveTeamUpButton.setVisibility(View.INVISIBLE);

			View moveTeamDownButton = teamView.findViewById(R.id.MoveTeamDownButton);
			moveTeamDownButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onRetryUrl(String url) {

		// A retry always reloads the list, whatever URL it is given.
		onExecuteTeamReorder(url);
	}

	private class TeamReorderTask extends AsyncTask<String, Integer, GoAsyncResult> {

		@Override
		protected void onPreExecute() {

			showLoading();
			super.onPreExecute();
		}

		@Override
		protected GoAsyncResult doInBackground(String... params) {

			// A null URL yields a null result, which onPostExecute treats as "add nothing".
			return getTeamReorderModelFromUrl(params[0]);
		}

		@Override
		protected void onPostExecute(GoAsyncResult model) {

			// A null result adds no rows and no version label; only the loading indicator is
			// hidden.
			if (model != null) {

				if (model.hasError()) {

					setErrorModel(model.getError());
					showDialog(R.id.DIALOG_ERROR);

				} else {

					TeamReorderModel teamReorderModel = (TeamReorderModel) model;
					List<TeamReorderModel.SectionModel> sections = teamReorderModel.getSections();
					for (Iterator<TeamReorderModel.SectionModel> i = sections.iterator(); i.hasNext(); ) {

						TeamReorderModel.SectionModel sect = i.next();

						// Each section overwrites mUpdateUrl and mNumTeams. With several sections
						// all rows are added, but these fields keep the last section's values.
						mUpdateUrl = sect.getBaseURL();
						List<TeamReorderModel.RowModel> rows = sect.getRows();
						mNumTeams = rows.size();
						for (Iterator<TeamReorderModel.RowModel> j = rows.iterator(); j.hasNext(); ) {

							TeamReorderModel.RowModel row = j.next();

							View teamView = mInflater.inflate(R.layout.team_reorder_item, null);
							teamView.setTag(R.id.TAG_LEAGUE_ID, row.getLeagueId());
							teamView.setTag(R.id.TAG_TEAM_ID, row.getTeamId());

							View moveUpTeamButton = teamView.findViewById(R.id.MoveTeamUpButton);
							moveUpTeamButton.setOnClickListener(mOnClickListener);

							View moveDownTeamButton = teamView.findViewById(R.id.MoveTeamDownButton);
							moveDownTeamButton.setOnClickListener(mOnClickListener);

							TextView leagueTextView = (TextView) teamView.findViewById(R.id.League);
							leagueTextView.setText(row.getName());

							TextView teamTextView = (TextView) teamView.findViewById(R.id.Team);
							teamTextView.setText(row.getSubTitle());

							mScrollLayout.addView(teamView);
						}
						// Arrow visibility and the modified flag are set once all rows of the
						// section exist, so a fresh load never counts as a change.
						resetMoveButtons();
						mOrderModified = false;
					}
				}

				// Set the Version Info
				TextView versionView = (TextView) mInflater.inflate(R.layout.settings_version, null);

				String version = "version: " + ESPNFantasyLMApplication.APP_VERSION_NAME
						+ " build: " + ESPNFantasyLMApplication.APP_VERSION_CODE;

				versionView.setText(version);

				// The version label is added after the rows, outside the range that moves and
				// createTeamUpdateParams walk.
				mScrollLayout.addView(versionView);
			}

			hideLoading();
		}

		@Override
		protected void onCancelled() {

			hideLoading();
			super.onCancelled();
		}

		private TeamReorderModel getTeamReorderModelFromUrl(String url) {

			TeamReorderModel model = null;

			if (url != null) {

				JSONObject response = Network.getJSONFromUrl(url, getApplicationContext());
				model = new TeamReorderModel(response);
			}

			return model;
		}
	}

	private class UpdateTeamOrderTask extends AsyncTask<String, Integer, GoAsyncResult> {

		protected void onPreExecute() {

			showLoading();
			super.onPreExecute();
		}

		@Override
		protected GoAsyncResult doInBackground(String... params) {

			GoLog.i(TAG, "UpdateTeamOrderTask: doInBackground");
			GoAsyncResult result = new GoAsyncResult();
			Network.StringResponseHandler stringHandler = new Network.StringResponseHandler();
			try {

				// The body is built from the rows' current order in mScrollLayout. The reply text
				// is read through the string handler.
				Network.doPost(params[0], createTeamUpdateParams(), stringHandler);
				String response = stringHandler.getStringObject();

				if (!SUCCESS_RESPONSE.equalsIgnoreCase(response)) {
					//Something went wrong on the server.
					result.setError(new GoAsyncError("Team Order Error", "Error updating team display order", mFeedUrl));
				}

			} catch (IOException e) {
				e.printStackTrace();
				// A network failure is reported with the same error as a non-"success" reply. The
				// error records the feed URL.
				result.setError(new GoAsyncError("Team Order Error", "Error updating team display order", mFeedUrl));
			}

			return result;
		}

		@Override
		protected void onPostExecute(GoAsyncResult result) {

			if (result != null) {

				if (result.hasError()) {

					setErrorModel(result.getError());
					showDialog(R.id.DIALOG_ERROR);

				} else {

					// The main menu is flagged for reload before closing, so it reflects the new
					// order.
					ESPNFantasyLMApplication.setForceMainMenuReload(true);
					finish();
				}
			}
			hideLoading();
		}

		protected void onCancelled() {

			hideLoading();
			super.onCancelled();
		}
	}

	/**
	 * Builds one pair per row in on-screen order, named "league0", "league1" and so on. Each value
	 * is the row's league id tag, a dash, then its team id tag. Example: a top row tagged league 7
	 * and team 3 yields league0 = "7-3".
	 */
	private List<NameValuePair> createTeamUpdateParams() {

		List<NameValuePair> postParams = new ArrayList<NameValuePair>();

		for (int i = 0; i < mNumTeams; i++) {

			int index = i + mTeamOffset;
			View teamView = mScrollLayout.getChildAt(index);
			String teamString = teamView.getTag(R.id.TAG_LEAGUE_ID) + "-" + teamView.getTag(R.id.TAG_TEAM_ID);
			postParams.add(new BasicNameValuePair("league" + i, teamString));
		}

		return postParams;
	}
}
