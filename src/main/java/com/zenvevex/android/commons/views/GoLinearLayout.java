package com.zenvevex.android.commons.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that screens use as their content layout.
 */
public class GoLinearLayout extends LinearLayout {

	/**
	 * Only the inflation constructor exists; creating one in code needs an AttributeSet.
	 */
	public GoLinearLayout(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}
}
