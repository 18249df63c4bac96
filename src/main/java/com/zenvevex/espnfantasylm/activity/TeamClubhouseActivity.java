/*
 * Shows a fantasy team clubhouse. A background task loads a page feed, then fills a team-details
 * web view and builds a scrolling tab host from the feed's nav entries. Each tab is a web view
 * loaded from a URL, a web view fed inline HTML, or a native table loaded by another run of the
 * same task; paging, filter and action buttons reload tables the same way. A team-management
 * result comes back as JSON, which refreshes the table through a second task, or as a message
 * shown in a toast. mTabHost and mNavTabs stay null until the page feed succeeds.
 */
package com.zenvevex.espnfantasylm.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.async.GoAsyncResult;
import com.zenvevex.android.commons.util.GoLog;
import com.zenvevex.android.commons.views.GoTabHost;
import com.zenvevex.espn.views.ESPNScrollableTable;
import com.zenvevex.espn.views.EspnWebView;
import com.zenvevex.espn.views.FantasyFilterViewInterface;
import com.zenvevex.espnfantasylm.model.EspnModel;
import com.zenvevex.espnfantasylm.model.EspnNativeTableModel;
import com.zenvevex.espnfantasylm.model.NavContentsModel;
import com.zenvevex.espnfantasylm.model.TeamClubhouseModel;
import com.zenvevex.espnfantasylm.util.Network;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the tab selection listener, so tab changes and the delayed first-tab
 * selection both end in onTabSelectionChanged.
 */
