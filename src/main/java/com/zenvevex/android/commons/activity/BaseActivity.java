package com.zenvevex.android.commons.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevex.android.commons.R;
import com.zenvevex.android.commons.async.GoAsyncError;
import com.zenvevex.android.commons.views.GoTabHost;

import java.util.HashMap;
import java.util.List;

/**
 * BaseActivity which has common dialogs, loading indicator methods, tab host creation, etc.
 * Context also saved for use in utility methods.
 */
public abstract class BaseActivity extends Activity {
   
    protected String TAG = getClass().getSimpleName();
    
    public static final String EXTRA_KEY_MESSAGE = "msg";
    public static final String EXTRA_KEY_CALLBACK = "callback";
    public static final String EXTRA_KEY_AD_URL = "adUrl";
    public static final String EXTRA_KEY_URL = "url";
    public static final String EXTRA_KEY_JSON_MODEL = "json";
    public static final String EXTRA_KEY_JSON_STRING = "jsonStr";
    public static final String EXTRA_KEY_TITLE = "title";
    public static final String EXTRA_KEY_SUB_TITLE = "subtitle";
	

    protected Context mContext;
    protected LayoutInflater mInflater;

	/** Counter on number of loading requests in progress*/
	private int mProgressBarVisibilityCount = 0;
	
	/** Indicator */
	protected View mProgressBar; //could be text, image animation or usually indeterminate  progress bar
	protected int mProgressBarResId = 0; //0 means there is none.
	
    /**
     * Create.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = getLayoutInflater();
        mContext  = this;
    }
    

    /**
     * Calls super first.
     */
    @Override
    public void setContentView(int layoutResource) {
    	// The super call must come first, because postSetContentView looks up views in the layout
    	// just set.
    	super.setContentView(layoutResource);
    	postSetContentView();
    }
    
    /**
     * Calls super first.
     */
    @Override
    public void setContentView(View view) {
    	super.setContentView(view);
    	postSetContentView();
    }
    
    /**
     * Uses the layout's default progress bar if none was set and the layout has one.
     */
    private void postSetContentView() {
    	
    	// An id chosen before setContentView is kept. The layout's ProgressBar is used only when
    	// no id was set.
    	if (mProgressBarResId == 0) {
    		if (findViewById(R.id.ProgressBar) != null) {
    			mProgressBarResId = R.id.ProgressBar;
    		}
    	}
    }
    /**
     * Shows the error dialog for the given error.
     */
    public void showErrorDialog(GoAsyncError error) {
    	setErrorModel(error);
	    showDialog(R.id.DIALOG_ERROR);
    }

