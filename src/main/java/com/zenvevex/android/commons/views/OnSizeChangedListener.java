/*
 * Callback that receives a view's new width and height along with the previous ones.
 */
package com.zenvevex.android.commons.views;

public interface OnSizeChangedListener {
	public void onSizeChanged(int aWidth, int aHeight, int aOldWidth, int aOldHeight);
}
