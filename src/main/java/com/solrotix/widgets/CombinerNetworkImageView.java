/*
 * Sizes images to this view by rewriting their urls into image-combiner urls before Volley's
 * NetworkImageView loads them. setImageUrl stores the raw url and loader and drops any cached
 * combiner url. If the view already has a width or height, the combiner url is built and passed on
 * at once. Otherwise the raw url is passed on, and onLayout swaps in the combiner url once layout
 * has given the view a size. getUrl caches its result, so each setImageUrl call builds at most one
 * combiner url.
 */
package com.solrotix.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.solrotix.utilities.volley.CombinerSettings;

/**
 * ImageView that rewrites CDN image urls to go through the image combiner,
 * sized to the view.
 */
public class CombinerNetworkImageView extends NetworkImageView {

	private static final String CDN_REMOVE = "http://a.imagecdn.example";
	private static final String COMBINER_BASE = "http://a.imagecdn.example/combiner/";
	private static final String COMBINER_IMAGE_BASE = COMBINER_BASE + "i?img=";
	/**
	 * Each view starts with its own settings object, which generateCombinerUrl fills with this
	 * view's size.
	 */
	private CombinerSettings mSettings = CombinerSettings.createNew();
	private String mCombinerUrl;
	private String mImageUrl;
	private ImageLoader mImageLoader;

	public CombinerNetworkImageView(Context context) {
		super(context);
	}

	public CombinerNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CombinerNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCombinerSettings(CombinerSettings mSettings) {
		this.mSettings = mSettings;
	}

	public void setImageUrl(String url, ImageLoader imageLoader, CombinerSettings settings) {
		mCombinerUrl = null;
		setCombinerSettings(settings);
		setImageUrl(url, imageLoader);
	}

	/**
	 * Volley 1.0.19 loads the url it is handed, at once when the view has a size and else at
	 * layout, and asks for no getUrl(): it is handed the combiner url as soon as the size is known.
	 */
	@Override
	public void setImageUrl(String url, ImageLoader imageLoader) {
		mCombinerUrl = null;
		mImageUrl = url;
		mImageLoader = imageLoader;
		super.setImageUrl(getWidth() > 0 || getHeight() > 0 ? getUrl() : url, imageLoader);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Java evaluates the left test first, so getUrl runs only when no combiner url is cached,
		// and its side effect fills mCombinerUrl before the argument below is read. When the url
		// was already built in setImageUrl, the test fails and layout does not start a second
		// load.
		if (mCombinerUrl == null && getUrl() != null) {
			super.setImageUrl(mCombinerUrl, mImageLoader);
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	protected String getUrl() {
		final String startUrl = mImageUrl;
		// Nothing is built for a null or empty url, and getUrl then returns null.
		if (mCombinerUrl == null && !TextUtils.isEmpty(startUrl)) {
			final int width = getWidth();
			final int height = getHeight();
			mCombinerUrl = generateCombinerUrl(startUrl, width, height, mSettings);
		}
		return mCombinerUrl;
	}

	public static String generateCombinerUrl(String url, int width, int height, CombinerSettings settings) {
		if (url.startsWith(CDN_REMOVE) && !isCombinerUrl(url)) {
			url = url.substring(CDN_REMOVE.length());
			url = COMBINER_IMAGE_BASE + url;
		}

		if (settings == null) {
			settings = CombinerSettings.createNew();
		}

		if (width > 0) {
			settings.setWidth(width);
		}

		if (height > 0) {
			settings.setHeight(height);
		}

		return settings.addSettingsToUrl(url);
	}

	private static boolean isCombinerUrl(String url) {
		return url.startsWith(COMBINER_BASE);
	}
}
