package com.zenvevex.espn.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**  GalleryDummyLinearLayout  A LinearLayout for use in a Gallery that ignores any attempt to set it to the pressed state.
 
 */
public class GalleryDummyLinearLayout extends LinearLayout  {
	
	public static final String KEEP = "keep";

	/**Constructor for the GalleryDummyLinearLayout
	 * 
	 * @param context
	 * @param attrs
	 */
	public GalleryDummyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	public GalleryDummyLinearLayout(Context context) {
		super(context);
	}

	/**
	 * This does not call super, so the pressed state is never set and the layout never shows
	 * pressed drawables when the Gallery selects it.
	 */
	@Override
	public void setPressed( boolean pressed) {
	//	 do nothing, we never want to be in a Pressed state, so simply ignore any attempts to set the state to pressed.
	}
}
