/*
 * A LinearLayout whose own children are the tabs; it tracks one selected index and reports changes
 * to an OnTabSelectionChanged listener. addTabView gives each tab a GoTabClickListener bound to
 * its position for clicks, and this widget acts as focus listener for itself and for every tab.
 * When focus reaches the strip, onFocusChange passes it on to the selected tab. When a tab gains
 * focus, that tab becomes selected and is reported as not clicked. Selection itself only flips the
 * views' selected state; the listener decides what a selection does.
 */
package com.zenvevex.android.commons.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class GoBasicTabWidget extends LinearLayout implements GoTabWidget  {
    private static final String TAG = "GoBasicTabWidget";
    /**
     * Child index of the selected tab; it stays 0 on an empty strip and names a real tab only once
     * one has been added.
     */
    private int mSelectedTab = 0;
    private GoTabWidget.OnTabSelectionChanged mSelectionChangedListener;

    public GoBasicTabWidget(Context context) {
        this(context, null);
    }

    public GoBasicTabWidget(Context context, AttributeSet attrs, int defStyle){
        // Builds the parent from context and attrs only, then sets up focus handling as the other
        // constructors do.
        super(context,attrs);
        initTabWidget();
    }

    public GoBasicTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTabWidget();
    }

    /**
     * Resets the index to 0 without telling the listener.
     */
    public void clearAllTabs() {
        removeAllViews();
        mSelectedTab = 0;
    }

    private void initTabWidget() {
        setFocusable(true);
        // The same listener serves the tabs, so onFocusChange tells the two cases apart by
        // comparing aView with this.
        setOnFocusChangeListener(this);
    }

    /**
     * Out-of-range indices, including any index on an empty strip, are ignored. The old tab is
     * deselected before the new one is selected, so only one tab shows as selected.
     */
    public void setCurrentTab(int aIndex) {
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
        // Moving focus calls onFocusChange, which reselects the same index and reports it to the
        // listener with aClicked false.
        getChildTabViewAt(aIndex).requestFocus();
    }

    @Override
    public void setEnabled(boolean aEnabled) {
        super.setEnabled(aEnabled);
        final int tabCount = getTabCount();
        // Tabs are separate views, so disabling the strip alone would leave them clickable.
        for (int i = 0; i < tabCount; ++i) {
            final View child = getChildTabViewAt(i);
            child.setEnabled(aEnabled);
        }
    }

    public View getChildTabViewAt(int aIndex) {
        return getChildAt(aIndex);
    }

    public int getTabCount() {
        return getChildCount();
    }

    /**
     * The listener is captured now, so setTabSelectionListener must be called before tabs are
     * added or clicks report to null. Tabs are focusable, so the strip can hand its focus on to
     * them.
     */
    public void addTabView(View aItemView) {
        aItemView.setFocusable(true);
        aItemView.setClickable(true);
        super.addView(aItemView);
        // The index is read after the tab is added, so the third tab gets index 2.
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
    	if (aView == this) {
    		if (aIsFocused && getTabCount() > 0) {
    			getChildTabViewAt(mSelectedTab).requestFocus();
    		}
    		return;
    	}
    	if (aIsFocused) {
	        // Linear search for the focused view; a view that is not a tab leaves the selection as
	        // it is.
	        int numTabs = getTabCount();
	        for (int i = 0; i < numTabs; ++i) {
	            if (getChildTabViewAt(i) == aView) {
	                setCurrentTab(i);
	                // false marks a change that came from focus, such as arrow keys, rather than a
	                // click.
	                mSelectionChangedListener.onTabSelectionChanged(i, false);
	                break;
	            }
	        }
    	}
    }
}