public class TeamClubhouseActivity extends EspnBaseActivity implements
		GoTabHost.OnTabSelectionChanged {
	private static final String TAG = "TeamClubhouseActivity";
	/**
	 * Passed as the first task parameter; doInBackground and onPostExecute both branch on it, and
	 * any other value yields a null result.
	 */
	private static final String TASK_TYPE_PAGE_FEED = "pageFeed";
	private static final String TASK_TYPE_NATIVE_TABLE = "nativeTableFeed";
	private GoTabHost mTabHost;
	private GoTabHost.OnTabSelectionChanged mOnTabSelectionChangedListener;
	/**
	 * Indexed by tab position, so entry i describes tab i of mTabHost.
	 */
	private List<NavContentsModel> mNavTabs;
	private FrameLayout mActivityContentLayout;
	private TeamClubhouseModel mTeamClubhouse;
	private EspnWebView mTeamDetailsWebView;
	/**
	 * Holds at most one live clubhouse task; a new start cancels a running one first.
	 */
	private TeamClubhouseJSONTask mTask;
	private UpdateMyTeamAfterTransactionTask mUpdateTask;
	private String mFeedUrl;
	private InputMethodManager mInputMethodManager;

	private FantasyFilterViewInterface mFilter;

	// Filter stuff
	private JSONObject mFilterJSON;
	private String mCallBackName;

	/**
	 * Set when a result arrives, and cleared at the end of every onResume. onActivityResult runs
	 * before onResume, so the flag makes that resume skip reloading the current web tab.
	 */
	private boolean mReceivedActivityResult = false;

	// Scrollable Table View
	private ESPNScrollableTable mScrollableTable;

	/**
	 * Created with the activity on the main thread, so its delayed runnables run on the UI thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.team_clubhouse, "", R.layout.nav_bar);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mActivityContentLayout = (FrameLayout) findViewById(R.id.ActivityConentLayout);
		mOnTabSelectionChangedListener = this;
		mTeamDetailsWebView = (EspnWebView) findViewById(R.id.TeamDetailsWebView);

		mFeedUrl = intent.getStringExtra("url");
		mCallBackName = getIntent().getStringExtra("callback");
		GoLog.i(TAG, "@@@ feedUrl = " + mFeedUrl);
		// Only the page feed is requested here; tabs and native tables follow once it completes.
		onTeamClubhouseTask(TASK_TYPE_PAGE_FEED, mFeedUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		GoLog.i(TAG, "onActivityResult : requestCode = " + requestCode
				+ " : resultCode = " + resultCode);
		GoLog.i(TAG, "onActivityResult : data = " + data);

		// A null result intent leaves the flag false, so the following onResume reloads the
		// current web tab. When both extras are present, "jsonStr" wins over "msg".
		if (data != null) {
			if (data.hasExtra("jsonStr")) {
				updateMyTeamTabFromIntent(data);
			} else if (data.hasExtra("msg")) {
				final String message = data.getStringExtra("msg");
				GoLog.i(TAG, "onActivityResult : message = " + message);
				if (message != null) {
					// Show the Toast a second after receiving the message
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							GoLog.i(TAG, "onActivityResult : show toast");
							Toast toast = Toast.makeText(mContext, message,
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							toast.show();
						}
					}, 1000);
				}
				// Only the message branch sets the flag here; the JSON branch sets it inside
				// updateMyTeamTabFromIntent.
				mReceivedActivityResult = true;
			}
		}
	}

	/**
	 * Cancels any running clubhouse and update task when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		onCancelTeamClubhouseTask();
		onCancelUpdateTask();
		super.onDestroy();
	}

	/**
	 * Updates the "My Team" tab from the JSON passed back in the result
	 * intent, instead of re-loading the team clubhouse feed.
	 */
	private void updateMyTeamTabFromIntent(Intent data) {
		mReceivedActivityResult = true;
		GoLog.i(TAG, "updateMyTeamTabFromIntent");
		// The tab host exists only after a successful page feed, so any task cancelled here is a
		// native table load. The update task's table must not be joined by a stale one.
		if (mTask != null && mTabHost != null) {
			mTask.cancel(true);
		}
		// If the page feed has not loaded yet, the tab host does not exist and the returned JSON
		// is dropped; the page feed goes on and shows the team as it now stands.
		if (mTabHost != null) {
			mTabHost.setCurrentTab(0);
			String jsonStr = data.getStringExtra("jsonStr");
			onUpdateMyTeamAfterTransaction(jsonStr);
		}
		if (mTabHost != null) {
			mTabHost.setCurrentTab(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-renders the cached team details without any network request.
		if (mTeamClubhouse != null) {
			mTeamDetailsWebView.loadDataWithBaseURL(mFeedUrl,
					mTeamClubhouse.getTeamDetails(), "text/html", "utf-8", null);
		}
		if (!mReceivedActivityResult) {
			// mNavTabs and mTabHost are set together on page feed success, so a non-null mNavTabs
			// means the tab host exists. Only plain "webView" tabs are reloaded, by replaying
			// their selection; inline HTML tabs and native tables are left as they are.
			if (mNavTabs != null && mTabHost.getCurrentView() != null) {
				int index = mTabHost.getCurrentTab();
				if (mNavTabs.get(index) != null) {
					if ("webView".equals(mNavTabs.get(index).getType())) {
						onTabSelectionChanged(mTabHost.getCurrentTab());
					}
				}
			}
		}
		mReceivedActivityResult = false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = super.onCreateDialog(id);
		if (dialog == null) {
			// Only the player filter dialog is created here, once a filter exists. Any other id
			// that the base class does not create stays null.
			if (id == R.id.DIALOG_PLAYER_FILTER && mFilter != null) {
				dialog = mFilter.getFilterDialog(mInflater,
						mOnDialogClickListner);
			} else {
				dialog = null;
			}
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == R.id.DIALOG_PLAYER_FILTER) {
			// Only the player filter id is prepared; other dialog ids pass through untouched.
			mFilter.prepareDialog(dialog, mInflater);
		}
	}

	/**
	 * Only the positive button acts. It clears the current tab's content and reloads its feed URL
	 * with the filter parameters appended after "&", so the feed URL is expected to carry a query
	 * already.
	 */
	private DialogInterface.OnClickListener mOnDialogClickListner = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			switch (whichButton) {
			case DialogInterface.BUTTON_POSITIVE:
				mTabHost.getTabContentView().removeAllViews();
				onTeamClubhouseTask(TASK_TYPE_NATIVE_TABLE, mNavTabs.get(
						mTabHost.getCurrentTab()).getFeedUrl()
						+ "&" + mFilter.filterAsURLParameterString());
				break;
			}
		}
	};

	/**
	 * Creates the content view for each tab
	 */
	private GoTabHost.TabContentFactory mTabContentFactory = new GoTabHost.TabContentFactory() {
		// The tag is matched against nav titles. Only web-view tabs get an inflated EspnWebView;
		// every other tab gets an empty View, and native tables are later added into the shared
		// content view instead.
		@Override
		public View createTabContent(String tag) {
			for (NavContentsModel nav : mNavTabs) {
				if (nav.getTitle() == tag) {
					if ("webView".equalsIgnoreCase(nav.getType())
							|| "webViewHTML".equalsIgnoreCase(nav.getType())) {
						return mInflater.inflate(R.layout.espn_webview, null);
					}
				}
			}
			return new View(mContext);
		}
	};

	@Override
	public void onTabSelectionChanged(int position) {
		GoLog.i(TAG, "onTabSelectionChanged : " + position);
		mInputMethodManager.hideSoftInputFromWindow(
				mTabHost.getApplicationWindowToken(), 0);

		// Start of a new tab change, always defer to the latest one if the user
		// selects
		// multiple tabs quickly.
		onCancelTeamClubhouseTask();

		// Selection can be delivered before mNavTabs is set, in which case only the keyboard hide
		// and the cancel happen.
		if (mNavTabs != null) {
			NavContentsModel nav = mNavTabs.get(position);

			View contentView = mTabHost.getCurrentView();
			if ("webView".equals(nav.getType())) {
				if (contentView instanceof EspnWebView) {
					((EspnWebView) contentView).loadUrl(nav.getFeedUrl());
				}
			} else if ("webViewHTML".equals(nav.getType())) {
				if (contentView instanceof EspnWebView) {
					((EspnWebView) contentView).loadDataWithBaseURL(mFeedUrl,
							nav.getHTML(), "text/html", "utf-8", null);
				}
			} else if ("nativeTable".equals(nav.getType())) {
				mTabHost.getTabContentView().removeAllViews();
				onTeamClubhouseTask(TASK_TYPE_NATIVE_TABLE, nav.getFeedUrl());
			}
		}
	}

	/**
	 * Uses the same pattern as onTeamClubhouseTask. If a still-running update task cannot be
	 * cancelled, no new update starts and a short toast is shown.
	 */
	private void onUpdateMyTeamAfterTransaction(String jsonStr) {
		GoLog.i(TAG, "onShowNativeTable");
		// Cancel any existing AsyncTask looking for updates
		if (mUpdateTask == null
				|| mUpdateTask.getStatus() == AsyncTask.Status.FINISHED) {
			mUpdateTask = (UpdateMyTeamAfterTransactionTask) new UpdateMyTeamAfterTransactionTask()
					.execute(jsonStr);
		} else {
			if (mUpdateTask.cancel(true)) {
				mUpdateTask = (UpdateMyTeamAfterTransactionTask) new UpdateMyTeamAfterTransactionTask()
						.execute(jsonStr);
			} else {
				Toast.makeText(mContext, "Could not cancel LeagueTask",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Start a new Async Task
	 */
	private void onTeamClubhouseTask(String taskType, String url) {
		GoLog.i(TAG, "onTeamClubhouseTask");

		// Cancel any existing AsyncTask looking for updates
		if (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED) {
			mTask = (TeamClubhouseJSONTask) new TeamClubhouseJSONTask()
					.execute(taskType, url);
		} else {
			if (mTask.cancel(true)) {
				mTask = (TeamClubhouseJSONTask) new TeamClubhouseJSONTask()
						.execute(taskType, url);
			} else {
				Toast.makeText(mContext, "Could not cancel LeagueTask",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Only a RUNNING task is cancelled and forgotten; a PENDING one stays in mTask, and the next
	 * start then cancels it through onTeamClubhouseTask.
	 */
	private void onCancelTeamClubhouseTask() {
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
			mTask = null;
		}
	}

	private void onCancelUpdateTask() {
		if (mUpdateTask != null
				&& mUpdateTask.getStatus() == AsyncTask.Status.RUNNING) {
			mUpdateTask.cancel(true);
			mUpdateTask = null;
		}
	}

	/**
	 * Whatever URL failed, the retry reloads the whole page feed from mFeedUrl.
	 */
	@Override
	protected void onRetryUrl(String url) {
		onTeamClubhouseTask(TASK_TYPE_PAGE_FEED, mFeedUrl);
	}

	/**
	 * Handed to every scrollable table. The previous and more buttons carry their page URL as the
	 * view tag. The action button carries a TeamManagementActionModel; the launched activity's
	 * answer arrives in onActivityResult.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GoLog.i(TAG, "onClick");
			switch (v.getId()) {
			case R.id.NativeTablePreviousButton:
			case R.id.NativeTableMoreButton:
				mTabHost.getTabContentView().removeAllViews();
				onTeamClubhouseTask(TASK_TYPE_NATIVE_TABLE,
						(String) v.getTag());
				break;
			case R.id.FilterButton:
				showDialog(R.id.DIALOG_PLAYER_FILTER);
				break;
			case R.id.SearchButton:
				onSearchRequested();
				break;
			case R.id.NativeTableActionButton:
				EspnNativeTableModel.TeamManagementActionModel action = (EspnNativeTableModel.TeamManagementActionModel) v.getTag();
				Intent intent = new Intent(mContext,
						TeamManagementActivity.class);
				intent.putExtra("url", action.getActionUrl());
				intent.putExtra("actionType", action.getActionType());
				startActivityForResult(intent, R.id.REQUEST_CODE_GENERAL);
				break;
			}
		}
	};

	/**
	 * Builds a fresh table on each call and only adds it; callers clear the content view
	 * beforehand when a table is replaced. Called from onPostExecute, so runOnUiThread runs the
	 * add immediately.
	 */
	private void updateNativeTable(EspnNativeTableModel model) {
		mScrollableTable = new ESPNScrollableTable(mContext);

		mScrollableTable.updateData(model, mOnClickListener);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTabHost.getTabContentView().addView(mScrollableTable);
			}
		});
	}

	/**
	 * A null model shows nothing. Otherwise the toast shows the message text plus one inflated
	 * detail row per detail entry.
	 */
	private void showMessage(EspnNativeTableModel.MessageModel model) {
		if (model != null) {
			LinearLayout layout = (LinearLayout) mInflater.inflate(
					R.layout.message_toast,
					(ViewGroup) findViewById(R.id.toast_layout_root));
			TextView text = (TextView) layout.findViewById(R.id.MessageText);
			text.setText(model.getText());
			for (EspnNativeTableModel.MessageDetailModel detail : model.getDetails()) {
				View view = mInflater.inflate(R.layout.message_detail, null);
				TextView action = (TextView) view
						.findViewById(R.id.MessageAction);
				TextView name = (TextView) view.findViewById(R.id.MessageName);
				action.setText(detail.getName());
				name.setText(detail.getAction());
				layout.addView(view);
			}
			Toast toast = new Toast(mContext);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.setView(layout);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Loads either the team clubhouse page feed or a native table feed.
	 */
	private class TeamClubhouseJSONTask extends
			AsyncTask<String, Integer, GoAsyncResult> {

		/**
		 * Written on the background thread in doInBackground, then read on the UI thread in
		 * onPostExecute to pick the result branch.
		 */
		private String mType;

		@Override
		protected void onPreExecute() {
			showLoading();
			super.onPreExecute();
		}

		@Override
		protected GoAsyncResult doInBackground(String... params) {
			EspnModel model = null;
			// AsyncTask params
			mType = params[0];
			if (TASK_TYPE_PAGE_FEED.equals(mType)) {
				JSONObject json = Network.getJSONFromUrl(params[1],
						getApplicationContext());
				model = new TeamClubhouseModel(json);
			} else if (TASK_TYPE_NATIVE_TABLE.equals(mType)) {
				model = getNativeTableModelFromUrl(params[1]);
			}

			return model;
		}

		@Override
		protected void onPostExecute(GoAsyncResult result) {
			// A null page-feed result builds no tabs; the loading indicator is still hidden below.
			if (TASK_TYPE_PAGE_FEED.equals(mType)) {
				if (result != null) {
					GoLog.i(TAG, result.toString());
					mTeamClubhouse = (TeamClubhouseModel) result;
					if (mTeamClubhouse.hasError()) {
						setErrorModel(mTeamClubhouse.getError());
						showDialog(R.id.DIALOG_ERROR);
					} else {
						mTeamDetailsWebView.loadDataWithBaseURL(mFeedUrl,
								mTeamClubhouse.getTeamDetails(), "text/html",
								"utf-8", null);
						GoLog.i(TAG, "activity feed = "
								+ mTeamClubhouse.getActivityFeed());
						setTitle(mTeamClubhouse.getTeamName());
						mNavTabs = mTeamClubhouse.getNavContents();
						// The tab host is created only on this success path, which is why other
						// code checks mTabHost for null.
						mTabHost = createScrollingTabHost(mNavTabs,
								mTabContentFactory);
						mTabHost.setOnTabSelectionListener(mOnTabSelectionChangedListener);
						mActivityContentLayout.addView(mTabHost);
						// Select the first tab after a short delay
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mOnTabSelectionChangedListener
										.onTabSelectionChanged(0);
							}
						}, 250);
					}
				}
			} else if (TASK_TYPE_NATIVE_TABLE.equals(mType)) {
				// A null result from an empty response shows nothing.
				if (result != null && result.hasError()) {
					setErrorModel(result.getError());
					showDialog(R.id.DIALOG_ERROR);
				} else if (result != null) {
					updateNativeTable((EspnNativeTableModel) result);
				}
			}
			// Reached on every completed path, including null results, so loading never stays
			// shown after completion.
			hideLoading();
		}

		@Override
		protected void onCancelled() {
			// A cancelled task never reaches onPostExecute, so the indicator shown in onPreExecute
			// is hidden here instead.
			hideLoading();
			super.onCancelled();
		}

		/**
		 * Requests the given URL and parses the JSON response into a native
		 * table model, or returns null when nothing was received.
		 */
		private EspnNativeTableModel getNativeTableModelFromUrl(String url) {
			EspnNativeTableModel tableModel = null;
			JSONObject json = null;

			// Blocking network call; it is safe only because it runs inside doInBackground.
			json = Network.getJSONFromUrl(url, getApplicationContext());

			if (json != null) {
				tableModel = new EspnNativeTableModel(json);
			}

			return tableModel;
		}
	}

	/**
	 * Parses the transaction result JSON, refreshes the native table and
	 * shows the returned message.
	 */
	private class UpdateMyTeamAfterTransactionTask extends
			AsyncTask<String, Integer, GoAsyncResult> {

		@Override
		protected void onPreExecute() {
			showLoading();
			super.onPreExecute();
		}

		/**
		 * The JSON string comes from the result intent, so no network is used. Malformed JSON is
		 * only logged and yields null, which shows neither a table nor a message.
		 */
		@Override
		protected GoAsyncResult doInBackground(String... params) {
			EspnNativeTableModel tableModel = null;
			JSONObject json = null;

			try {
				json = new JSONObject(params[0]);
				if (json != null) {
					tableModel = new EspnNativeTableModel(json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return tableModel;
		}

		@Override
		protected void onPostExecute(GoAsyncResult result) {
			EspnNativeTableModel model = (EspnNativeTableModel) result;
			if (model != null) {
				updateNativeTable(model);
			}
			// The message comes from the same parsed model, so a failed parse shows no toast.
			showMessage(model != null ? model.getMessage() : null);
			hideLoading();
		}

		@Override
		protected void onCancelled() {
			// Mirrors the clubhouse task: a cancelled update still hides the loading indicator.
			super.onCancelled();
			hideLoading();
		}
	}

}
