package com.solrotix.adsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Each AdUnit may have multiple AdComponents (images or JS) associated with it.
 * 
 */
class AdComponent extends AdXMLObject implements Serializable {

	/**
	 * Instances are serialized into the saved-state bundle; changing this id breaks restoring
	 * bundles written by an earlier build.
	 */
	private static final long serialVersionUID = -5995913706508829177L;
	private static final String CREATIVE_PATH_ATTRIBUTE_HEIGHT = "height";
	private static final String CREATIVE_PATH_ATTRIBUTE_WIDTH = "width";
	private static final String CREATIVE_PATH_ATTRIBUTE_TYPE = "type";
	private static final String ATTRIBUTE_TRACKING_URL = "trackingURL";
	public static final int TYPE_UNKNOWN = -1;
	public static final int TYPE_IMAGE = 0;
	public static final int TYPE_JS = 1;
	private static final String IMAGE_VALUE = "image";
	private static final String JS_VALUE = "js";
	private HashMap<String, Object> mCreativePathAttributeMap;
	private String mCreativeUrl;
	private String mHtml;
	private boolean mCreativeTracked;
	private boolean mCreativeLoaded;
	private int mAdComponentType = TYPE_UNKNOWN;
	private byte[] mBitmap;
	private String mClickThroughUrl;
	private String mTrackingUrl;
	private boolean mOpenInNativeBrowser;

	/**
	 * Default public constructor
	 */
	public AdComponent() {
	}

	/**
	 * Returns the parsed map of creative attributes
	 * 
	 * @return the parsed map of creative attributes
	 */
	public HashMap<String, Object> getCreativePathAttributeMap() {
		return mCreativePathAttributeMap;
	}

	/**
	 * Sets the map of creative attributes
	 * 
	 * @param creativePathAttributeMap
	 *            the parsed map of creative attributes
	 */
	public void setCreativePathAttributeMap(
			HashMap<String, Object> creativePathAttributeMap) {
		mCreativePathAttributeMap = creativePathAttributeMap;
	}

	/**
	 * Returns the URL of the creative media
	 * 
	 * @return the URL of the creative media
	 */
	public String getCreativeUrl() {
		return mCreativeUrl;
	}

	/**
	 * Sets the URL of the creative media
	 * 
	 * @param path
	 *            The URL of the creative media
	 */
	public void setCreativeUrl(String path) {
		mCreativeUrl = path;
	}

	/**
	 * Sets the boolean indicating whether the creative was tracked
	 */
	public void setCreativeTracked() {
		this.mCreativeTracked = true;
	}

	/**
	 * Sets the boolean indicating whether the creative was loaded into memory
	 */
	public void setCreativeLoaded() {
		this.mCreativeLoaded = true;
	}

	/**
	 * Gets the boolean indicating whether the creative was tracked yet.
	 * 
	 * @return the boolean indicating whether the creative was tracked
	 */
	public boolean isCreativeTracked() {
		return mCreativeTracked;
	}

	/**
	 * Gets the boolean indicating whether the creative was loaded into memory
	 * 
	 * @return the boolean indicating whether the creative was loaded into memory
	 */
	public boolean isCreativeLoaded() {
		return mCreativeLoaded;
	}

	/**
	 * Sets the clickthrough URL
	 * 
	 * @param clickThroughUrl
	 *            URL where an external viewer should display
	 */
	public void setClickThroughUrl(String clickThroughUrl) {
		this.mClickThroughUrl = clickThroughUrl;
	}

	/**
	 * Gets the clickthrough URL
	 * 
	 * @return URL where an external viewer should display
	 */
	public String getClickThroughUrl() {
		return mClickThroughUrl;
	}

	/**
	 * Gets the tracking url (url to ping when ad is viewed)
	 * 
	 * @return url to ping when ad is viewed
	 */
	public String getTrackingUrl() {
		// the mTrackingUrl could be the non-null string value 'null', so
		// compare against that as well
		if (mTrackingUrl == null || mTrackingUrl.equalsIgnoreCase("")
				|| mTrackingUrl.equalsIgnoreCase("null")) {
			// String.valueOf on a missing key yields the text "null", which is why the check above
			// also treats "null" as unset.
			HashMap<String, Object> attrMap = getAttributeMap();
			if (attrMap != null) {
				// The attribute value is cached in mTrackingUrl, so later calls skip the map
				// unless it holds "null" or an empty string again.
				mTrackingUrl = String.valueOf(attrMap
						.get(ATTRIBUTE_TRACKING_URL));
			}
		}
		return mTrackingUrl;
	}

