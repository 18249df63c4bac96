package com.zenvevex.android.commons.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvevex.android.commons.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab host in the manner of android.widget.TabHost: a GoTabWidget (R.id.GoTabs) shows the tab
 * titles and a FrameLayout (R.id.GoTabContent) shows the content of the current tab.
 */
public class GoTabHost extends LinearLayout {

	/** Makes the content of a tab; it gets the very tag the tab was created with. */
	public interface TabContentFactory {
		View createTabContent(String aTag);
	}

	/** Told when the user selects another tab; selecting a tab from code does not tell it. */
	public interface OnTabSelectionChanged {
		void onTabSelectionChanged(int aTabIndex);
	}

	/** A tab's tag, title and content factory, set by chaining from newTabSpec. */
	public class TabSpec {
		private final String mTag;
		private String mIndicator;
		private TabContentFactory mFactory;
		private View mContent;

		private TabSpec(String aTag) {
			mTag = aTag;
		}

		public TabSpec setIndicator(String aLabel) {
			mIndicator = aLabel;
			return this;
		}

		public TabSpec setContent(TabContentFactory aFactory) {
			mFactory = aFactory;
			return this;
		}
	}

	private final List<TabSpec> mTabSpecs = new ArrayList<TabSpec>();
	private GoTabWidget mTabWidget;
	private FrameLayout mTabContent;
	/**
	 * -1 until the first tab is added; the current-tab getters return null while it is.
	 */
	private int mCurrentTab = -1;
	private OnTabSelectionChanged mOnTabSelectionChanged;

	public GoTabHost(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	/**
	 * Finds the tab widget and the content frame. On a host that already has tabs it drops them,
	 * so the tabs added next are the only ones.
	 */
	public void setup() {
		mTabWidget = (GoTabWidget) findViewById(R.id.GoTabs);
		mTabContent = (FrameLayout) findViewById(R.id.GoTabContent);
		mTabSpecs.clear();
		mTabWidget.clearAllTabs();
		mTabContent.removeAllViews();
		mCurrentTab = -1;
		// The widget hands this listener to each tab as it is added, before the app's own
		// listener is set, so the app's listener is read only when a tab is selected.
		mTabWidget.setTabSelectionListener(new GoTabWidget.OnTabSelectionChanged() {
			@Override
			public void onTabSelectionChanged(int aTabIndex, boolean aClicked) {
				// Read before setCurrentTab changes mCurrentTab, so tapping the current tab again
				// reports nothing.
				boolean changed = aTabIndex != mCurrentTab;
				setCurrentTab(aTabIndex);
				if (changed && mOnTabSelectionChanged != null) {
					mOnTabSelectionChanged.onTabSelectionChanged(aTabIndex);
				}
			}
		});
	}

	public TabSpec newTabSpec(String aTag) {
		return new TabSpec(aTag);
	}

	public void addTab(TabSpec aSpec) {
		// The item layout follows the widget kind; a background of 0 keeps the layout's own.
		addTab(aSpec, mTabWidget instanceof GoScrollableTabWidget ? R.layout.go_scrollable_tab_item
				: R.layout.go_basic_tab_item, 0);
	}

	/**
	 * Adds a floating tab, drawn as the first, a middle or the last tab; a lone tab is drawn as
	 * the first.
	 */
	public void addTab(TabSpec aSpec, boolean aIsFirst, boolean aIsLast) {
		addTab(aSpec, R.layout.go_floating_tab_item, aIsFirst ? R.drawable.go_float_tab_first_indicator
				: aIsLast ? R.drawable.go_float_tab_last_indicator : R.drawable.go_float_tab_middle_indicator);
	}

	private void addTab(TabSpec aSpec, int aItemLayout, int aBackground) {
		// Inflated without a parent; addTabView places it in the widget.
		View item = LayoutInflater.from(getContext()).inflate(aItemLayout, null);
		((TextView) item.findViewById(R.id.GoTabTitle)).setText(aSpec.mIndicator);
		if (aBackground != 0) {
			item.setBackgroundResource(aBackground);
		}
		// The spec list and the widget are appended together, so index i names the same tab in
		// both.
		mTabSpecs.add(aSpec);
		mTabWidget.addTabView(item);
		// The first tab added is selected at once, so its factory must be set before that addTab
		// call.
		if (mCurrentTab == -1) {
			setCurrentTab(0);
		}
	}

	public int getCurrentTab() {
		return mCurrentTab;
	}

	public String getCurrentTabTag() {
		return mCurrentTab < 0 ? null : mTabSpecs.get(mCurrentTab).mTag;
	}

	/** The current tab's content, even after a caller has emptied the content frame. */
	public View getCurrentView() {
		return mCurrentTab < 0 ? null : mTabSpecs.get(mCurrentTab).mContent;
	}

	public FrameLayout getTabContentView() {
		return mTabContent;
	}

	/**
	 * Selects a tab without telling the listener. Its content is made on first selection and
	 * put back in the content frame whenever it is not there. Out-of-range indexes are ignored.
	 */
	public void setCurrentTab(int aIndex) {
		if (aIndex < 0 || aIndex >= mTabSpecs.size()) {
			return;
		}
		mCurrentTab = aIndex;
		mTabWidget.focusCurrentTab(aIndex);
		TabSpec spec = mTabSpecs.get(aIndex);
		if (spec.mContent == null) {
			// Made once and kept until setup drops the specs; later selections reuse the same
			// view.
			spec.mContent = spec.mFactory.createTabContent(spec.mTag);
		}
		// Emptying the frame first leaves only this tab's content in it; content still attached
		// somewhere is left there.
		if (spec.mContent.getParent() == null) {
			mTabContent.removeAllViews();
			mTabContent.addView(spec.mContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/** Selects the tab with this tag; a null or unknown tag changes nothing. */
	public void setCurrentTabByTag(String aTag) {
		for (int i = 0; i < mTabSpecs.size(); i++) {
			// A null tag never matches, so it changes nothing.
			if (aTag != null && aTag.equals(mTabSpecs.get(i).mTag)) {
				setCurrentTab(i);
				return;
			}
		}
	}

	public void setOnTabSelectionListener(OnTabSelectionChanged aListener) {
		mOnTabSelectionChanged = aListener;
	}
}
