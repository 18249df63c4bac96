package com.zenvevex.android.commons.async;

/**
 * The error a task reports: a title and text for the error dialog, and the URL that Retry loads
 * (may be null).
 */
public class GoAsyncError {

	private final String mErrorTitle;
	private final String mErrorText;
	private final String mErrorRetryUrl;

	/**
	 * None of the arguments is checked; any may be null.
	 */
	public GoAsyncError(String title, String text, String retryUrl) {
		mErrorTitle = title;
		mErrorText = text;
		mErrorRetryUrl = retryUrl;
	}

	public String getErrorTitle() {
		return mErrorTitle;
	}

	public String getErrorText() {
		return mErrorText;
	}

	public String getErrorRetryUrl() {
		return mErrorRetryUrl;
	}
}
