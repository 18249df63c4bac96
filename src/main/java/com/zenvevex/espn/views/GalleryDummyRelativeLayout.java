package com.zenvevex.espn.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**  GalleryDummyRelativeLayout  A RelativeLayout for use in a Gallery that ignores any attempt to set it to the pressed state.
 
 */
public class GalleryDummyRelativeLayout extends RelativeLayout  {
	
	public static final String KEEP = "keep";

	/**Constructor for the GalleryDummyRelativeLayout
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */

	public GalleryDummyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**Constructor for the GalleryDummyRelativeLayout
	 * 
	 * @param context
	 * @param attrs
	 */
	public GalleryDummyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GalleryDummyRelativeLayout(Context context) {
		super(context);
	}

	
	/**
	 * This does not call super, so the pressed state never reaches this layout or its children,
	 * and selection in a Gallery does not draw them as pressed.
	 */
	@Override
	public void setPressed( boolean pressed) {
	//	 do nothing, we never want to be in a Pressed state, so simply ignore any attempts to set the state to pressed.
	}
}
