package com.zenvevex.espn.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The matchup gallery's Gallery (GalleryWidget in matchup_gallery).
 */
public class FantasyGallery extends Gallery {

	/**
	 * Adds nothing to Gallery; only the inflation constructor is provided.
	 */
	public FantasyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
