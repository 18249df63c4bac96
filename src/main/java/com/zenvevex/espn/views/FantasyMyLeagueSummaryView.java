/*
 * Renders a league summary feed as a vertical stack of views inside this scroll view. setup stores
 * the inflater, the click listener, the feed URL and the loading view, then starts
 * NativeSummaryTask. The background callback fetches JSON from that URL. The completion callback
 * clears the list and builds cells section by section, choosing the builder by SECTION-TYPE. setup
 * must run before any rendering, because mInflater is only assigned there. A positive
 * SUMMARY-REFRESH-INTERVAL schedules a delayed re-fetch, and a poll vote posts to the choice's URL
 * and repaints only the poll container.
 */
package com.zenvevex.espn.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.async.GoAsyncError;
import com.zenvevex.android.commons.async.GoAsyncResult;
import com.zenvevex.android.commons.async.GoAsyncTask;
import com.zenvevex.android.commons.async.GoAsyncTaskManager;
import com.zenvevex.android.commons.util.GoLog;
import com.zenvevex.android.commons.util.JSONUtil;
import com.zenvevex.espnfantasylm.model.EspnModel;
import com.zenvevex.espnfantasylm.model.NativeSummaryModel;
import com.zenvevex.espnfantasylm.util.Network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FantasyMyLeagueSummaryView extends ScrollView implements GoAsyncTask.GoAsyncTaskListener {

	
	private static final String TAG = "FantasyMyLeagueSummaryView";
	
	private LinearLayout mLinearLayout;
	private LayoutInflater mInflater;
	private OnClickListener mOnClickListener;
	private View mLoadingView;
	private String mFeedUrl;
	/**
	 * Each poll choice carries its vote URL as its view tag. A click runs PostPollTask with that
	 * URL, and onGoAsyncTaskCompleted uses the response to repaint the poll.
	 */
	private OnClickListener mVoteOnClickLinstener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String voteUrl = (String) v.getTag();
			GoLog.i(TAG, "mVoteOnClickLinstener : url = " + voteUrl);
			GoAsyncTaskManager.executeTask(R.id.PostPollTask, FantasyMyLeagueSummaryView.this,voteUrl);
		}

	};
	/**
	 * Poll container shared between a full render and vote results; while it is null, the next
	 * poll render creates one and appends it to the list.
	 */
	LinearLayout mPollLayout = null;
	
	private static final int MSG_REPRESH = 0;
	
	/**
	 * Fires once per scheduled message. If the view is not shown at that moment, no fetch runs and
	 * the refresh chain ends, because only a completed NativeSummaryTask schedules the next
	 * message.
	 */
	private Handler mRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case MSG_REPRESH:
				if(isShown()) {
					GoAsyncTaskManager.executeTask(R.id.NativeSummaryTask, FantasyMyLeagueSummaryView.this,mFeedUrl);	
				}
				break;

			default:
				break;
			}
			
		}	
	};
	
	public FantasyMyLeagueSummaryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public FantasyMyLeagueSummaryView(Context context) {
		super(context);
		init();
	}

	/**
	 * Both constructors create the single vertical container that every section view is appended
	 * to. A ScrollView hosts only one direct child, so all content goes through mLinearLayout.
	 */
	private void init() {
		mLinearLayout = new LinearLayout(getContext());
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		addView(mLinearLayout,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
	}

	/**
	 * Sections render top to bottom in feed order. An entry that cannot be read as an object
	 * prints its stack trace and is skipped, while later sections still render.
	 */
	public void populateFromJSONObject(JSONObject summaryJson) {
		JSONArray sections = JSONUtil.getJSONArray("SUMMARY", summaryJson, true);
		for(int i = 0; i < sections.length(); i++) {
			try {
				resolveCellsForSectionDictionary(sections.getJSONObject(i));				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void resolveCellsForSectionDictionary(JSONObject sec) {

		// A type that matches none of the four names adds nothing. The intro gets no header, while
		// the other three get a SECTION-TITLE header before their cells.
		String secType = JSONUtil.getString("SECTION-TYPE", null, sec);
		GoLog.i(TAG,"secType = " + secType);
		if("LeagueIntroSectionType".equals(secType)){
			resolveCellsForLeagueIntroSectionWithSectionDictionary(sec);
		}

		if("LeagueMessagesSectionType".equals(secType)){
			resolveHeaderViewForSectionDictionary(sec);
			resolveCellsForLeagueMessagesSectionTypeWithSectionDictionary(sec);
		}

		if("RecentLeagueActivitySectionType".equals(secType)){
			resolveHeaderViewForSectionDictionary(sec);
			resolveCellsForRecentLeagueActivitySectionTypeWithSectionDictionary(sec);
		}

		if("LeaguePollSectionType".equals(secType)){
			resolveHeaderViewForSectionDictionary(sec);
			resolveCellsForLeaguePollSectionTypeWithSectionDictionary(sec);
		}
	}


	/**
	 * Only the first section item is read. Its intro text is trimmed, and a manager line is added
	 * only when INTRO-MANAGER is non-empty.
	 */
	private void resolveCellsForLeagueIntroSectionWithSectionDictionary(JSONObject sec) {
		
		JSONArray cellItems = JSONUtil.getJSONArray("SECTION-ITEMS", sec, true);
		JSONObject introItem = JSONUtil.getJSONObject(0, new JSONObject(), cellItems);

		String introText = JSONUtil.getString("INTRO-TEXT", "", introItem);
		String leagueManagerName = JSONUtil.getString("INTRO-MANAGER", "", introItem);
		
		TextView introView = (TextView) mInflater.inflate(R.layout.native_summary_league_intro, null);
		introView.setText(introText.trim());
		mLinearLayout.addView(introView);

		if(leagueManagerName != null && leagueManagerName.length() > 0) {
			
			TextView managerView = (TextView) mInflater.inflate(R.layout.native_summary_league_manager, null);
			managerView.setText(leagueManagerName);
			mLinearLayout.addView(managerView);

		}
	}

	/**
	 * Item 0 supplies the intro text, the last item supplies the button data, and the items in
	 * between become message cells. For example, with 4 items, 0 is the intro, 1 and 2 are
	 * messages and 3 holds the buttons. With a single item, that item serves as both intro and
	 * button source.
	 */
	private void resolveCellsForLeagueMessagesSectionTypeWithSectionDictionary(JSONObject sec) {

		JSONArray cellItems = JSONUtil.getJSONArray("SECTION-ITEMS", sec, true);
		JSONObject firstCellItem = JSONUtil.getJSONObject(0, new JSONObject(), cellItems);
		JSONObject lastCellItem = JSONUtil.getJSONObject(cellItems.length() - 1, new JSONObject(), cellItems);
		
		TextView titleView = (TextView) mInflater.inflate(R.layout.native_summary_messages_intro, null);
		titleView.setText(JSONUtil.getString("MESSAGES-INTRO", "", firstCellItem));
		mLinearLayout.addView(titleView);
		for (int i = 0; i < cellItems.length(); i++) {
			JSONObject cell = JSONUtil.getJSONObject(i, new JSONObject(), cellItems);			
			if(i == 0 || i == cellItems.length() - 1) {
				//intro or action cell
			} else {
				View view = mInflater.inflate(R.layout.native_summary_league_message, null);

				TextView headerView = (TextView) view.findViewById(R.id.Header);
				setText(JSONUtil.getString("MESSAGE-HEADER", "", cell),headerView);

				TextView messageTitleView = (TextView) view.findViewById(R.id.Title);
				setText(JSONUtil.getString("MESSAGE-TITLE", "", cell),messageTitleView);

				TextView messageTextView = (TextView) view.findViewById(R.id.Text);
				setText(JSONUtil.getString("MESSAGE-TEXT", "", cell),messageTextView);

				mLinearLayout.addView(view);
			}
		}
		// Buttons come from the last item's BUTTON-NAMES, BUTTON-ACTIONS and BUTTON-URLS and are
		// tagged with this section's type, so the shared mOnClickListener can tell sections apart.
		FantasyMyleagueSectionActionsView actions = (FantasyMyleagueSectionActionsView) mInflater.inflate(R.layout.native_summary_actions_layout, null);
		actions.setup(JSONUtil.getString("SECTION-TYPE", null, sec), mOnClickListener, JSONUtil.getJSONArray("BUTTON-NAMES", lastCellItem, true), JSONUtil.getJSONArray("BUTTON-ACTIONS", lastCellItem, true),JSONUtil.getJSONObject("BUTTON-URLS", new JSONObject(), lastCellItem), mInflater);
		mLinearLayout.addView(actions);
	}


	/**
	 * Empty fields are hidden rather than left as blank lines. text must be non-null; every caller
	 * passes an empty-string default.
	 */
	private void setText(String text,TextView textView ) {
		if(text.length() > 0) {
		textView.setText(text);	
		} else {
			textView.setVisibility(View.GONE);
		}
	}
	
	private void resolveHeaderViewForSectionDictionary(JSONObject sec) {
		TextView titleView = (TextView) mInflater.inflate(R.layout.native_summary_section_title, null);
		titleView.setText(JSONUtil.getString("SECTION-TITLE", "", sec));
		mLinearLayout.addView(titleView);
	}

	/**
	 * Same layout as the messages section but without an intro item: every item except the last
	 * becomes an activity cell, and the last one feeds the buttons.
	 */
	private void resolveCellsForRecentLeagueActivitySectionTypeWithSectionDictionary(JSONObject sec) {

		JSONArray cellItems = JSONUtil.getJSONArray("SECTION-ITEMS", sec, true);
		JSONObject lastCellItem = JSONUtil.getJSONObject(cellItems.length() - 1, new JSONObject(), cellItems);
		
		for (int i = 0; i < cellItems.length(); i++) {
			JSONObject cell = JSONUtil.getJSONObject(i, new JSONObject(), cellItems);	
			if(i == cellItems.length() - 1) {
				//action cell
			} else {
				View view = mInflater.inflate(R.layout.native_summary_recent_league_activity, null);
				
				
				TextView headerView = (TextView) view.findViewById(R.id.Header);
				setText(JSONUtil.getString("ACTIVITY-HEADER", "", cell),headerView);

				TextView activityTitleView = (TextView) view.findViewById(R.id.Title);
				setText(JSONUtil.getString("ACTIVITY-TITLE", "", cell),activityTitleView);
				
				TextView activityTextView = (TextView) view .findViewById(R.id.Text);
				setText(JSONUtil.getString("ACTIVITY-TEXT", "", cell),activityTextView);

				mLinearLayout.addView(view);
			}
		}

		FantasyMyleagueSectionActionsView actions = (FantasyMyleagueSectionActionsView) mInflater.inflate(R.layout.native_summary_actions_layout, null);
		actions.setup(JSONUtil.getString("SECTION-TYPE", null, sec), mOnClickListener, JSONUtil.getJSONArray("BUTTON-NAMES", lastCellItem, true), JSONUtil.getJSONArray("BUTTON-ACTIONS", lastCellItem, true),JSONUtil.getJSONObject("BUTTON-URLS", new JSONObject(), lastCellItem), mInflater);

		mLinearLayout.addView(actions);
		
	}

	
	/**
	 * Subject and question are read from the section itself rather than from its items. Choices
	 * start at item index 1, and index 0 is never read here.
	 */
	private void resolveCellsForLeaguePollSectionTypeWithSectionDictionary(JSONObject sec) {
		JSONArray cellItems = JSONUtil.getJSONArray("SECTION-ITEMS", sec, true);
		String subject = JSONUtil.getString("POLL-SUBJECT", "", sec);
		String question = JSONUtil.getString("POLL-QUESTION", "", sec);
		SpannableStringBuilder text = new SpannableStringBuilder(subject);
		text.append(" " + question);
		
		// The first render after a (re)load adds the poll container to the list; a vote result
		// clears and refills it. A reload clears the list and drops the container.
		if(mPollLayout == null) {
			
			mPollLayout = (LinearLayout) mInflater.inflate(R.layout.native_summpary_poll, null);
			mLinearLayout.addView(mPollLayout);
			
		} else {
			mPollLayout.removeAllViews();
		}
		
		// The span covers only [0, subject.length()), so the joining space and the question keep
		// the cell's default style. For example, with subject "Week" and question "Who?", the cell
		// shows "Week Who?" with only the first 4 characters styled.
		text.setSpan(new TextAppearanceSpan(getContext(), R.style.TextApperance_Small_Black_Bold) , 0, subject.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView questionCell = (TextView) mInflater.inflate(R.layout.native_summary_question_cell, null);
		questionCell.setText(text);
		mPollLayout.addView(questionCell);
		
		for (int answerCounter = 1; answerCounter < cellItems.length(); answerCounter++) {
			JSONObject item = JSONUtil.getJSONObject(answerCounter, new JSONObject(), cellItems);
			GoLog.i(TAG, item.toString());
			FantasyMyLeaguePollChoiceView pollCell = (FantasyMyLeaguePollChoiceView) mInflater.inflate(R.layout.native_summary_poll_cell, null);
			pollCell.setup();
			pollCell.setChoice(JSONUtil.getString("ITEM-CHOICE","", item));
			// Flags count as true only when they equal "YES", ignoring case. The "false" default
			// makes a missing flag false.
			pollCell.setDidVote("YES".equalsIgnoreCase(JSONUtil.getString("ITEM-VOTED","false", item)));
			pollCell.setSelectedChoice("YES".equalsIgnoreCase(JSONUtil.getString("ITEM-VOTED-SELECTED","false", item)));
			pollCell.setLeadingChoice("YES".equalsIgnoreCase(JSONUtil.getString("ITEM-LEADER","false", item)));
			pollCell.setVoteUrl(JSONUtil.getString("ITEM-VOTE-URL","", item));
			pollCell.setVoteOnClickListener(mVoteOnClickLinstener);
			mPollLayout.addView(pollCell);
		}
		
 	}
	
	/**
	 * Clears any earlier content at once, before the asynchronous fetch returns, so the list stays
	 * empty until the task completes.
	 */
	public void setup(String url,LayoutInflater inflater,
					  OnClickListener onClickListner,
					  View loadingView) {
		mLinearLayout.removeAllViews();
		mInflater = inflater;
		mOnClickListener = onClickListner;
		mFeedUrl = url;
		mLoadingView = loadingView;
		GoAsyncTaskManager.executeTask(R.id.NativeSummaryTask, this,mFeedUrl);
	}

	@Override
	public void onGoAsyncTaskCompleted(int taskId, GoAsyncResult result) {
		// Both task ids return a NativeSummaryModel from onGoAsyncTaskDoInBackground, and this
		// cast relies on that.
		EspnModel model = (EspnModel) result;
		JSONObject json = model.getJSONobject();
		if(taskId == R.id.NativeSummaryTask) {
			mLinearLayout.removeAllViews();
			// A full reload replaces the whole list, so the old poll container is dropped and the
			// new poll section creates a fresh one.
			mPollLayout = null;
			populateFromJSONObject(json);
			int refreshSec = JSONUtil.getInt("SUMMARY-REFRESH-INTERVAL", 0, json);
			GoLog.i(TAG, "refreshSec = " + refreshSec);
			if(refreshSec > 0 && isShown()) {
				// Converts the interval from seconds to milliseconds; the long multiplier keeps
				// large intervals from overflowing int. For example, 60 becomes 60000 ms.
				mRefreshHandler.sendEmptyMessageDelayed(MSG_REPRESH,refreshSec * 1000L);
			}
		} else if( taskId == R.id.PostPollTask) {
			// The vote response's first SUMMARY entry is taken as the poll section and repainted
			// inside the existing mPollLayout, leaving all other sections untouched.
			JSONArray summary = JSONUtil.getJSONArray("SUMMARY", new JSONArray(), json);
			JSONObject pollSection = JSONUtil.getJSONObject(0, new JSONObject(), summary);
			resolveCellsForLeaguePollSectionTypeWithSectionDictionary(pollSection);
		}
	}

	@Override
	public GoAsyncResult onGoAsyncTaskDoInBackground(int taskId,String... params) {
		// Both tasks fetch and wrap the JSON the same way; any other task id returns null.
		NativeSummaryModel model = null;
		if(taskId == R.id.NativeSummaryTask) {
			JSONObject json = Network.getJSONFromUrl(params[0],getContext());
			model = new NativeSummaryModel(json);
		} else if( taskId == R.id.PostPollTask) {
			JSONObject json = Network.getJSONFromUrl(params[0],getContext());
			model = new NativeSummaryModel(json);
		}
		return model;
	}

	/**
	 * Errors are ignored: the view keeps what it showed, and no further refresh is scheduled,
	 * because only a completion schedules one.
	 */
	@Override
	public void onGoAsyncTaskError(int taskId, GoAsyncError error) {
		
	}

	@Override
	public void showLoading() {
		if(mLoadingView != null) mLoadingView.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void hideLoading() {
		// INVISIBLE rather than GONE, so the loading view keeps its space in the layout.
		if(mLoadingView != null) mLoadingView.setVisibility(View.INVISIBLE);
		
	}
	
	
}
