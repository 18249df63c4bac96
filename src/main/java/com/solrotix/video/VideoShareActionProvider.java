package com.solrotix.video;

import android.content.Context;
import android.support.v7.widget.ShareActionProvider;

/**
 * ShareActionProvider that reports visibility changes of its sub menu
 * to a listener
 */
public class VideoShareActionProvider extends ShareActionProvider {

	public VideoShareActionProvider(Context context) {
		super(context);
	}
	
	public interface OnSubMenuVisibilityChangedListener {
		public void onSubMenuVisibilityChanged(boolean isVisible);
	}
	
	private OnSubMenuVisibilityChangedListener mListener;
	
	/** 
	 * Keep track of the visibility of overflow menu items
	 */
	@Override
	public void subUiVisibilityChanged(boolean isVisible) {
		super.subUiVisibilityChanged(isVisible);
		// The listener must be set before the sub menu is shown, since null is not checked here.
		mListener.onSubMenuVisibilityChanged(isVisible);
	}
	
	/**
	 * Replaces any earlier listener; only one is kept.
	 */
	public void setOnSubMenuVisibilityChangedListener(OnSubMenuVisibilityChangedListener listener) {
		mListener = listener;
	}

}
