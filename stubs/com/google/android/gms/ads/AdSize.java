/*
 * Stand-in for Google Play services' ads AdSize (an ad service, not rebuilt here): a size in dp.
 */
package com.google.android.gms.ads;

public final class AdSize {

	/**
	 * The library offers more sizes than this one.
	 */
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int mWidth;
	private final int mHeight;

	private AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
