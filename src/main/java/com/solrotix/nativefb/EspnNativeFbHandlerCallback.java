package com.solrotix.nativefb;

/**
 * Callback for when the EspnNativeFbHandler finishes running.
 *   handleCallback()
 *     responseType - The server response type. Defines why the callback was made.
 *     url - WebView URL for the sign-in or create-account types, otherwise null.
 *     creds - Credentials for the logged-in type, otherwise null.
 */
public abstract class EspnNativeFbHandlerCallback {
    /**
     * The url is set only for NeedsSignIn and NeedsCreateAccount, and creds only for LoggedIn.
     * Every other combination receives null for both.
     */
    public abstract void handleCallback(
            EspnNativeFbHandler.EspnFbHandlerResponseType responseType, String url,
            EspnNativeFbCredentials creds);
}
