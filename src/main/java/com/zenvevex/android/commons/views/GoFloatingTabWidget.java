/*
 * A LinearLayout holding one inner horizontal LinearLayout, and the tabs live in that inner row
 * rather than among this layout's own children. It tracks one selected index and reports changes
 * to an OnTabSelectionChanged listener. addTabView gives each tab a GoTabClickListener bound to
 * its position for clicks. This widget also listens to focus on the inner row and on every tab.
 * Focus on the row is passed to the selected tab, and a tab that gains focus becomes selected and
 * is reported as not clicked. Counting, lookup and clearing all act on the inner row, so index 0
 * is the first tab.
 */
package com.zenvevex.android.commons.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class GoFloatingTabWidget  extends LinearLayout implements GoTabWidget  {
    private static final String TAG = "GoScrollableTabWidget";
    /**
     * Index of the selected tab within the inner row; it stays 0 while the row is empty.
     */
    private int mSelectedTab = 0;
    private GoTabWidget.OnTabSelectionChanged mSelectionChangedListener;
    /**
     * Created once in initTabWidget and never replaced, so it holds every tab for the widget's
     * lifetime.
     */
    private LinearLayout mHorizontalLinearLayout;

    public GoFloatingTabWidget(Context context) {
        this(context, null);
    }

    public GoFloatingTabWidget(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs);
        initTabWidget(context);
    }

    public GoFloatingTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTabWidget(context);
    }

    public void clearAllTabs() {
        mHorizontalLinearLayout.removeAllViews();
        // Only the tabs are removed; the inner row stays in place for later addTabView calls, and
        // the listener is not told.
        mSelectedTab = 0;
    }

    private void initTabWidget(Context context) {
        setHorizontalScrollBarEnabled(false);
        mHorizontalLinearLayout = new LinearLayout(context);
        // Fills this layout's width and wraps the tabs' height.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mHorizontalLinearLayout.setLayoutParams(layoutParams);
        addView(mHorizontalLinearLayout);
        // Gives the tab row a fixed background color that does not depend on attrs.
        mHorizontalLinearLayout.setBackgroundColor(0xff2b2d2a);
        mHorizontalLinearLayout.setFocusable(true);
        // The inner row, not this outer layout, takes focus, so onFocusChange checks for that view
        // before treating aView as a tab.
        mHorizontalLinearLayout.setOnFocusChangeListener(this);
    }

    public void setCurrentTab(int aIndex) {
        // Out-of-range indices are ignored. Deselecting first keeps a single tab marked as
        // selected.
        if (aIndex < 0 || aIndex >= getTabCount()) {
            return;
        }
        getChildTabViewAt(mSelectedTab).setSelected(false);
        mSelectedTab = aIndex;        
        getChildTabViewAt(mSelectedTab).setSelected(true);
    }

    public void focusCurrentTab(int aIndex) {
        final int oldTab = mSelectedTab;
        setCurrentTab(aIndex);
        if (oldTab == aIndex) {
            return;
        }
        // The focus move calls onFocusChange, which reselects the index and reports it with
        // aClicked false.
        getChildTabViewAt(aIndex).requestFocus();
    }

    @Override
    public void setEnabled(boolean aEnabled) {
        super.setEnabled(aEnabled);
        final int tabCount = getTabCount();
        // Enables or disables each tab too, because they are separate views and would otherwise
        // keep taking clicks.
        for (int i = 0; i < tabCount; ++i) {
            final View child = getChildTabViewAt(i);
            child.setEnabled(aEnabled);
        }
    }
    
    public View getChildTabViewAt(int aIndex) {
        return mHorizontalLinearLayout.getChildAt(aIndex);
    }

    public int getTabCount() {
        return mHorizontalLinearLayout.getChildCount();
    }

    /**
     * The listener is captured when the tab is added, so the selection listener must be set first.
     * Tabs are focusable, so the inner layout can hand its focus on to them.
     */
    public void addTabView(View aItemView) {
        aItemView.setFocusable(true);
        aItemView.setClickable(true);
        mHorizontalLinearLayout.addView(aItemView);
        // The count is read after the add, so the new tab's index is count minus one; the first
        // tab gets 0.
        aItemView.setOnClickListener(new GoTabClickListener(getTabCount() - 1, mSelectionChangedListener));
        aItemView.setOnFocusChangeListener(this);
    }
        
	@Override
	public void setTabSelectionListener(OnTabSelectionChanged aListener) {
        mSelectionChangedListener = aListener;
	}

	/**
     * We have redirected our focus to be on one of our children.  Fake it!
     */
    @Override
    public void onFocusChange(View aView, boolean aIsFocused) {
    	// Focus arrives on the inner layout, which hands it on to the selected tab.
    	if (aView == mHorizontalLinearLayout) {
    		if (aIsFocused && getTabCount() > 0) {
    			getChildTabViewAt(mSelectedTab).requestFocus();
    		}
    		return;
    	}
        if (aIsFocused) {
	        int numTabs = getTabCount();
	        // Linear search through the inner row for the focused view; any other view leaves the
	        // selection as it is.
	        for (int i = 0; i < numTabs; ++i) {
	            if (getChildTabViewAt(i) == aView) {
	                setCurrentTab(i);
	                // false tells the listener the change came from focus, such as arrow keys,
	                // rather than a click.
	                mSelectionChangedListener.onTabSelectionChanged(i, false);
	                break;
	            }
	        }
    	}
    }
}
