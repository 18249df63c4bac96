/*
 * Shows a centered row of dot images, one per page, with one dot highlighted. init builds the row,
 * adds it centered in this RelativeLayout and highlights the starting page. setSelection then
 * moves the highlight by resetting the old dot before marking the new one. Both paths go through
 * setImage, which ignores positions past the last dot.
 */
package com.zenvevex.android.commons.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvevex.android.commons.R;

public class GoPageIndicator extends RelativeLayout {

	private int				mTotalPages;
	/**
	 * Highlighted position; setSelection reads it to clear the old dot before overwriting it.
	 */
	private int				mCurrentPage;
	private LinearLayout	mLinearLayout;
	private int				mCurrentSelection;

	public GoPageIndicator(Context aContext, AttributeSet aAttrs, int aDefStyle) {
		super(aContext, aAttrs, aDefStyle);
	}

	public GoPageIndicator(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	public GoPageIndicator(Context aContext) {
		super(aContext);
	}

	/**
	 * Must run before setSelection, which throws until the dot row exists.
	 */
	public void init(int aTotalPage, int aCurrentPage) {
		mCurrentPage = aCurrentPage;
		// Each call builds and adds a new row; the reference keeps only the latest one.
		mLinearLayout = new LinearLayout(this.getContext());
		for (int i = 0; i < aTotalPage; i++) {
			ImageView img = new ImageView(this.getContext());
			// Three pixels on each side space the dots apart.
			img.setPadding(3, 0, 3, 0);
			img.setImageResource(R.drawable.go_page_indicator_unsel);
			mLinearLayout.addView(img);
		}
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(mLinearLayout, rl);
		setImage(mCurrentPage, true);
	}

	private void setImage(int aPosition, boolean aIsSelected) {
		// Positions at or beyond the dot count are skipped, so init(3, 5) shows three plain dots
		// with none highlighted.
		if (aPosition < mLinearLayout.getChildCount()) {
			ImageView im = (ImageView) mLinearLayout.getChildAt(aPosition);
			if (aIsSelected) {
				im.setImageResource(R.drawable.go_page_indicator_sel);
			} else {
				im.setImageResource(R.drawable.go_page_indicator_unsel);
			}
		}
	}

	public void setSelection(int aPosition) {
		// Clearing before setting means that selecting the current position again leaves that dot
		// highlighted.
		setImage(mCurrentPage, false);
		mCurrentPage = aPosition;
		setImage(mCurrentPage, true);
	}

}
