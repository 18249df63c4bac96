package com.solrotix.analytics;

/**
 * interface to enable analytics tracking to be setup with pertinent data
 */
public interface AnalyticsInitializationDataProvider {
    /**
     * Sent to Omniture only for logged in users, passed through String.valueOf so null becomes the
     * text "null".
     */
    String getSwid();

    /**
     * @return null or empty if the user is not logged in
     */
    String getLoginType();

    /**
     * used by Omniture and Localytics, only consulted for logged in users
     *
     * @return true if the logged in user is a premium user
     */
    boolean isPremiumUser();

    /**
     * used by Omniture
     *
     * @return true if logged in, false other wise
     */
    boolean isLoggedIn();

    /**
     * used by Omniture
     *
     * @return ESPN network visitor id
     */
    String getVisitorId();

    /**
     * used by Localytics
     */
    boolean hasFavorites();

    /**
     * used by Localytics
     */
    boolean hasAlertPrefs();

    /**
     * @return Localytics library specific key
     */
    String getLocalyticsKey();

    /**
     * @return Omniture library specific key
     */
    String getOmnitureRSID();

    /**
     * @return Domain to track the application usage. tracking server URL
     */
    String getOmnitureTrackingServer();

    /**
     * @return The sub channel of an application
     */
    String getOmnitureChannel();

    /**
     * @return the outer shell app id
     */
    String getOmnitureAppName();

    /**
     * @return whether Omniture debug logging is enabled
     */
    boolean isLoggingEnabled();
}
