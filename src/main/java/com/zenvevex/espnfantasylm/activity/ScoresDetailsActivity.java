/*
 * Shows one game's detail screen from a JSON feed whose address comes in the "url" extra. The feed
 * is fetched through GoAsyncTaskManager under the ScoreBoardDetailsTask id, and each result goes
 * to updateGameStats, which fills the status lines, team scores and logos. On the first result it
 * also builds one tab per NAV_CONTENTS entry; each tab's HTML is loaded when that tab is selected.
 * While the status is "live" and refreshRate is positive, a delayed handler message fetches the
 * feed again, so updates keep coming until onPause removes the message and cancels the task.
 */
package com.zenvevex.espnfantasylm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.async.GoAsyncJsonResult;
import com.zenvevex.android.commons.async.GoAsyncResult;
import com.zenvevex.android.commons.async.GoAsyncTaskManager;
import com.zenvevex.android.commons.imageloader.ImageLoader;
import com.zenvevex.android.commons.imageloader.ImageToLoad;
import com.zenvevex.android.commons.util.GoLog;
import com.zenvevex.android.commons.util.JSONUtil;
import com.zenvevex.android.commons.views.GoTabHost;
import com.zenvevex.espn.views.EspnWebView;
import com.zenvevex.espnfantasylm.util.FantasyTracking;
import com.zenvevex.espnfantasylm.util.Network;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoresDetailsActivity extends EspnBaseActivity implements GoTabHost.OnTabSelectionChanged {

	/**
	 * The only message what-value the refresh handler acts on.
	 */
	private static final int MSG_REFRESH = 100; 

	private InputMethodManager mInputMethodManager;
	private boolean isPaused;

	// Model
	private JSONArray mNavContentsArray;

	/**
	 * Stays null until the first feed result, so updateGameStats uses it to decide whether the
	 * tabs still need to be built.
	 */
	private GoTabHost mTabHost;

	private String mFeedUrl;

	private TextView mFirstLine;
	private TextView mSecondLine;
	private TextView mThirdLine;
	private TextView mLastPlay;

	private TextView mLeftScore;
	private TextView mLeftTeam;
	private TextView mRightScore;
	private TextView mRightTeam;

	private ImageLoader mImageLoader;
	/**
	 * Logo address template from the intent; each "%@" in it is replaced by a team's logo name.
	 */
	private String mLogoUrl;
	private ImageView mLeftTeamLogo;
	private ImageView mRightTeamLogo;

	private ImageView mLeftPossession;
	private ImageView mRightPossession;
	
	/**
	 * Seconds between refreshes while live, read from header.refreshRate; 0, or a missing value,
	 * turns refreshing off.
	 */
	private int mRefreshRate;
	
	public static final String EXTRA_KEY_LOGO_URL = "logoUrl" ;
	public static final String EXTRA_KEY_GAME_ID = "gameId" ;
	
	private String mGameId; 
	
	private String mThePageTitle; 

	private GoTabHost.OnTabSelectionChanged mOnTabSelectionChangedListener;

	/**
	 * Gives every tab a freshly inflated espn_webview layout, which onTabSelectionChanged expects
	 * as the current view before it loads HTML.
	 */
	private GoTabHost.TabContentFactory mTabContentFactory = new GoTabHost.TabContentFactory() {
		@Override
		public View createTabContent(String tag) {
			return mInflater.inflate(R.layout.espn_webview, null);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		int titleLayout = R.layout.nav_bar;

		setContentView(R.layout.pro_scoreboard_details, "", titleLayout);
		super.onCreate(savedInstanceState);

		mImageLoader = new ImageLoader(mContext);

		mInputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

		mFirstLine = (TextView) findViewById(R.id.FirstLine);
		mSecondLine = (TextView) findViewById(R.id.SecondLine);
		mThirdLine = (TextView) findViewById(R.id.ThridLine);
		mLastPlay = (TextView) findViewById(R.id.LastPlay);

		mLeftScore = (TextView) findViewById(R.id.LeftScore);
		mLeftTeam = (TextView) findViewById(R.id.LeftTeam);
		mRightScore = (TextView) findViewById(R.id.RightScore);
		mRightTeam = (TextView) findViewById(R.id.RightTeam);

		mLeftTeamLogo = (ImageView) findViewById(R.id.LeftTeamLogo);
		mRightTeamLogo = (ImageView) findViewById(R.id.RightTeamLogo);

		mLeftPossession = (ImageView) findViewById(R.id.LeftPossesion);
		mRightPossession = (ImageView) findViewById(R.id.RightPossesion);
		
		// The activity itself handles tab changes; updateGameStats attaches this reference to the
		// tab host once it exists.
		mOnTabSelectionChangedListener = this;

		mFeedUrl = getIntent().getStringExtra("url");
		mLogoUrl = getIntent().getStringExtra(EXTRA_KEY_LOGO_URL);
		mGameId = getIntent().getStringExtra(EXTRA_KEY_GAME_ID);
		
		// onResume runs right after onCreate on launch and calls executeTask with the same id and
		// URL again.
		GoAsyncTaskManager.executeTask(R.id.ScoreBoardDetailsTask, this,
				mFeedUrl);
		
		GoLog.i(TAG, "url = " + mFeedUrl);
		GoLog.i(TAG, "gameId = "+mGameId);
	}

	@Override
	protected void onPause() {
		isPaused = true;
		// Dropping the pending refresh stops the live update chain while the screen is not
		// visible.
		mRefershHandler.removeMessages(MSG_REFRESH);
		GoAsyncTaskManager.cancelTask(R.id.ScoreBoardDetailsTask);
		super.onPause();
	}

	@Override
	protected void onResume() {
		isPaused = false;
		// Starts a new fetch; if the game is still live, its result schedules the next refresh
		// again.
		GoAsyncTaskManager.executeTask(R.id.ScoreBoardDetailsTask, this,
				mFeedUrl);
		super.onResume();
	}

	@Override
	public void onTabSelectionChanged(int newIndex) {
		GoLog.i(TAG, "onTabSelectionChanged : " + newIndex);
		// Hiding Keyboard
		mInputMethodManager.hideSoftInputFromWindow(mTabHost.getApplicationWindowToken(), 0);

		// Tab changes that come before the first feed is parsed have no content to show.
		if (mNavContentsArray == null) {
			return;
		}

		// An index past the end of the array gives an empty object, so the title and HTML fall
		// back to "" and an empty page is loaded.
		JSONObject jsonObject = JSONUtil.getJSONObject(newIndex,
				new JSONObject(), mNavContentsArray);
		final String title = JSONUtil.getString("TITLE", "", jsonObject);
		final String html = JSONUtil.getString("HTML", "", jsonObject);

		final View view = mTabHost.getCurrentView();

		// Records the tab view using the game id, the page title taken from the last feed's
		// status, and the tab's title.
		FantasyTracking.trackChiclet(getApplicationContext(), mGameId, mThePageTitle, title);
		
		// Only web view tab content gets the HTML; any other view is left as it is.
		if (view instanceof EspnWebView) {
			EspnWebView webView = (EspnWebView) view;
			webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}

	}

	@Override
	protected void onRetryUrl(String url) {
		// Retries with the URL it is given, which is not necessarily mFeedUrl.
		GoAsyncTaskManager.executeTask(R.id.ScoreBoardDetailsTask, this, url);
	}

	@Override
	public GoAsyncResult onGoAsyncTaskDoInBackground(int taskId, String... params) {
		// Runs off the UI thread; params[0] is the feed URL passed to executeTask.
		return new GoAsyncJsonResult(Network.getJSONFromUrl(params[0], getApplicationContext()));
	}

	@Override
	public void onGoAsyncTaskCompleted(int taskId, GoAsyncResult base) {
		GoAsyncJsonResult result = (GoAsyncJsonResult) base;
		JSONObject nflScoresDetails = result.getJSONobject();
		
		this.updateGameStats(nflScoresDetails);
	}

	/**
	 * Update the UI with the currently schedule
	 * 
	 * @param nflScoresDetails
	 *            the details of the scores we want to display
	 */
	private void updateGameStats(JSONObject nflScoresDetails) {
		// A missing header becomes an empty object, so every lookup below takes its default:
		// refresh rate 0 and status "", which uses the non-live, non-final layout.
		JSONObject header = JSONUtil.getJSONObject("header", new JSONObject(),
				nflScoresDetails);
		
		mRefreshRate = JSONUtil.getInt("refreshRate", 0, header);
		
		JSONObject status = JSONUtil.getJSONObject("status", new JSONObject(),
				header);
		
		mThePageTitle = JSONUtil.getString("title", "", status);
		
		setTitle(mThePageTitle);
		
		String statusString = JSONUtil.getString("status", "", status);
		
		// A finished game shows only "FINAL" in the first line and hides the other lines.
		if("post".equals(statusString)){
			mFirstLine.setText("FINAL");
			mSecondLine.setVisibility(View.GONE);
			mThirdLine.setVisibility(View.GONE);
			mLastPlay.setVisibility(View.GONE);
		}else if("live".equals(statusString)){
			// Each optional line is shown only when its key is present, and hidden otherwise.
			String firstLine = JSONUtil.getString("firstLine", null, status);
			if(firstLine != null){
				mFirstLine.setText(firstLine);
				mFirstLine.setVisibility(View.VISIBLE);
			}else{
				mFirstLine.setVisibility(View.GONE);	
			}
			
			String secondLine = JSONUtil.getString("secondLine", null, status);
			if(secondLine != null){
				mSecondLine.setText(secondLine);
				mSecondLine.setVisibility(View.VISIBLE);
			}else{
				mSecondLine.setVisibility(View.GONE);
			}
			String thirdLine = JSONUtil.getString("thirdLine", null, status);
			if(thirdLine != null){
				mThirdLine.setText(thirdLine);
				mThirdLine.setVisibility(View.VISIBLE);
			}else{
				mThirdLine.setVisibility(View.GONE);
			}
			
			String lastPlay = JSONUtil.getString("lastPlay", "", status);
			mLastPlay.setText(lastPlay);
			mLastPlay.setVisibility(View.VISIBLE);
			
			GoLog.i(TAG, "refreshRate = "+mRefreshRate);
			// For example, a refreshRate of 15 posts MSG_REFRESH after 15000 ms. That fetch calls
			// this method again, which posts another message while the game is still live.
			if(mRefreshRate > 0){
				mRefershHandler.sendMessageDelayed(mRefershHandler.obtainMessage(MSG_REFRESH), 1000L * mRefreshRate);
			}
			
		}else{
			// Any other status, including a missing one, shows the optional lines the same way,
			// with no last play and no refresh.
			String firstLine = JSONUtil.getString("firstLine", null, status);
			if(firstLine != null){
				mFirstLine.setText(firstLine);
				mFirstLine.setVisibility(View.VISIBLE);
			}else{
				mFirstLine.setVisibility(View.GONE);	
			}
			
			String secondLine = JSONUtil.getString("secondLine", null, status);
			if(secondLine != null){
				mSecondLine.setText(secondLine);
				mSecondLine.setVisibility(View.VISIBLE);
			}else{
				mSecondLine.setVisibility(View.GONE);
			}
			String thirdLine = JSONUtil.getString("thirdLine", null, status);
			if(thirdLine != null){
				mThirdLine.setText(thirdLine);
				mThirdLine.setVisibility(View.VISIBLE);
			}else{
				mThirdLine.setVisibility(View.GONE);
			}
			
			mLastPlay.setVisibility(View.GONE);
		}

		// If a team object is missing, that side's views keep whatever they last showed.
		JSONObject leftTeam = JSONUtil.getJSONObject("leftTeam", null, header);
		if (leftTeam != null) {
			mLeftTeam.setText(JSONUtil.getString("abbrev", "", leftTeam));
			mLeftScore.setText(JSONUtil.getString("score", "", leftTeam));

			String imageLogo = JSONUtil.getString("logoURL", "", leftTeam);
			
			if(imageLogo != null){
				// Strip the ".png" extension before filling the logo URL template
				if(imageLogo.endsWith(".png")){
					// For example, "abc.png" becomes "abc" before it fills the template; other
					// extensions are kept as they are.
					imageLogo = imageLogo.substring(0, imageLogo.lastIndexOf('.'));	
				}
				
				String newUrl = mLogoUrl.replace("%@", imageLogo);
				if(newUrl != null){
					ImageToLoad imageToLoad = new ImageToLoad(mLeftTeamLogo, newUrl, 0);
					mImageLoader.displayImage(imageToLoad);	
				}
			}			
		}

		JSONObject rightTeam = JSONUtil.getJSONObject("rightTeam", null,
				header);
		if (rightTeam != null) {
			mRightTeam.setText(JSONUtil.getString("abbrev", "", rightTeam));
			mRightScore.setText(JSONUtil.getString("score", "", rightTeam));

			String imageLogo = JSONUtil.getString("logoURL", "", rightTeam);
			
			if(imageLogo != null){
				// Strip the ".png" extension before filling the logo URL template
				if(imageLogo.endsWith(".png")){
					imageLogo = imageLogo.substring(0, imageLogo.lastIndexOf('.'));	
				}
				
				String newUrl = mLogoUrl.replace("%@", imageLogo);
				if(newUrl != null){
					ImageToLoad imageToLoad = new ImageToLoad(mRightTeamLogo, newUrl, 0);
					mImageLoader.displayImage(imageToLoad);	
				}
			}
		}

		// Replaced on every result, so later tab selections use the newest HTML. A missing key
		// gives an empty array and no tabs.
		mNavContentsArray = JSONUtil.getJSONArray("NAV_CONTENTS",
				new JSONArray(), nflScoresDetails);
		// Tabs are built only from the first feed. Later refreshes update the header and the
		// tabs' HTML but keep the original tab set.
		if (mTabHost == null) {
			mTabHost = (GoTabHost) findViewById(R.id.GoTabHost);

			// Create LinkedHashMap
			LinkedHashMap<String, String> tabMap = new LinkedHashMap<String, String>();

			// The title is both the tab tag and its label. LinkedHashMap keeps feed order, and a
			// repeated title collapses into one tab at its first position.
			for (int i = 0; i < mNavContentsArray.length(); i++) {
				JSONObject jsonObject = JSONUtil.getJSONObject(i,
						new JSONObject(), mNavContentsArray);
				String title = JSONUtil.getString("TITLE", "", jsonObject);
				String label = JSONUtil.getString("TITLE", "", jsonObject);

				tabMap.put(title, label);
			}

			// The base class returns the tab host to use from here on, with one tab per map entry.
			mTabHost = createScrollingTabHost(mTabHost, tabMap,
					mTabContentFactory);
			mTabHost.setOnTabSelectionListener(mOnTabSelectionChangedListener);
		}

		// Reloads the current tab on every result, so a refresh also updates the visible tab's
		// HTML.
		onTabSelectionChanged(mTabHost.getCurrentTab());
	}
	
	/**
	 * Created with the no-argument constructor while the activity is being built, so it handles
	 * messages on that thread's looper; other message values are ignored.
	 */
	private Handler  mRefershHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_REFRESH:
				GoAsyncTaskManager.executeTask(R.id.ScoreBoardDetailsTask, ScoresDetailsActivity.this,
						mFeedUrl);
				break;
			}
		}
		
	};
}
