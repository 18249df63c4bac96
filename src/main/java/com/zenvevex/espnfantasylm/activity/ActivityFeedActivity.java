/*
 * Shows a league activity feed as tabs of web views. ActivityFeedJSONTask fetches JSON from the
 * intent's "url" extra, and on success builds ActivityFeedModel and shows the first league.
 * Showing a league builds a scrolling tab host from the league's nav contents and loads its feed
 * URL with "&filter=all". 250 ms after the result arrives, whatever it was, the tab tagged by the
 * "initialTab" extra is selected and onTabSelectionChanged reloads the current web view with that
 * tab's filter.
 */
package com.zenvevex.espnfantasylm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.views.GoTabHost;
import com.zenvevex.espn.views.EspnWebView;
import com.zenvevex.espnfantasylm.model.ActivityFeedModel;
import com.zenvevex.espnfantasylm.model.LeagueActivityModel;
import com.zenvevex.espnfantasylm.model.NavContentsModel;
import com.zenvevex.espnfantasylm.util.Network;

import java.util.List;

import org.json.JSONObject;

public class ActivityFeedActivity extends EspnBaseActivity implements GoTabHost.OnTabSelectionChanged {
	private ActivityFeedJSONTask mTask;
	
	private ActivityFeedModel mActivityFeedModel;
	private List<LeagueActivityModel> mLeagues;
	private List<NavContentsModel> mNavTabs;
	
	private String mFeedUrl;
	private String mInitialTab;
		
	private GoTabHost mTabHost;
	/**
	 * -1 means no league is shown. It becomes 0 once the feed holds at least one league, before
	 * mNavTabs is set.
	 */
	private int mCurrentLeague = -1;
	
	private InputMethodManager mInputMethodManager;
	
	private GoTabHost.OnTabSelectionChanged mOnTabSelectionChangedListener;
	
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_feed, "Activity Feed", R.layout.nav_bar);
		super.onCreate(savedInstanceState);
		
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		mOnTabSelectionChangedListener = this;
		
		Intent intent = getIntent();
		mFeedUrl = intent.getStringExtra("url");
		mInitialTab = intent.getStringExtra("initialTab");
		
		// The task starts before mTabHost is assigned below. That works because onPostExecute runs
		// on the main thread only after onCreate has returned.
		onActivityFeedTask(mFeedUrl);
		
		mTabHost = (GoTabHost) findViewById(R.id.GoTabHost); 
	}
	
	/**
	 * Same start rule as elsewhere: a pending or running task must be cancelled before it is
	 * replaced, and a failed cancel only shows a toast.
	 */
	private void onActivityFeedTask(String data) {
		if(mTask != null
				&& mTask.getStatus() != AsyncTask.Status.FINISHED) {
			if(mTask.cancel(true)) {
				mTask = (ActivityFeedJSONTask) new ActivityFeedJSONTask().execute(data);
			} else {
				Toast.makeText(mContext, "Could not cancel LeagueTask", Toast.LENGTH_SHORT).show();
			}
		} else {
			mTask = (ActivityFeedJSONTask) new ActivityFeedJSONTask().execute(data);
		}
	}
	
	/**
	 * Only a RUNNING task is cancelled and cleared; a PENDING one is kept.
	 */
	private void onCancelActivityFeedTask() {
		if(mTask != null
				&& mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
			mTask = null;
		}
	}
	
	@Override
	public void onTabSelectionChanged(int tabIndex) {
		mInputMethodManager.hideSoftInputFromWindow(mTabHost.getApplicationWindowToken(), 0);
		if(mNavTabs != null) {
			View currentView = mTabHost.getCurrentView();
			NavContentsModel currentTab = mNavTabs.get(tabIndex);
			if(currentView instanceof EspnWebView) {
				((EspnWebView) currentView).removeAllViews();
				((EspnWebView) currentView).loadUrl(mLeagues.get(mCurrentLeague).getFeedUrl()+"&filter="+currentTab.getFilter());
			}
		}
		
	}
	
	/**
	 * The tag is ignored, and every tab gets a freshly inflated web view.
	 */
	private GoTabHost.TabContentFactory mTabContentFactory = new GoTabHost.TabContentFactory() {
        @Override
        public View createTabContent(String tag) {
        	return mInflater.inflate(R.layout.espn_webview, null);
        }
    };
    
    private class ActivityFeedJSONTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			return Network.getJSONFromUrl(params[0], getApplicationContext());
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			// With a null result nothing is built, but the delayed selection below still runs.
			// With mNavTabs null, it then only hides the keyboard.
			if(result != null) { //Network was successful
				mActivityFeedModel = new ActivityFeedModel(result);
				if(mActivityFeedModel.hasError()) {
					setErrorModel(mActivityFeedModel.getError());
					showDialog(R.id.DIALOG_ERROR);
				} else {
					mLeagues = mActivityFeedModel.getLeagues();
					if(mLeagues.size() > 0) {
						mCurrentLeague = 0;
						showLeague(mCurrentLeague);
					}
				}
				
			}
			mHandler.postDelayed(new Runnable() {
				public void run() {
					mTabHost.setCurrentTabByTag(mInitialTab);
					mOnTabSelectionChangedListener.onTabSelectionChanged(mTabHost.getCurrentTab());
				}
			}, 250);
			setProgressBarIndeterminateVisibility(false); //Need to remove spinner
		}
		
		@Override
		protected void onCancelled() {
			hideLoading();
			super.onCancelled();
		}
		
	}

    /**
     * A league without nav contents, or with an empty list, shows nothing. createScrollingTabHost
     * returns the host that replaces mTabHost. A height of 1 with weight 1.0 makes it take the
     * remaining vertical space of the LinearLayout.
     */
    private void showLeague(int index) {
    	LeagueActivityModel league = mLeagues.get(index);
    	if(league != null) {
    		if (league.getNavContents() != null && !league.getNavContents().isEmpty()) {
    			mNavTabs = league.getNavContents();
    			mTabHost = createScrollingTabHost(mTabHost, mNavTabs, mTabContentFactory);
    			mTabHost.setOnTabSelectionListener(mOnTabSelectionChangedListener);
    			mTabHost.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1, 1.0f));
    			((EspnWebView) mTabHost.getCurrentView()).loadUrl(league.getFeedUrl()+"&filter=all");
    		}
    	}
    }
    
    @Override
	protected void onRetryUrl(String url) {
		onActivityFeedTask(mFeedUrl);
	}

}
