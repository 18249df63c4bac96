/*
 * Runs one roster transaction (move, add, claim, drop or trade) as a series of JSON feed pages.
 * onCreate reads the action type and feed URL from the intent and loads the first page through
 * TeamManagementJSONTask. That task fills the scroll layout with checkable player rows, and the
 * rows record picks in mSelectedPlayers and mCheckedViews, both keyed by player id. The right nav
 * button then does one of three things: it submits a feed URL through SubmitActionJSONTask, shows
 * a confirm dialog, or, for trades, starts a new instance of this activity for the next page.
 * onActivityResult forwards every child result and finishes, so a chain of trade pages unwinds
 * back to the first caller together.
 */
package com.zenvevex.espnfantasylm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.async.GoAsyncResult;
import com.zenvevex.android.commons.util.GoLog;
import com.zenvevex.espnfantasylm.model.EspnNativeTableModel;
import com.zenvevex.espnfantasylm.model.TeamManagementModel;
import com.zenvevex.espnfantasylm.model.TeamManagementModel.FaabModel;
import com.zenvevex.espnfantasylm.model.TeamManagementModel.OfferDurationModel;
import com.zenvevex.espnfantasylm.model.TeamManagementModel.PickerItemModel;
import com.zenvevex.espnfantasylm.model.TeamManagementModel.PlayerGroupModel;
import com.zenvevex.espnfantasylm.model.TeamManagementModel.PlayerModel;
import com.zenvevex.espnfantasylm.model.TradeResultModel;
import com.zenvevex.espnfantasylm.util.Network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Implements TextWatcher only so that onTextChanged can check the FAAB bid typed into the bid
 * field, enabling or disabling the right button as the user types.
 */
public class TeamManagementActivity extends EspnBaseActivity implements TextWatcher {

	private static final String TAG = "TeamManagementActivity";

	/**
	 * Action names are compared case-insensitively with the "actionType" extra. claimDrop and
	 * addDrop only choose the title in onCreate; none of the isX helpers matches them, so their
	 * button press falls through to the confirm dialog.
	 */
	private static final String ACTION_MOVE = "move";
	private static final String ACTION_ADD = "add";
	private static final String ACTION_CLAIM = "claim";
	private static final String ACTION_CLAIM_DROP = "claimDrop";
	private static final String ACTION_ADD_DROP = "addDrop";
	private static final String ACTION_DROP = "drop";
	private static final String ACTION_TRADE = "trade";

	/**
	 * The task type is the first argument given to TeamManagementJSONTask, and it picks which
	 * model doInBackground parses and which branch onPostExecute runs.
	 */
	private static final String TASK_TYPE_PAGE_FEED = "pageFeed";
	private static final String TASK_TYPE_SUBMIT_ACTION = "submitAction";
	private static final String TASK_TYPE_TRADE_SUBMIT = "tradeSubmit";

	/**
	 * Trade page numbers travel in the "currentPage" extra. Each trade step runs in its own
	 * activity instance: receive, then send, then options, and a drop page only when a trade
	 * result asks for a drop.
	 */
	private static final int TRADE_PLAYER_PAGE_SELECT_RECEIVE_PLAYERS = 0;
	private static final int TRADE_PLAYER_PAGE_SELECT_SEND_PLAYERS = 1;
	private static final int TRADE_PLAYER_PAGE_OPTIONS = 2;
	private static final int TRADE_PLAYER_PAGE_COMMITING = 3;
	private static final int TRADE_PLAYER_PAGE_DROP = 4;
	/**
	 * A hand-picked dialog id, kept apart from the R.id dialog ids. It is shown from onCreate for
	 * the drop action before any feed is loaded.
	 */
	private static final int DIALOG_DROP_PLAYER = 12345;

	/**
	 * At most one instance of each task is kept here; onTeamManagementTask and onSubmitTask
	 * replace it, and the cancel methods clear it.
	 */
	private TeamManagementJSONTask mTask;
	private SubmitActionJSONTask mSubmitTask;

	/**
	 * Null until the first page feed finishes parsing. onPostExecute replaces it with each newly
	 * loaded page feed.
	 */
	private TeamManagementModel mTeamManagementModel;
	private String mActionType;
	private String mFeedUrl;
	/**
	 * Read from the intent only for trades; other actions leave it at 0.
	 */
	private int mCurrentPage;
	private LinearLayout mScrollLayout;
	private TextView mInstructions;

