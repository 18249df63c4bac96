package com.zenvevex.android.commons.views;

import android.view.View;

/**
 * Shared contract for tab strips: the widget itself is the focus listener for its own focus and
 * for each tab.
 */
public interface GoTabWidget extends View.OnFocusChangeListener {
	public interface OnTabSelectionChanged {
        /**
         * Callback when a tab is selected.
         * @param aTabIndex The index of the tab that was selected.
         * @param aClicked Whether or not the tab was clicked (vs. arrow key)
         */
        void onTabSelectionChanged(int aTabIndex, boolean aClicked);
    }		
	public boolean hasFocus();
	public void setTabSelectionListener(OnTabSelectionChanged aListener);
	public void addTabView(View aItemView);
	public int getTabCount();
	public View getChildTabViewAt(int aIndex);
    public void focusCurrentTab(int aIndex);
	public void setCurrentTab(int aIndex);
	public void clearAllTabs();
}
