/*
 * Binds one tab's fixed index to a selection listener and reports every click on that tab as a
 * clicked selection of that index.
 */
package com.zenvevex.android.commons.views;

import android.view.View;

public class GoTabClickListener implements View.OnClickListener {

	private final int mTabIndex;
	private final GoTabWidget.OnTabSelectionChanged mSelectionChangedListener;

	public GoTabClickListener(int aTabIndex, GoTabWidget.OnTabSelectionChanged aListener) {
		mTabIndex = aTabIndex;
		mSelectionChangedListener = aListener;
	}

	@Override
	public void onClick(View aV) {
		mSelectionChangedListener.onTabSelectionChanged(mTabIndex, true);
	}
}
