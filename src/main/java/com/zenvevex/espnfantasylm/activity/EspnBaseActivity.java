/*
 * Serves as the base for the app's screens. It builds a window with a custom title bar, stores the
 * title and subtitle, and hides the left and right nav buttons so each screen can reveal the ones
 * it uses. Every setContentView overload funnels into the five-argument form, which requests the
 * title feature, sets the layout, fills the title bar and then hides the nav buttons. One static
 * bottom-line manager is shared by all screens: onResume binds it to the current layout and
 * refreshes it, and onPause stops its updates.
 */
package com.zenvevex.espnfantasylm.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.activity.BaseActivity;
import com.zenvevex.android.commons.async.GoAsyncError;
import com.zenvevex.android.commons.async.GoAsyncResult;
import com.zenvevex.android.commons.async.GoAsyncTask;
import com.zenvevex.android.commons.util.GoLog;
import com.zenvevex.android.commons.views.GoTabHost;
import com.zenvevex.espn.bottomline.BottomLineManger;
import com.zenvevex.espnfantasylm.model.NavContentsModel;
import com.zenvevex.espnfantasylm.util.FantasyTracking;

import java.util.LinkedHashMap;
import java.util.List;

public class EspnBaseActivity extends BaseActivity implements
        GoAsyncTask.GoAsyncTaskListener {
	
	public static final String EXTRA_KEY_INITIAL_TAB = "initialTab";
	public static final String EXTRA_KEY_FORCE_LOGOUT = "forceLogout";
    
	/**
	 * Holds the layout id last passed to setCustomTitle, and stays 0 until a title bar has been
	 * set.
	 */
	protected int mTitleBarResId = 0;
	
	protected String mTitle;
	protected String mSubTitle;
	protected TextView mTitleView;
	protected TextView mSubTitleView;
	
	protected View mNavButtonLeft;
	protected View mNavButtonRight;
	
	public static final String TYPE_ID = "id";
	public static final String TYPE_COLOR = "color";
	public static final String TYPE_DRAWABLE = "drawable";
	
	/**
	 * Set in onPause and cleared in onResume, so isPaused tells callers whether this screen is
	 * currently in the background.
	 */
	private boolean isPaused = false;
	
	/**
	 * Sets the content view with a custom title bar. This is to
	 * set content view with subtitle.
	 */
	public void setContentView(final int layoutResID, final String title,
			final int resId, final String subTitle, final int titleLayoutId) {

		// The custom title feature must be requested before super.setContentView adds content,
		// because Android rejects feature requests once content exists. The title views and nav
		// buttons are looked up only after the layout is in place.
		enableCustomTitle();
		super.setContentView(layoutResID);

		setCustomTitle(titleLayoutId, title, resId, subTitle);
		postSetContentView();
	}

	public void setContentView(final int layoutResID, final String title,
			final int resId, final int titleLayoutId) {
		setContentView(layoutResID, title, resId, null, titleLayoutId);
	}

	/**
	 * With a null title, setCustomTitle installs the title bar layout but looks up neither the
	 * title view nor the subtitle view.
	 */
	public void setContentView(final int layoutResID, final int titleLayoutId) {
		setContentView(layoutResID, null, 0, null, titleLayoutId);
	}

	/**
	 * Sets the content view with a custom title bar. This is to
	 * set content view without subtitle.
	 */
	public void setContentView(final int layoutResID, final String title,
			final int titleLayoutId) {
		setContentView(layoutResID, title, 0, null, titleLayoutId);
	}

	private void enableCustomTitle() {
		GoLog.i(TAG, "@@@ enableCustomTitle");
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}

	/**
	 * The drawableResId drawable is put to the right of the title text, and 0 leaves that side empty.
	 * Nothing below runs unless title is non-null, so a null title also leaves the subtitle unset.
	 */
	protected void setCustomTitle(final int resId, final String title,
			final int drawableResId, final String subTitle) {
		// The title bar layout is installed before any lookup, so findViewById can find PageTitle
		// and PageSubTitle inside it.
		mTitleBarResId = resId;
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, resId);

		mTitle = title;
		mSubTitle = subTitle;
		if (mTitle != null) {
			mTitleView = (TextView) findViewById(R.id.PageTitle);
			mTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableResId, 0);
			if (title != null && mTitleView != null)
				mTitleView.setText(mTitle);

			mSubTitleView = (TextView) findViewById(R.id.PageSubTitle);
			// The subtitle view is made visible only when a subtitle is given; otherwise it keeps
			// the visibility the title layout declares.
			if (mSubTitle != null && mSubTitleView != null) {
				mSubTitleView.setText(mSubTitle);
				mSubTitleView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Routes the title through setTitle(CharSequence) so the window title and mTitle stay in step.
	 * The subtitle view is updated even with null, which clears its text.
	 */
	public void setTitle(final String title,final String subTitle) {		
		setTitle(title);		
		mSubTitle= subTitle;
		if(mSubTitleView!=null)
			mSubTitleView.setText(subTitle);
	}
	
	@Override
	public void setTitle(CharSequence title) {		
		// title must be non-null, since toString is called on it before any check.
		mTitle= title.toString();		
		if(mTitleView!=null)
			mTitleView.setText(title);		
		super.setTitle(title);
	}
	
	/**
	 * Works like the four-argument form but leaves the title's compound drawables untouched and
	 * logs both values.
	 */
	protected void setCustomTitle(final int resId, final String title,
			final String subTitle) {
		GoLog.i(TAG, "@@@ setCustomTitle: title = " + title + " : subTitle = " + subTitle);
		mTitleBarResId = resId;
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, resId);

		mTitle = title;
		mSubTitle = subTitle;
		if (mTitle != null) {
			mTitleView = (TextView) findViewById(R.id.PageTitle);
			if (title != null && mTitleView != null) {
				GoLog.i(TAG, "@@@ set title ");
				mTitleView.setText(mTitle);
			}

			mSubTitleView = (TextView) findViewById(R.id.PageSubTitle);
			if (mSubTitle != null && mSubTitleView != null) {
				mSubTitleView.setText(mSubTitle);
				mSubTitleView.setVisibility(View.VISIBLE);
				
			}
		}
	}

	protected void postSetContentView() {
		// Both nav buttons start INVISIBLE, so they keep their space in the layout, and subclasses
		// make them VISIBLE when they have an action for them. A layout without one of them leaves
		// the matching field null, so callers check before use.
		View btn = findViewById(R.id.NavButtonLeft);
		if (btn != null) {
			mNavButtonLeft = btn;
			mNavButtonLeft.setVisibility(View.INVISIBLE);
		}

		btn = findViewById(R.id.NavButtonRight);
		if (btn != null) {
			mNavButtonRight = btn;
			mNavButtonRight.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onPause() {
		isPaused = true;
		// Updates stop before the pause so the shared manager does not keep refreshing a screen
		// that is no longer in front.
		if (mBottomLineManager != null)
			mBottomLineManager.cancelUpdates();
		super.onPause();
		comScore.onExitForeground();
		FantasyTracking.trackOnPause(getApplicationContext());
	}

	/**
	 * Because this is static, one manager is shared by every screen and carries over from one
	 * activity to the next; each screen rebinds it to its own layout.
	 */
	protected static BottomLineManger mBottomLineManager;	

	@Override
	protected void onResume() {
		isPaused = false;
		super.onResume();
		final View bottomLineView = findViewById(R.id.BottomLineLayout);
		GoLog.i(TAG, "bottomLineView = " + bottomLineView);
		GoLog.i(TAG, "bottomLineManager = " + mBottomLineManager);
		// A screen without a BottomLineLayout leaves the shared manager bound to its previous
		// layout and does not refresh it.
		if (bottomLineView != null && mBottomLineManager != null) {
			mBottomLineManager.setBottomLineLayout(bottomLineView);
			mBottomLineManager.updateItem();
		}
		comScore.onEnterForeground();
		FantasyTracking.trackOnResume(getApplicationContext());
	}

	protected void initBottomLineManager(final String feed) {
		GoLog.i(TAG, "initBottomLineManager : feed = " + feed + " : hasBottomLine");
		// Nothing happens for a null feed or for a layout with no bottom line. The first call
		// builds the shared manager, and later calls point it at this screen's layout and feed
		// through init.
		if (feed != null && hasBottomLine()) {
			if (mBottomLineManager == null)
				mBottomLineManager = new BottomLineManger(
						findViewById(R.id.BottomLineLayout), feed);
			else
				mBottomLineManager.init(findViewById(R.id.BottomLineLayout), feed);
		}
	}

	protected boolean hasBottomLine() {
		return findViewById(R.id.BottomLineLayout) != null;
	}

	public int getResourceIdByName(String resName,String type) {
		//logos_nfl/arizonacardinals_50x50.png
		resName=resName.replace("logos_nfl/", "");
		resName=resName.substring(0, resName.indexOf("."));
		resName=resName.toLowerCase();
		
		return getResources().getIdentifier(resName, type,
				getPackageName());
	}
	
	public int getActionResourceId(final String action){
	    // For the action "Edit" this looks up the drawable "action_edit"; a result of 0 means no
	    // such drawable exists.
	    final String drawableName="action_"+action;
	    return getResources().getIdentifier(drawableName.toLowerCase(), "drawable",getPackageName());
	}
	
	public String getPageTitle(){
		return mTitle;
	}

	public String getSubTitle(){
		return mSubTitle;
	}
	
	protected GoTabHost createScrollingTabHost(final GoTabHost tabHost,final List<NavContentsModel>  navTabs,final GoTabHost.TabContentFactory factory){
		// The LinkedHashMap keeps tabs in list order and uses each title as both key and label.
		// Two models with the same title therefore yield a single tab, at the first one's
		// position.
		final LinkedHashMap<String,String> tabs= new LinkedHashMap<String,String>();
		for (NavContentsModel model:navTabs){
			tabs.put(model.getTitle(), model.getTitle());
		}
		return createScrollingTabHost(tabHost, tabs, factory);
	}
	
	protected GoTabHost createScrollingTabHost(final List<NavContentsModel>  navTabs,final GoTabHost.TabContentFactory factory){
		// A null tab host is passed on to the overload that takes the tab map.
		return createScrollingTabHost(null, navTabs, factory);
	}


    @Override
    public void onGoAsyncTaskCompleted(int taskType, GoAsyncResult result) {
        // These default callbacks only show a toast asking for an override, so subclasses that
        // start GoAsyncTasks replace all three.
        Toast.makeText(this, "Overrite onNetworkTaskCompleted in your activity", Toast.LENGTH_SHORT).show();
    }

    @Override
    public GoAsyncResult onGoAsyncTaskDoInBackground(int taskType, String... params) {
        // This callback may run off the main thread, so the toast is posted through runOnUiThread;
        // the method returns null as its result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(EspnBaseActivity.this, "Overrite onNetworkTaskDoInBackground in your activity", Toast.LENGTH_SHORT).show();
            }
        });
     
        return null;
    }
    
    @Override
    public void onGoAsyncTaskError(int taskType, GoAsyncError error) {
        Toast.makeText(this, "Overrite onNetworkTaskError in your activity", Toast.LENGTH_SHORT).show();    
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		// The upgrade prompt's positive button opens a web page through an ACTION_VIEW intent, and
		// its negative button only dismisses. Any other id falls through to the base class.
		if(id == R.id.DIALOG_UPGRADE_PROMPT) {
			return new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_upgrade_title)
				.setMessage(R.string.dialog_upgrade_message)
				.setPositiveButton(R.string.dialog_upgrade_upgrade, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri
								.parse("http://mobile.example/wireless/help/insider"));
						startActivity(i);
					}
				})
				.setNegativeButton(R.string.dialog_upgrade_not_now, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton) { }
				})
				.create();
		}
		else {
			return super.onCreateDialog(id);
		}
	}

	public boolean isPaused() {
		return isPaused;
	}
}
