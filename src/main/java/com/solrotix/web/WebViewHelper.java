package com.solrotix.web;

import android.webkit.WebView;

/**
 * Callbacks from BrowserWebView to its host. The activity registers itself through setHelper.
 */
public interface WebViewHelper {

	/**
	 * The base activity implements this as a no-op.
	 */
	public void showBrowser(String urlAttachment);

    /**
     * Starts provided video url
     */
	public void startVideo(String videoURL);

	/**
	 * Called when the ability to go back in history changes
	 */
	public void setBackEnabled(boolean isEnabled);

	/**
	 * Called when the ability to go forward in history changes
	 */
	public void setForwardEnabled(boolean isEnabled);

	public void closeBrowser();

	/**
	 * Returns {@code true} if application can safely use {@code about:blank} url
	 * in {@link WebView#onPause}
	 */
	public boolean useAboutBlankOnPause();
	
	/**
	 * The base activity leaves this, and useAboutBlankOnPause, to its subclasses.
	 */
	public void onLoginStatusChanged(boolean isLoggedIn);

    public void setLoadingAnimationVisibility(boolean visible);

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
	
}
