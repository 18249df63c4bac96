package com.zenvevex.android.commons.imageloader;

import android.widget.ImageView;

/**
 * An image view and the URL of the image to show in it.
 */
public class ImageToLoad {

	final ImageView mImageView;
	final String mUrl;
	/** Drawable shown until the image arrives; 0 shows nothing. */
	final int mDefaultResId;
	/**
	 * A width of 0, the default, skips down-sampling and decodes at full size.
	 */
	int mFitWidth;
	int mFitHeight;

	public ImageToLoad(ImageView aImageView, String aUrl, int aDefaultResId) {
		mImageView = aImageView;
		mUrl = aUrl;
		mDefaultResId = aDefaultResId;
	}

	/** Decodes the image down-sampled by a power of two until it fits in these bounds. */
	public void setFitDimensions(int aWidth, int aHeight) {
		mFitWidth = aWidth;
		mFitHeight = aHeight;
	}
}
