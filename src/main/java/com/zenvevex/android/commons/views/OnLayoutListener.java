/*
 * Callback that receives a layout pass's changed flag and four edge coordinates.
 */
package com.zenvevex.android.commons.views;

public interface OnLayoutListener {
	public void onLayout(boolean aChanged, int aLeft, int aTop, int aRight, int aBottom);
}