	/**
	 * Selected players keyed by player id. For non-trade actions, clicking a row clears earlier
	 * picks, while trades let picks build up; mCheckedViews mirrors the keys so that earlier rows
	 * can be unchecked.
	 */
	private Map<String, PlayerModel> mSelectedPlayers = new HashMap<String, PlayerModel>();
	private Map<String, CheckedTextView> mCheckedViews = new HashMap<String, CheckedTextView>();
	private EditText mBidEditText;

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// The left button closes the activity without setting a result.
			if (v.getId() == R.id.NavButtonLeft) {
				finish();

			} else if (v.getId() == R.id.NavButtonRight) {

				// Move submits straight away, with no confirmation, using the feed URL of
				// whichever entry the map iterator yields first. Nothing is sent if no player is
				// selected.
				if (isMove()) {
					final Collection<PlayerModel> values = mSelectedPlayers.values();
					final Iterator<PlayerModel> iterator = values.iterator();
					if (iterator.hasNext()) {
						final PlayerModel player = iterator.next();
						onSubmitTask(player.getFeedUrl());
					}
				} else if (isAdd() || isClaim() || isDrop()) {

					// With a selection, the confirm dialog is removed and then shown again so that
					// it is rebuilt and names the currently selected player.
					if (mSelectedPlayers != null && !mSelectedPlayers.isEmpty()) {
						removeDialog(R.id.DIALOG_TEAM_MANAGEMENT_ACTION_CONFIRM);
						showDialog(R.id.DIALOG_TEAM_MANAGEMENT_ACTION_CONFIRM);
					} else {
						// With nothing selected, a button reading "done" ends the activity; any
						// other label moves on to the feed's next URL.
						if ("done".equalsIgnoreCase(((Button) v).getText().toString())) {
							finish();
						} else {
							String feedUrl = mTeamManagementModel.getNextFeedUrl();
							// When the page has a FAAB section, the raw bid text is appended to
							// the end of the next feed URL, e.g. next URL plus "15". That URL is
							// reloaded as a page feed and the keyboard is hidden; without FAAB the
							// next URL is submitted directly.
							if(mTeamManagementModel.getFaab() != null) {
								View view = findViewById(R.id.BidEditText);
								if(view != null) {
									feedUrl += ((EditText)view).getText();
								}
								onTeamManagementTask(TASK_TYPE_PAGE_FEED, feedUrl);
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
							} else {
								onSubmitTask(feedUrl);
							}
						}
					}

				} else if (isTrade()) {

					String url;
					Intent intent;
					// The receive and send pages each start a child activity for the following
					// page. Its URL is the next feed URL with the selected ids appended, e.g. next
					// URL plus "101,205".
					switch (mCurrentPage) {
						case TRADE_PLAYER_PAGE_SELECT_RECEIVE_PLAYERS:
							url = mTeamManagementModel.getNextFeedUrl();
							String playerIds = getSelectedPlayersAsCommaSeparatedString();
							intent = new Intent(mContext, TeamManagementActivity.class);
							intent.putExtra("actionType", "trade");
							intent.putExtra("url", url + playerIds);
							intent.putExtra("currentPage", TRADE_PLAYER_PAGE_SELECT_SEND_PLAYERS);
							startActivityForResult(intent, R.id.REQUEST_CODE_GENERAL);
							break;

						case TRADE_PLAYER_PAGE_SELECT_SEND_PLAYERS:
							url = mTeamManagementModel.getNextFeedUrl();
							playerIds = getSelectedPlayersAsCommaSeparatedString();
							intent = new Intent(mContext, TeamManagementActivity.class);
							intent.putExtra("actionType", "trade");
							intent.putExtra("url", url + playerIds);
							intent.putExtra("currentPage", TRADE_PLAYER_PAGE_OPTIONS);
							startActivityForResult(intent, R.id.REQUEST_CODE_GENERAL);
							break;

						case TRADE_PLAYER_PAGE_OPTIONS:
							// The button is enabled before the options feed has loaded.
							if (mTeamManagementModel == null) {
								break;
							}
							// Comments are URL-encoded as UTF-8; if encoding throws, an empty
							// comments text is sent.
							String comments = "";
							if (mComments != null) {
								try {
									comments = URLEncoder.encode(mComments.getText().toString(), "UTF-8");
									GoLog.i(TAG, "comments = " + comments);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}

							StringBuilder tempUrl = new StringBuilder();
							tempUrl.append(mTeamManagementModel.getNextFeedUrl());
							// The duration sent is the id of the picker item selected in the
							// spinner, not its position; a feed without a duration section sends none.
							if (mTradeDurationSpinner != null) {
								tempUrl.append("&duration=" + ((PickerItemModel) mTradeDurationSpinner.getSelectedItem()).getId());
							}
							// mHasComments shows whether the options feed offered the email
							// comments section, not the current state of the toggle.
							tempUrl.append("&sendEmailComments=" + mHasComments);
							tempUrl.append("&commentsText=" + comments);
							GoLog.i(TAG, "url = " + tempUrl.toString());
							onTeamManagementTask(TASK_TYPE_TRADE_SUBMIT, tempUrl.toString());
							break;

						// On the drop page, the chosen ids go back as a trade submit, so the
						// response is handled by the trade-result branch.
						case TRADE_PLAYER_PAGE_DROP:
							url = mTeamManagementModel.getNextFeedUrl();
							playerIds = getSelectedPlayersAsCommaSeparatedString();
							onTeamManagementTask(TASK_TYPE_TRADE_SUBMIT, url + playerIds);
							break;
					}

				} else {
					// Reached for claimDrop, addDrop and any other action name that no isX helper
					// matches.
					removeDialog(R.id.DIALOG_TEAM_MANAGEMENT_ACTION_CONFIRM);
					showDialog(R.id.DIALOG_TEAM_MANAGEMENT_ACTION_CONFIRM);
				}
			}
		}
	};

	/**
	 * Joins the ids of non-null selected players with commas in map iteration order, e.g. ids 7
	 * and 12 give "7,12". The trailing comma is removed, and an empty selection gives "".
	 */
	private String getSelectedPlayersAsCommaSeparatedString() {
		GoLog.i(TAG, "getSelectedPlayersAsCommaSeparatedString : selectedPlayers size = " + mSelectedPlayers.size());
		final StringBuilder builder = new StringBuilder();
		final Collection<PlayerModel> values = mSelectedPlayers.values();
		final Iterator<PlayerModel> iterator = values.iterator();
		while (iterator.hasNext()) {
			final PlayerModel player = iterator.next();
			if (player != null) {
				GoLog.i(TAG, "getSelectedPlayersAsCommaSeparatedString : " + player.getPlayerName());
				builder.append(player.getPlayerId() + ",");
			}
		}
		String playerIds = builder.toString();
		if (playerIds.endsWith(",")) {
			playerIds = playerIds.substring(0, playerIds.length() - 1);
		}
		return playerIds;
	}

	/**
	 * Set to true only when an options feed includes the send-email section, and sent as the
	 * sendEmailComments parameter.
	 */
	private boolean mHasComments = false;
	// trademanagement
	private EditText mComments;
	private TextView mCommentsLabel;

	/**
	 * Created only when the options feed has an offer duration section; otherwise it stays null
	 * and no duration is sent.
	 */
	private Spinner mTradeDurationSpinner;

	/**
	 * Shows or hides the comments box and its label together. The options page also calls it once
	 * with the feed's initial value so that visibility is right before the toggle is touched.
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckChangedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				mComments.setVisibility(View.VISIBLE);
				mCommentsLabel.setVisibility(View.VISIBLE);
			} else {
				mComments.setVisibility(View.GONE);
				mCommentsLabel.setVisibility(View.GONE);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The action type and trade page are read before the layout calls, so they are already set
		// when postSetContentView checks them.
		final Intent intent = getIntent();

		mActionType = intent.getStringExtra("actionType");

		intent.getExtras();
		GoLog.i(TAG, "ActionType = " + mActionType);

		if (ACTION_TRADE.equalsIgnoreCase(mActionType)) {
			mCurrentPage = intent.getIntExtra("currentPage", 0);
			GoLog.i(TAG, "currentPage = " + mCurrentPage);
		}

		setContentView(R.layout.team_management, "", R.layout.team_management_bar);
		super.onCreate(savedInstanceState);

		mInstructions = (TextView) findViewById(R.id.Instructions);
		if (ACTION_MOVE.equalsIgnoreCase(mActionType)) {
			setTitle("Move Player");
		} else if (ACTION_ADD.equalsIgnoreCase(mActionType)) {
			setTitle("Add Player");
		} else if (ACTION_CLAIM.equalsIgnoreCase(mActionType) || ACTION_CLAIM_DROP.equalsIgnoreCase(mActionType)) {
			setTitle("Claim Player");
		} else if (ACTION_ADD_DROP.equalsIgnoreCase(mActionType)) {
			setTitle("Add Player");
		} else if (ACTION_TRADE.equalsIgnoreCase(mActionType)) {
			setTitle("Trade Player");
		}

		// The drop action first shows a confirmation built from the optional TITLE and TEXT
		// extras; the feed is only loaded if the user taps Continue.
		mFeedUrl = intent.getStringExtra("url");
		if (ACTION_DROP.equals(mActionType)) {
			dropAlertText = intent.getExtras().getString("TEXT");
			dropAlertTitle = intent.getExtras().getString("TITLE");
			showDialog(DIALOG_DROP_PLAYER);
		} else {
			onTeamManagementTask(TASK_TYPE_PAGE_FEED, mFeedUrl);

		}
	}

	/**
	 * Fetches the submit URL as a string, using the first element of the array Network returns. A
	 * non-null body is passed back as the "jsonStr" extra with RESULT_OK and the activity
	 * finishes; a null body only hides the loading indicator and leaves the page as it is.
	 */
	private class SubmitActionJSONTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			showLoading();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			return Network.getStringFromUrl(url)[0];
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				GoLog.i(TAG, "TASK_TYPE_SUBMIT_ACTION");
				GoLog.i(TAG, "result = " + result);
				Intent intent = new Intent();
				intent.setClass(mContext, LeagueActivity.class);
				intent.putExtra("jsonStr", result);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			GoLog.i(TAG, "TASK_TYPE_SUBMIT_ACTION :DONE");
			hideLoading();
		}

		@Override
		protected void onCancelled() {
			hideLoading();
			super.onCancelled();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Checks the bid on every edit. With budget 100 and minimum 1, "1" to "100" enable the button,
	 * while "0", "101", "" and "abc" disable it, because text that is not a number becomes -1.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		int bidValue = -1;
		try {
			bidValue = Integer.parseInt(s.toString());
		} catch (NumberFormatException e) {
			bidValue = -1;
		}
		
		final boolean validBid = bidValue > -1 && bidValue <= mTeamManagementModel.getFaab().getBudget() && bidValue >= mTeamManagementModel.getFaab().getMinBid();

		mNavButtonRight.setEnabled(validBid);
	}

	/**
	 * Cancels both tasks whenever the activity pauses, which includes starting a child trade page.
	 */
	@Override
	protected void onPause() {
		onCancelSubmitTask();
		onCancelTeamManagementTask();
		super.onPause();
	}

	/**
	 * Back finishes without setting a result, so the caller receives the standard canceled result
	 * unless a result was set earlier.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Whatever the request code, the child's result code and data (such as the trade "msg") are
	 * passed up unchanged and this page closes too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		GoLog.i(TAG, "onActivityResult : requestCode = " + requestCode + " : resultCode = " + resultCode);
		GoLog.i(TAG, "onActivityResult : data = " + data);

		setResult(resultCode, data);
		finish();
	}

	/**
	 * Starts a new submit if none exists or the last one has finished. Otherwise the running one
	 * is cancelled and replaced; if cancelling fails, a toast is shown and the old task keeps
	 * running.
	 */
	private void onSubmitTask(String feedUrl) {
		GoLog.i(TAG, "onSubmitTask");
		if (mSubmitTask == null || mSubmitTask.getStatus() == AsyncTask.Status.FINISHED) {
			mSubmitTask = (SubmitActionJSONTask) new SubmitActionJSONTask().execute(feedUrl);
		} else if (mSubmitTask.cancel(true)) {
			mSubmitTask = (SubmitActionJSONTask) new SubmitActionJSONTask().execute(feedUrl);
		} else {
			Toast.makeText(mContext, "Could not cancel SubmitActionJSONTask", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only a task in the RUNNING state is cancelled; the loading indicator is hidden and the
	 * reference cleared.
	 */
	private void onCancelSubmitTask() {
		if (mSubmitTask != null && mSubmitTask.getStatus() == Status.RUNNING) {
			mSubmitTask.cancel(true);
			hideLoading();
			mSubmitTask = null;
		}
	}

	private void onTeamManagementTask(String taskType, String feedUrl) {
		GoLog.i(TAG, "onTeamManagementTask");
		if (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED) {
			mTask = (TeamManagementJSONTask) new TeamManagementJSONTask().execute(taskType, feedUrl);
		} else if (mTask.cancel(true)) {
			mTask = (TeamManagementJSONTask) new TeamManagementJSONTask().execute(taskType, feedUrl);
		} else {
			Toast.makeText(mContext, "Could not cancel TeamManagement Task", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same as onCancelSubmitTask, but for the page-feed and trade-submit task.
	 */
	private void onCancelTeamManagementTask() {
		if (mTask != null && mTask.getStatus() == Status.RUNNING) {
			mTask.cancel(true);
			hideLoading();
			mTask = null;
		}
	}

	private String dropAlertTitle;
	private String dropAlertText;

	/**
	 * showDialog builds each id only once per activity, so the confirm dialog, which captures the
	 * selected player at creation time, is removed before each show.
	 */
	protected Dialog onCreateDialog(int id) {
		// The base class is asked first, so dialogs it knows, such as the error dialog, come from
		// there.
		Dialog dialog = super.onCreateDialog(id);

		if (dialog == null) {
			if (id == R.id.DIALOG_TEAM_MANAGEMENT_ACTION_CONFIRM) {
				// Requires at least one selected player, because next() is called without a check.
				// The dialog's Continue button submits that player's feed URL.
				final Collection<PlayerModel> values = mSelectedPlayers.values();
				final Iterator<PlayerModel> iterator = values.iterator();
				final PlayerModel player = iterator.next();

				dialog = new AlertDialog.Builder(mContext).setIcon(R.drawable.icon).setCancelable(false).setTitle("Confirm Transaction").setMessage("Are you sure you wish to drop \n" + player.getPlayerName() + " " + player.getPlayerTeam() + " " + player.getPlayerPosition() + "?").setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						onSubmitTask(player.getFeedUrl());
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// User clicked Cancel.
					}
				}).create();
			} else if (id == DIALOG_DROP_PLAYER) {
				// Continue loads the drop feed. Cancel returns RESULT_OK with an empty intent and
				// finishes, so the caller treats it as a completed step carrying no message.
				dialog = new AlertDialog.Builder(mContext).setIcon(R.drawable.icon).setCancelable(false).setTitle(dropAlertTitle == null ? "Drop player" : dropAlertTitle).setMessage(dropAlertText == null ? "Are you sure you want to drop this player?" : dropAlertText).setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						onTeamManagementTask(TASK_TYPE_PAGE_FEED, mFeedUrl);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// User clicked Cancel.
						final Intent data = new Intent();
						setResult(Activity.RESULT_OK, data);
						finish();
					}
				}).create();
			}
		}
		return dialog;
	};

	@Override
	protected void postSetContentView() {
		super.postSetContentView();
		// The right button is shown but disabled until a row is picked or the feed enables it. The
		// options page enables it at once, which is why onClick checks for a missing model there.
		mNavButtonRight.setVisibility(View.VISIBLE);
		mNavButtonRight.setEnabled(false);

		if (isTrade()) {
			switch (mCurrentPage) {
				case TRADE_PLAYER_PAGE_SELECT_RECEIVE_PLAYERS:
				case TRADE_PLAYER_PAGE_SELECT_SEND_PLAYERS:
					((Button) mNavButtonRight).setText("Next");
					break;
				case TRADE_PLAYER_PAGE_OPTIONS:
					mNavButtonRight.setEnabled(true);
					break;
			}
		}

		mNavButtonRight.setOnClickListener(mOnClickListener);
	}

	/**
	 * Takes the arguments as (task type, URL). An unknown type returns null, and onPostExecute
	 * then only hides the loading indicator.
	 */
	private class TeamManagementJSONTask extends AsyncTask<String, Integer, GoAsyncResult> {

		private String mType;

		@Override
		protected void onPreExecute() {
			showLoading();
			super.onPreExecute();
		}

		@Override
		protected GoAsyncResult doInBackground(String... params) {
			mType = params[0];
			String url = null;
			GoAsyncResult result = null;
			if (TASK_TYPE_PAGE_FEED.equals(mType)) {
				url = params[1];
				result = getTeamManagementModelFromUrl(url);
			} else if (TASK_TYPE_TRADE_SUBMIT.equals(mType)) {
				url = params[1];
				result = getTradeResultModelFromUrl(url);
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			hideLoading();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(GoAsyncResult result) {

			if (result != null) {

				GoLog.i(TAG, "onPostExecute = " + mType);
				if (TASK_TYPE_PAGE_FEED.equals(mType)) {

					mTeamManagementModel = (TeamManagementModel) result;

					// A feed error opens the error dialog; onRetryUrl reloads the original feed
					// URL.
					if (mTeamManagementModel.hasError()) {
						setErrorModel(mTeamManagementModel.getError());
						showDialog(R.id.DIALOG_ERROR);
					} else {

						mInstructions.setText(mTeamManagementModel.getInstructions());
						// When the feed enables the right button, it also supplies the button's
						// label and the left button is hidden.
						if (mTeamManagementModel.isRightButtonEnabled()) {
							mNavButtonRight.setEnabled(true);
							((Button) mNavButtonRight).setText(mTeamManagementModel.getRightButton());
							mNavButtonLeft.setVisibility(View.INVISIBLE);
						} else {
							mNavButtonRight.setEnabled(false);
						}

						GoLog.i(TAG, "isTransactionSuccess = " + mTeamManagementModel.isTransactionSuccess());
						// Transaction not successful, populate table
						if (!mTeamManagementModel.isTransactionSuccess()) {

							if (mScrollLayout == null) {
								mScrollLayout = (LinearLayout) findViewById(R.id.ScrollLayout);
							}

							// populate table
							mScrollLayout.removeAllViews();

							// The FAAB block shows the minimum bid and the budget above the player
							// rows.
							if (mTeamManagementModel.getFaab() != null) {
								FaabModel faabModel = mTeamManagementModel.getFaab();
								View view = mInflater.inflate(R.layout.team_management_faab, null);
								TextView textView = (TextView) view.findViewById(R.id.MinBidText);
								textView.setText(faabModel.getMinBidText());
								textView = (TextView) view.findViewById(R.id.MinBid);
								textView.setText(Integer.toString(faabModel.getMinBid()));
								textView = (TextView) view.findViewById(R.id.BudgetText);
								textView.setText(faabModel.getBudgetText());
								textView = (TextView) view.findViewById(R.id.Budget);
								textView.setText(Integer.toString(faabModel.getBudget()));
								mBidEditText = (EditText) view.findViewById(R.id.BidEditText);
								// If the budget is below the minimum bid, bidding is shut off: the
								// field shows "n/a" and no watcher is attached. Otherwise the
								// watcher is added before the default bid is set, so the default
								// is checked at once.
								if (faabModel.getBudget() >= faabModel.getMinBid()) {
									mNavButtonRight.setEnabled(true);
									mBidEditText.addTextChangedListener(TeamManagementActivity.this);
									mBidEditText.setText(faabModel.getDefaultBid());
								} else {
									mNavButtonRight.setEnabled(false);
									mBidEditText.setEnabled(false);
									mBidEditText.setText("n/a");
								}
								mScrollLayout.addView(view);
							}

							for (PlayerGroupModel playerGroup : mTeamManagementModel.getTableContents()) {

								final List<PlayerModel> players = playerGroup.getPlayers();
								// Groups without players get no title row.
								if (players.size() > 0) {
									TextView titleView = (TextView) mInflater.inflate(R.layout.team_management_title, null);
									titleView.setText(playerGroup.getTitle());
									mScrollLayout.addView(titleView);

									for (PlayerModel player : players) {

										final SpannableStringBuilder builder = new SpannableStringBuilder();

										if (player.getSlot() != null) {
											String slot = player.getSlot();
											// pad the slot name to five characters
											if (slot != null && slot.length() > 0) {
												while (slot.length() < 5) {
													slot += " ";
												}
											}
											builder.append(slot);
										}

										final String playerName = " " + player.getPlayerName();
										final String teamAndPosition = " " + player.getPlayerTeam() + " " + player.getPlayerPosition();

										// Undroppable rows are grey italic throughout. Other rows
										// show the slot in grey bold, the name in white bold with
										// two leading spaces, and team and position in white
										// unless the name is "Empty".
										if (player.isUndropable()) {

											builder.append(playerName);
											builder.append(teamAndPosition);

											int start = 0;
											int end = builder.length();
											builder.setSpan(new ForegroundColorSpan(0xff8d8e8f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
											builder.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

										} else {
											int start = 0;
											int end = builder.length();
											builder.setSpan(new ForegroundColorSpan(0xff8d8e8f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
											builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

											builder.append(" " + playerName);
											start = end;
											end = builder.length();
											builder.setSpan(new ForegroundColorSpan(Color.WHITE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
											builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

											if (!"Empty".equalsIgnoreCase(player.getPlayerName())) {
												start = end;
												builder.append(teamAndPosition);
												end = builder.length();
												builder.setSpan(new ForegroundColorSpan(Color.WHITE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
											}

										}

										// On the options page these plain rows are cleared and
										// rebuilt further down, in the trade-request layout.
										if (isTrade() && mCurrentPage == TRADE_PLAYER_PAGE_OPTIONS) {

											TextView textView = (TextView) mInflater.inflate(R.layout.team_management_player, null);
											textView.setText(builder);
											mScrollLayout.addView(textView);

										} else {

											CheckedTextView checkedTextView = (CheckedTextView) mInflater.inflate(R.layout.team_management_single_choice, null);
											checkedTextView.setTag(player);
											checkedTextView.setText(builder);

											if (!player.isUndropable()) {

												checkedTextView.setEnabled(true);

												// Toggles the row. For non-trade actions, checking a
												// row unchecks and forgets every earlier pick, so at
												// most one stays chosen; trades keep adding. The
												// right button is enabled exactly while any player
												// is selected.
												checkedTextView.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(View v) {

														CheckedTextView cv = (CheckedTextView) v;
														cv.toggle();
														final PlayerModel player = (PlayerModel) cv.getTag();
														if (cv.isChecked()) {
															if (!isTrade()) {
																final Set<String> keySet = mCheckedViews.keySet();
																for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
																	String key = iterator.next();
																	CheckedTextView checkedTextView = mCheckedViews.get(key);
																	checkedTextView.setChecked(false);
																}
																mCheckedViews.clear();
																mSelectedPlayers.clear();
															}

															mCheckedViews.put(player.getPlayerId(), cv);
															mSelectedPlayers.put(player.getPlayerId(), player);
														} else {
															mCheckedViews.remove(player.getPlayerId());
															mSelectedPlayers.remove(player.getPlayerId());
														}

														if (mSelectedPlayers.size() > 0) {
															mNavButtonRight.setEnabled(true);
														} else {
															mNavButtonRight.setEnabled(false);
														}
													}
												});
											} else {
												checkedTextView.setEnabled(false);
											}

											// Rows the feed marks as selected are checked and
											// recorded without clearing others, and they enable
											// the right button.
											if (player.isSelected()) {
												mNavButtonRight.setEnabled(true);
												checkedTextView.setChecked(true);
												mSelectedPlayers.put(player.getPlayerId(), player);
												mCheckedViews.put(player.getPlayerId(), checkedTextView);
											}

											mScrollLayout.addView(checkedTextView);
										}
										View view = mInflater.inflate(R.layout.team_management_divider, null);
										mScrollLayout.addView(view);
									}
								}
							}

							// The options page lists every trade group under its title, even a
							// group with no players, followed by the optional duration and
							// comments sections.
							if (isTrade() && mCurrentPage == TRADE_PLAYER_PAGE_OPTIONS) {
								if (mScrollLayout == null) {
									mScrollLayout = (LinearLayout) findViewById(R.id.ScrollLayout);
								}
								mScrollLayout.removeAllViews();

								List<PlayerGroupModel> tradeRequest = mTeamManagementModel.getTableContents();
								for (Iterator<PlayerGroupModel> iterator = tradeRequest.iterator(); iterator.hasNext();) {

									PlayerGroupModel playerGroupModel = iterator.next();

									TextView titleView = (TextView) mInflater.inflate(R.layout.team_management_title, null);
									titleView.setText(playerGroupModel.getTitle());
									mScrollLayout.addView(titleView);

									List<PlayerModel> players = playerGroupModel.getPlayers();
									for (Iterator<PlayerModel> playerIterator = players.iterator(); playerIterator.hasNext();) {

										final PlayerModel player = playerIterator.next();

										String rowText = player.getPlayerName() + " " + player.getPlayerTeam() + " " + player.getPlayerPosition();
										SpannableStringBuilder builder = new SpannableStringBuilder(rowText);
										int start = 0;
										int end = builder.length();
										builder.setSpan(new ForegroundColorSpan(Color.WHITE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										// Only the name is bold, e.g. in "Bob Smith NYG QB" the
										// first nine characters.
										builder.setSpan(new StyleSpan(Typeface.BOLD), start, player.getPlayerName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

										TextView textView = (TextView) mInflater.inflate(R.layout.team_management_player, null);
										textView.setText(builder);

										mScrollLayout.addView(textView);
										View view = mInflater.inflate(R.layout.team_management_divider, null);
										mScrollLayout.addView(view);

									}
								}

								OfferDurationModel offerDurationModel = mTeamManagementModel.getOfferDuration();
								if (offerDurationModel != null) {

									TextView titleView = (TextView) mInflater.inflate(R.layout.team_management_title, null);
									titleView.setText("Options");
									mScrollLayout.addView(titleView);

									View offerDurationView = mInflater.inflate(R.layout.team_management_trade_offer_duration, null);

									TextView title = (TextView) offerDurationView.findViewById(R.id.Title);
									title.setText(offerDurationModel.getTitle());

									mTradeDurationSpinner = (Spinner) offerDurationView.findViewById(R.id.Spinner);
									OfferDurationAdapter durationAdapter = new OfferDurationAdapter(mContext, offerDurationModel.getPickerItems());
									mTradeDurationSpinner.setAdapter(durationAdapter);
									// The spinner starts at the position index given by the feed.
									// onClick sends the id of the selected item, not its position.
									mTradeDurationSpinner.setSelection(offerDurationModel.getSelection());
									mTradeDurationSpinner.setPrompt(offerDurationModel.getTitle());

									mScrollLayout.addView(offerDurationView);

									View view = mInflater.inflate(R.layout.team_management_divider, null);
									mScrollLayout.addView(view);

								}

								Boolean hasComments = mTeamManagementModel.getSendEmailComments();
								if (hasComments != null) {
									mHasComments = true;

									View view = mInflater.inflate(R.layout.team_management_send_email_comments, null);
									ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.ToggleButton);
									toggleButton.setOnCheckedChangeListener(mOnCheckChangedListener);
									mComments = (EditText) view.findViewById(R.id.Comments);
									mCommentsLabel = (TextView) view.findViewById(R.id.CommentsLabel);
									// Applies the feed's initial comment visibility. The toggle's
									// own state is not set from the feed here.
									mOnCheckChangedListener.onCheckedChanged(toggleButton, hasComments);
									mScrollLayout.addView(view);

									view = mInflater.inflate(R.layout.team_management_divider, null);
									mScrollLayout.addView(view);
								}
							}

						} else {
							// A successful transaction sets the title and submits the next URL
							// through SubmitActionJSONTask, whose result finishes the activity.
							setTitle(mTeamManagementModel.getTitle());
							onSubmitTask(mTeamManagementModel.getNextFeedUrl());
						}
					}

				}
				if (TASK_TYPE_TRADE_SUBMIT.equals(mType)) {
					GoLog.i(TAG, "TASK_TYPE_TRADE_SUBMIT");

					final TradeResultModel tradeResultModel = (TradeResultModel) result;
					// An error opens the error dialog. Success, or a failure that needs no drop,
					// returns RESULT_OK with the message and finishes. A required drop opens a
					// child drop page, whose result onActivityResult forwards.
					if (tradeResultModel.hasError()) {
						setErrorModel(tradeResultModel.getError());
						showDialog(R.id.DIALOG_ERROR);
					} else if (tradeResultModel.isTradeSuccess()) {

						final Intent data = new Intent();
						data.putExtra("msg", tradeResultModel.getMessage());
						setResult(Activity.RESULT_OK, data);
						finish();
					} else {
						if (tradeResultModel.isRequiresDrop()) {
							Intent intent = new Intent(mContext, TeamManagementActivity.class);
							intent.putExtra("actionType", "trade");
							intent.putExtra("url", tradeResultModel.getNextFeedUrl());
							intent.putExtra("currentPage", TRADE_PLAYER_PAGE_DROP);
							startActivityForResult(intent, R.id.REQUEST_CODE_GENERAL);
						} else {
							final Intent data = new Intent();
							data.putExtra("msg", tradeResultModel.getMessage());
							setResult(Activity.RESULT_OK, data);
							finish();
						}
					}

				}
			}

			hideLoading();
		}

		private TeamManagementModel getTeamManagementModelFromUrl(String url) {
			// Each loader fetches JSON on the background thread and builds its model from it;
			// json.toString() is only there for logging.
			final JSONObject json = Network.getJSONFromUrl(url, getApplicationContext());
			GoLog.i(TAG, "getTeamManagementModelFromUrl : " + json.toString());
			return new TeamManagementModel(json);
		}

		private EspnNativeTableModel getNativeTableModelFromUrl(String url) {
			final JSONObject json = Network.getJSONFromUrl(url, getApplicationContext());
			GoLog.i(TAG, "getNativeTableModelFromUrl : " + json.toString());
			return new EspnNativeTableModel(json);
		}

		private TradeResultModel getTradeResultModelFromUrl(String url) {
			final JSONObject json = Network.getJSONFromUrl(url, getApplicationContext());
			GoLog.i(TAG, "getTradeResultModelFromUrl : " + json.toString());
			return new TradeResultModel(json);
		}

	}

	/**
	 * The URL argument is ignored; the retry always reloads the page feed this activity was
	 * started with.
	 */
	@Override
	protected void onRetryUrl(String url) {
		onTeamManagementTask(TASK_TYPE_PAGE_FEED, mFeedUrl);
	}

	/**
	 * The isX helpers match only their own action name, ignoring case; the null check keeps a
	 * missing extra from matching anything.
	 */
	private boolean isAdd() {
		return mActionType != null && ACTION_ADD.equalsIgnoreCase(mActionType);
	}

	private boolean isClaim() {
		return mActionType != null && ACTION_CLAIM.equalsIgnoreCase(mActionType);
	}

	private boolean isDrop() {
		return mActionType != null && ACTION_DROP.equalsIgnoreCase(mActionType);
	}
	
	private boolean isMove() {
		return mActionType != null && ACTION_MOVE.equalsIgnoreCase(mActionType);
	}
	
	private boolean isTrade() {
		return mActionType != null && ACTION_TRADE.equalsIgnoreCase(mActionType);
	}
}
