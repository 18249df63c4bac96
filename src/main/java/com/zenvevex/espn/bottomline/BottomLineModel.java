/*
 * Holds one parsed bottom-line feed: a list of sports, each with a name and its items (text plus
 * link URL), and a refresh interval. The manager multiplies that interval by 1000 to get
 * milliseconds, and it skips refreshing when the interval is not positive.
 */
package com.zenvevex.espn.bottomline;

import java.util.List;

public class BottomLineModel {
	private List<BottomLineSportModel> mSports = null;
	/**
	 * Stays -1 when no interval was given; callers treat -1 as "do not refresh".
	 */
	private int mRefresh = -1;

	public static class BottomLineSportModel {
		private String mName;
		private List<BottomLineItemModel> mItems;

		public BottomLineSportModel(String name, List<BottomLineItemModel> items) {
			mName = name;
			mItems = items;
		}

		public String getName() {
			return mName;
		}

		public List<BottomLineItemModel> getItems() {
			return mItems;
		}
	}

	public static class BottomLineItemModel {
		private String mText;
		private String mLinkUrl;

		public BottomLineItemModel(String text, String linkUrl) {
			mText = text;
			mLinkUrl = linkUrl;
		}

		public String getText() {
			return mText;
		}

		public String getLinkUrl() {
			return mLinkUrl;
		}

	}

	public BottomLineModel() {
	}

	/**
	 * Stores the given list itself, not a copy.
	 */
	public BottomLineModel(List<BottomLineSportModel> sports, int refresh) {
		mSports = sports;
		mRefresh = refresh;
	}

	public int getRefresh() {
		return mRefresh;
	}

	public void setRefresh(int mRefresh) {
		this.mRefresh = mRefresh;
	}

	public List<BottomLineSportModel> getSports() {
		return mSports;
	}

	public void setSports(List<BottomLineSportModel> mSports) {
		this.mSports = mSports;
	}
}