    /**
     * Needed so can flexibly set the error according to what is needed.
     */
    protected void setErrorModel(GoAsyncError error) {
    	mError = error;
    	// The next showDialog builds the dialog again, with this error's title and text.
    	removeDialog(R.id.DIALOG_ERROR);
    }
    private GoAsyncError mError;
    /**
     * Creates the dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
        String title = "";
        
        if (id == R.id.DIALOG_ERROR) {
	        // This default title stays only when no error model was set.
	        title = getString(R.string.go_dialog_error);
	        TextView dialogText = (TextView) mInflater.inflate(R.layout.go_dialog_error, null);
	        if (mError != null) {
	        	title = mError.getErrorTitle();
		        dialogText.setText(mError.getErrorText());
	        }
	        dialog = new AlertDialog.Builder(mContext)
	        .setIcon(R.drawable.go_dialog_icon)
	        .setTitle(title)
	        .setView(dialogText)
	        .setCancelable(false)
	        .setPositiveButton(R.string.go_dialog_retry, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	if (mError != null) {
		            	//start request again for the same action.
	            		onRetryUrl(mError.getErrorRetryUrl());
	            	}
	            }
	        })
	        .setNegativeButton(R.string.go_dialog_exit, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	finish();
	            }
	        }).create();
        }
        
        // Returns null for any id other than DIALOG_ERROR.
        return dialog;
    }
    
    /**
     * Callback from the onCreateDialog(). For plain activities should be overriden with the solution.
     * @param url url to load.
     */
    protected void onRetryUrl(final String url) {
        
		Toast.makeText(mContext, "Should override onRetryUrl : url = " + url, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows or hides the progress bar, counting overlapping requests so it stays visible while any is in progress.
     * isForceReset clears the counter, which hides the progress bar.
     */
    public void setLoadingAnimationVisibility(boolean isLoading, boolean isForceReset) {
        
    	// The view is looked up once and then cached. A later change to mProgressBarResId has no
    	// effect once mProgressBar is set.
    	if (mProgressBarResId != 0) {

    		if (mProgressBar == null) {
    			mProgressBar = findViewById(mProgressBarResId);
    		}
    	}
        // Without an indicator the counter is left untouched, so show and hide calls made before
        // one exists are not counted.
        if (mProgressBar == null) {
        	//NOP as there is nothing to view.
        	return;
        }
        
        if (isForceReset) {
        	mProgressBarVisibilityCount = 0;
        } else {
            if (isLoading) {
	        	mProgressBarVisibilityCount++;
	        } else {
	        	mProgressBarVisibilityCount--;
		        // The floor at zero means an extra hide cannot leave later shows needing extra
		        // hides. For example, hide, show, hide counts 0, 1, 0.
		        if (mProgressBarVisibilityCount < 0) {
		        	mProgressBarVisibilityCount = 0;
		        }
	        }
        }
        
        if (mProgressBarVisibilityCount > 0) {
        	//TODO: check if on main thread, because could be dangers of trying to hide the activity ui thread from another thread.
        	mProgressBar.setVisibility(View.VISIBLE);
        } else {
        	// INVISIBLE rather than GONE, so hiding the indicator keeps its space in the layout.
        	mProgressBar.setVisibility(View.INVISIBLE);
        }
	}
    
    
    /**
     * Overloaded method.
     */
    public void setLoadingAnimationVisibility(boolean isLoading) {
    	
    	setLoadingAnimationVisibility(isLoading, false); //DEFAULT.
    }
    
    /**
     * Overloaded method. counts up 1 in the visibility counter.
     */
    public void showLoading() {
    	
    	setLoadingAnimationVisibility(true);
    }
    
    /**
     * Overloaded method. counts down 1 in the visibility counter.
     */
    public void hideLoading() {
    	setLoadingAnimationVisibility(false);
    }
    
    /**
     * Create Tab Host, with tabs, inflating it if it was not created already.
     * 
     * @param tabsMap - if empty then wouldn't add any tabs. Only creates the tab host along with custom tab content view. 
     * @return the tab host.
     */
    protected GoTabHost createScrollingTabHost(GoTabHost goTabHost, HashMap<String, String> tabsMap, GoTabHost.TabContentFactory goTabContentFactory) {
        
        if (goTabHost == null) {
            goTabHost = (GoTabHost) mInflater.inflate(R.layout.go_scrollable_tab_content, null);
        }

        // setup() runs even on a host passed in, so the host is set up again before tabs are
        // added.
        goTabHost.setup();
        
        // HashMap iteration order is unspecified, so tab order need not match insertion order.
        // Keys become tab tags and values become indicator text.
        for (String name: tabsMap.keySet()) {
        	
        	String badge = tabsMap.get(name);
        	goTabHost.addTab(goTabHost.newTabSpec(name).setIndicator(badge).setContent(goTabContentFactory));
        }
        return goTabHost;
    }

    
    protected GoTabHost createFloatingTabHost(List<String> tabs, GoTabHost goTabHost, GoTabHost.TabContentFactory goTabContentFactory) {

        if (goTabHost == null) {
            goTabHost = (GoTabHost) mInflater.inflate(R.layout.go_floating_tab_content, null);
        }

        goTabHost.setup();
        
        // With one tab, that tab is flagged both first and last. An empty list adds no tabs.
        for (int i = 0; i < tabs.size(); i++) {

        	boolean setFirst = false;
        	if (i == 0) {
        		setFirst = true;
        	}
        	boolean setLast = false;
        	if (i == tabs.size() - 1) {
        		setLast = true;
        	}
        	String badge = tabs.get(i);
        	// The label doubles as the tag, so duplicate names give tabs with equal tags.
        	goTabHost.addTab(goTabHost.newTabSpec(badge).setIndicator(badge).setContent(goTabContentFactory), setFirst, setLast);
        }
        return goTabHost;
    }
}
