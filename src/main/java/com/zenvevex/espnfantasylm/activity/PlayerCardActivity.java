/*
 * Shows a player card: onCreate reads the "url" extra and starts PlayerCardTask, which fetches
 * JSON off the main thread, renders the player details HTML into the top web view and builds a
 * scrolling tab host whose tabs are web views filled from the card's nav contents. Link commands
 * from any of these web views come back through onLinkLanguageCommand and start other screens for
 * a result, and a "drop" command asks for confirmation first. onResume and the drop dialog's
 * Cancel both re-render the details and the current web tab from the stored model. Results
 * carrying a "msg" are shown as a toast; other results are passed back and close this screen.
 */
package com.zenvevex.espnfantasylm.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.util.GoLog;
import com.zenvevex.android.commons.views.GoTabHost;
import com.zenvevex.espn.views.EspnWebView;
import com.zenvevex.espnfantasylm.model.NavContentsModel;
import com.zenvevex.espnfantasylm.model.PlayerCardModel;
import com.zenvevex.espnfantasylm.util.Network;

import java.util.List;

import org.json.JSONObject;

public class PlayerCardActivity extends EspnBaseActivity  implements GoTabHost.OnTabSelectionChanged, EspnWebView.OnLinkLanguageCommandListener {
	private static final String TAG = "PlayerCardActivity";
	private InputMethodManager mInputMethodManager;
	private PlayerCardModel mPlayerCard;
	private EspnWebView mPlayerDetailsWebView;
	private FrameLayout mActvityContentLayout;
	private GoTabHost mTabHost;
	private List<NavContentsModel> mNavTabs;
	
	private GoTabHost.OnTabSelectionChanged mOnTabSelectionChangedListener;
	private PlayerCardTask mTask;
	private String mFeedUrl;
	private String mCallBackName;
	
	/**
	 * Each tab's content is a freshly inflated EspnWebView that reports its link commands to this
	 * activity, so tab pages can start the same actions as the details view.
	 */
	private GoTabHost.TabContentFactory mTabContentFactory = new GoTabHost.TabContentFactory() {
		
		@Override
		public View createTabContent(String tag) {
			EspnWebView webView = (EspnWebView) mInflater.inflate(R.layout.espn_webview, null);
			webView.setOnLinkLanguageCommandListener(PlayerCardActivity.this);
			return webView;
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	setContentView(R.layout.player_card, "Player Card", R.layout.nav_bar);
        super.onCreate(savedInstanceState);
        
    	mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	mActvityContentLayout = (FrameLayout)findViewById(R.id.ActivityConentLayout);
        // Kept in a field so onPostExecute can hand it to the tab host, which only exists after
        // the fetch succeeds.
        this.mOnTabSelectionChangedListener = this;
        
        mPlayerDetailsWebView = (EspnWebView)findViewById(R.id.PlayerDetailsWebView);
        mPlayerDetailsWebView.setOnLinkLanguageCommandListener(this);
		mFeedUrl = getIntent().getStringExtra("url");
		mCallBackName = getIntent().getStringExtra("callback");
        GoLog.i(TAG, mFeedUrl);
		// The fetch starts last, after every view that onPostExecute touches has been looked up.
		onPlayerCardTask(mFeedUrl);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	// A result for a launched command that carries a "msg" extra only shows the message
    	// centred and keeps the card open. Without that extra, or for any other request code, the
    	// result is forwarded to the caller and this screen finishes. A "msg" extra whose value is
    	// null does nothing.
    	if(requestCode == R.id.REQUEST_CODE_PLAYER_CARD){
    		if(data != null && data.hasExtra("msg")){
		    	String message = data.getStringExtra("msg");
		    	if(message != null){
			    	Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
			    	toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			    	toast.show();
		    	}
    		}
    		else{
	      		setResult(resultCode, data);
	      		finish();
    		}
    	}
    	else{
      		setResult(resultCode, data);
      		finish();
    	}
    }
    
    @Override
	protected void onDestroy() {
		onCancelPlayerCardTask();
		super.onDestroy();
	}
    
    protected void onResume(){
    	super.onResume();
    	
        // mPlayerCard is set by any non-null fetch result, including one that carries an error.
        // Here the details use the feed URL as base, while onPostExecute passes null.
        if(mPlayerCard != null){
        	
        	mPlayerDetailsWebView.loadDataWithBaseURL(mFeedUrl, mPlayerCard.getPlayerDetails(), "text/html", "utf-8", null);
        }
        // mNavTabs is only set in the success branch, right before mTabHost is created, so a
        // non-null list means the tab host exists.
        if(mNavTabs != null && mTabHost.getCurrentView() != null){
            // Reload the current tab if it shows web content
            int index = mTabHost.getCurrentTab();
            if(mNavTabs.get(index) != null){
                if ("webView".equals(mNavTabs.get(index).getType()))
                	onTabSelectionChanged(mTabHost.getCurrentTab());
            }
        }
    }
	
	@Override
	public void onLinkLanguageCommand(final Intent commandIntent) {
		if (commandIntent != null) {
			// Only "drop" asks for confirmation first.
			if ("drop".equals(commandIntent.getStringExtra("actionType"))) {
				// Continue starts the command for a result. Cancel re-renders the details and the
				// current web tab exactly as onResume does.
				Dialog d = new AlertDialog.Builder(mContext)
						.setIcon(R.drawable.icon)
						.setTitle(
								"Confirm Transaction")
						.setMessage(
								"Are you sure you wish to drop this player?")
						.setPositiveButton("Continue",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										startActivityForResult(commandIntent,
												R.id.REQUEST_CODE_PLAYER_CARD);
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {

										if (mPlayerCard != null) {

											mPlayerDetailsWebView
													.loadDataWithBaseURL(
															mFeedUrl,
															mPlayerCard
																	.getPlayerDetails(),
															"text/html",
															"utf-8", null);
										}
										if (mNavTabs != null
												&& mTabHost.getCurrentView() != null) {
											// Reload the current tab if it shows web content
											int index = mTabHost
													.getCurrentTab();
											if (mNavTabs.get(index) != null) {
												if ("webView"
														.equals(mNavTabs
																.get(index)
																.getType()))
													onTabSelectionChanged(mTabHost
															.getCurrentTab());
											}
										}
									}
								}).create();
				d.show();
			} else{
				
				// Every other command starts at once under the same request code, so
				// onActivityResult handles its result.
				startActivityForResult(commandIntent, R.id.REQUEST_CODE_PLAYER_CARD);
			}
		}

	}

