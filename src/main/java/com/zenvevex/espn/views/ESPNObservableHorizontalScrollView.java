package com.zenvevex.espn.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that tells its listener when it scrolls, so the native table's headers
 * can follow its scrolling part.
 */
public class ESPNObservableHorizontalScrollView extends HorizontalScrollView {

	public interface OnScrollListener {
		public void onScrollChanged(ESPNObservableHorizontalScrollView scrollView);
	}

	private OnScrollListener mOnScrollListener;

	public ESPNObservableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Called after super, so the listener reads the new scroll position; it fires for user and
		// code scrolls alike.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollChanged(this);
		}
	}
}
