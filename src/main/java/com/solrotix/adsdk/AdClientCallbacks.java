package com.solrotix.adsdk;

/**
 * Class to define the callback interface for ad events
 * 
 */
public interface AdClientCallbacks {
	/**
	 * Fired when the ad is loaded into memory
	 * 
	 * @param adView
	 *            The loaded AdView
	 */
	public void onAdLoaded(AdView adView);

	/**
	 * Fired when the ad failed on its loading step
	 */
	public void onAdLoadFail();

	/**
	 * Fired when the ad was dismissed from view
	 */
	public void onAdDismissed();

	/**
	 * Fired when the ad was expanded into view
	 */
	public void onAdExpanded();

	/**
	 * Fired when the ad was collapsed from view
	 */
	public void onAdCollapsed();

	/**
	 * Fired when all ads were displayed
	 */
	public void onAdCompleted();

	/**
	 * Fired to determine if the ad click should be handled by this app or the
	 * AdClient
	 * 
	 * @param url
	 *            The clickthrough URL
	 * @return whether the clickthrough was handled
	 */
	public boolean shouldOverrideBrowserOpening(String url);

	/**
	 * Fired to allow the clickthrough media to be opened elsewhere
	 * 
	 * @param url
	 *            The clickthrough URL
	 */
	public void openBrowserWithUrl(String url);

	/**
	 * Fired to determine if the ad click should be handled by this app or the
	 * AdClient
	 * 
	 * @param url
	 *            The clickthrough URL
	 * @return whether the clickthrough was handled
	 */
	public boolean shouldOverrideVideoOpening(String url);

	/**
	 * Fired to allow the clickthrough video to be opened elsewhere
	 * 
	 * @param url
	 *            The clickthrough URL
	 */
	public void openVideoAtUrl(String url);

	/**
	 * Fired to allow the ad analytics events to be captured
	 * 
	 * @param category
	 *            event category
	 * @param action
	 *            event action
	 * @param label
	 *            event label
	 * @param value
	 *            event value
	 */
	public void shouldTrackAnalyticsEvent(String category, String action,
			String label, String value);
}