	@Override
	public void onTabSelectionChanged(int tabIndex) {
		// The soft keyboard is hidden for the whole window before the tab content is swapped.
		mInputMethodManager.hideSoftInputFromWindow(
				mTabHost.getApplicationWindowToken(), 0);
		if(mNavTabs != null){
			NavContentsModel currentTab = mNavTabs.get(tabIndex);
			View currentView = mTabHost.getCurrentView();
			// Only web view tabs are filled, and their HTML loads with a null base URL.
			if (currentView instanceof EspnWebView) {
				((EspnWebView) currentView).loadDataWithBaseURL(null,
						currentTab.getHTML(), "text/html", "utf-8", null);
			}
		}
	}

	private void onPlayerCardTask(String pUrl) {
		// A fetch that has not finished is cancelled first, and the new one starts only if the
		// cancel succeeds. If the cancel fails, a toast is shown and the old task keeps running. A
		// finished or absent task is simply replaced.
		if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
			if (mTask.cancel(true)) {
				mTask = (PlayerCardTask) new PlayerCardTask().execute(pUrl);
			} else {
				Toast.makeText(mContext, "Could not cancel PlayerCardTask",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			mTask = (PlayerCardTask) new PlayerCardTask().execute(pUrl);
		}
	}

	private void onCancelPlayerCardTask() {
		// Only a running task is cancelled, on destroy. A task that is still pending keeps its
		// reference.
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
			hideLoading();
			mTask = null;
		}
	}

	@Override
	protected void onRetryUrl(String pUrlString) {
		// Reruns the fetch for the given URL. mFeedUrl is not updated, so onResume keeps the
		// original URL as base.
		onPlayerCardTask(pUrlString);
	}

	private class PlayerCardTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			showLoading();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... url) {
			// Only the first URL is used. A null return skips all rendering in onPostExecute and
			// only hides the loading indicator.
			return Network.getJSONFromUrl(url[0], getApplicationContext());
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (result != null) {
				mPlayerCard = new PlayerCardModel(result);

				if (mPlayerCard.hasError()) {
					// The model's error goes to the base activity, which shows it through
					// DIALOG_ERROR. No tabs are built in this case.
					setErrorModel(mPlayerCard.getError());
					PlayerCardActivity.this.showDialog(R.id.DIALOG_ERROR);
				} else {
					mPlayerDetailsWebView.loadDataWithBaseURL(null,
							mPlayerCard.getPlayerDetails(), "text/html", "utf-8", null);
					
					mNavTabs = mPlayerCard.getNavContents();
					// The tab host must be created and added before the current view is read
					// below.
					mTabHost = createScrollingTabHost(mNavTabs, mTabContentFactory);
					mTabHost.setOnTabSelectionListener(mOnTabSelectionChangedListener);
					mActvityContentLayout.addView(mTabHost);
					
					// The first tab's page is loaded directly here. The cast relies on the factory
					// having made the current view, and get(0) needs at least one nav entry.
					NavContentsModel currentTab = mNavTabs.get(0);
					EspnWebView currentView = (EspnWebView) mTabHost.getCurrentView();
					currentView.loadDataWithBaseURL(null, currentTab.getHTML(), "text/html", "utf-8", null);
					
				}
			}
			// Runs on every outcome: null result, error model or success.
			hideLoading();
		}

		@Override
		protected void onCancelled() {
			// A cancelled fetch also clears the loading indicator, because onPostExecute never
			// runs for it.
			hideLoading();
			super.onCancelled();
		}
	}

}
