/*
 * Extends TextView only to pass every onLayout call, changed or not, on to one optional listener.
 */
package com.zenvevex.android.commons.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that reports each of its layouts to a listener.
 */
public class GoTextView extends TextView {

	private OnLayoutListener mOnLayoutListener;

	public GoTextView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	public void setOnLayoutListener(OnLayoutListener aListener) {
		mOnLayoutListener = aListener;
	}

	@Override
	protected void onLayout(boolean aChanged, int aLeft, int aTop, int aRight, int aBottom) {
		// The view's own layout runs first, so the listener is called only after it finishes.
		super.onLayout(aChanged, aLeft, aTop, aRight, aBottom);
		if (mOnLayoutListener != null) {
			mOnLayoutListener.onLayout(aChanged, aLeft, aTop, aRight, aBottom);
		}
	}
}