	/**
	 * Returns the width of the AdComponent creative
	 * 
	 * @return the width of the creative
	 */
	public int getWidth() {
		int width = 0;
		try {
			// A missing width attribute becomes the string "null", which fails to parse and leaves
			// the result at 0; the map itself must be non-null.
			width = Integer.parseInt(String.valueOf(mCreativePathAttributeMap
					.get(CREATIVE_PATH_ATTRIBUTE_WIDTH)));
		} catch (NumberFormatException ne) {
			// width could not be parsed
		}
		return width;
	}

	/**
	 * Returns the height of the AdComponent creative
	 * 
	 * @return the height of the creative
	 */
	public int getHeight() {
		int height = 0;
		try {
			// As with width, a missing or non-numeric height gives 0, and a null attribute map
			// throws.
			height = Integer.parseInt(String.valueOf(mCreativePathAttributeMap
					.get(CREATIVE_PATH_ATTRIBUTE_HEIGHT)));
		} catch (NumberFormatException ne) {
			// height could not be parsed
		}
		return height;
	}

	/**
	 * Returns the type of the AdComponent creative
	 * 
	 * @return the type of creative
	 */
	public int getType() {
		// The type is parsed once and cached; while the attribute matches neither "image" nor "js"
		// it stays TYPE_UNKNOWN and is parsed again on the next call.
		if (mCreativePathAttributeMap != null
				&& mAdComponentType == TYPE_UNKNOWN) {
			String typeString = String.valueOf(mCreativePathAttributeMap
					.get(CREATIVE_PATH_ATTRIBUTE_TYPE));

			if (typeString.equalsIgnoreCase(IMAGE_VALUE)) {
				mAdComponentType = TYPE_IMAGE;
			} else if (typeString.equalsIgnoreCase(JS_VALUE)) {
				mAdComponentType = TYPE_JS;
			}
		}
		return mAdComponentType;
	}

	/**
	 * Sets the string for the HTML embed tag if the ad type is JavaScript
	 * 
	 * @param adHtmlForJs
	 *            HTML representation of the creative
	 */
	public void setHTML(String adHtmlForJs) {
		this.mHtml = adHtmlForJs;
	}

	/**
	 * Returns the String representation of the HTML embed code from the URL
	 * contained in the Creative JavaScript path
	 * 
	 * @return String representation of the HTML embed code
	 */
	public String getHTML() {
		return mHtml;
	}

	/**
	 * Sets the bitmap data for the creative if the ad type is image
	 * 
	 * @param bitmapData
	 *            array of bytes representing the bitmap
	 */
	public void setBitmapData(byte[] bitmapData) {
		this.mBitmap = bitmapData;
	}

	/**
	 * Creates and returns a bitmap from a byte array representing the bitmap
	 * data
	 * 
	 * @return bitmap representing the creative visual item
	 */
	public Bitmap getBitmap() {
		Bitmap bitmap = null;
		if (mBitmap != null) {
			try {
				// The bytes are decoded on every call, so each call returns a new Bitmap.
				bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(
						mBitmap));
			} catch (OutOfMemoryError err) {
				// On out-of-memory the method returns null, so callers must handle a missing
				// bitmap.
				System.gc();
			}
		}

		return bitmap;
	}

	/**
	 * Sets the flag to indicate whether this component should open in native
	 * browser or not
	 * 
	 * @param openInNativeBrowser
	 *            whether this component should be open in native browser or not
	 */
	public void setOpenNativeBrowser(boolean openInNativeBrowser) {
		this.mOpenInNativeBrowser = openInNativeBrowser;
	}

	/**
	 * Gets the flag to indicate whether this component should open in native
	 * browser or not
	 * 
	 * @return boolean value to indicate whether this component should open in
	 *         native browser or not
	 */
	public boolean shouldOpenInNativeBrowser() {
		return mOpenInNativeBrowser;
	}

	/**
	 * Sets the tracking URL
	 * 
	 * @param url
	 *            URL to ping when the ad is viewed
	 */
	public void setTrackingUrl(String url) {
		mTrackingUrl = url;
	}

	/**
	 * Nullifies the creative bitmap
	 */
	@Override
	public void clearData() {
		// Only the bitmap bytes are dropped; URLs, HTML and flags stay set.
		mBitmap = null;
	}
}
