package com.zenvevex.android.commons.async;

/**
 * What a task's background work returns; it carries an error when the work failed.
 */
public class GoAsyncResult {

	/**
	 * Protected so subclasses can set it while building; hasError tests only that it is non-null.
	 */
	protected GoAsyncError mError;

	public boolean hasError() {
		return mError != null;
	}

	public GoAsyncError getError() {
		return mError;
	}

	public void setError(GoAsyncError error) {
		mError = error;
	}

	public String getErrorMessage() {
		return mError == null ? null : mError.getErrorText();
	}
}
