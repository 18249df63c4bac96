package com.solrotix.nativefb;

import android.content.Context;
import android.util.Log;

import com.solrotix.network.EspnNetListener;
import com.solrotix.network.EspnNetRequest;
import com.solrotix.network.EspnNetworkManager;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Handles native Facebook login in conjunction with server calls. A FB access token is
 * sent to the server, and the server response determines what the client should do next.
 */
public class EspnNativeFbHandler implements EspnNetListener {
    private static final String TAG = EspnNativeFbHandler.class.getSimpleName();

    /**
     * This enum defines what an EspnNativeFbHandlerCallback.handleCallback() can respond with.
     * Current valid types are:
     *   Error - DO NOT log the user in.
     *   LoggedIn - All clear, log the user in.
     *   NeedsSignIn - Display the Facebook WebView to the user, so they can sign in.
     *   NeedsCreateAccount - Display the Facebook WebView to the user, so they
     *       can create an account.
     */
    public enum EspnFbHandlerResponseType {
        Error, LoggedIn, NeedsSignIn, NeedsCreateAccount
    }

    private EspnNativeFbHandlerCallback mCallback;

    private static EspnNativeFbHandler sEspnNativeFbHandler;
    /**
     * Determine whether or not to grant a user credentials, handling the different possible
     * responses from the server.
     *
     * @param ctx Context to send the request with.
     * @param fbConnectUrl The base server URL to connect with.
     * @param fbAccessToken The Facebook access token to send the server.
     * @param espnHandlerCallback The callback to use to contact the App.
     */
    public void determinFbActionWithUrl(Context ctx, String fbConnectUrl, String fbAccessToken,
            EspnNativeFbHandlerCallback espnHandlerCallback) {
        // The singleton keeps only the latest callback, so a second call before the first response
        // arrives sends both responses to the newer callback.
        mCallback = espnHandlerCallback;
        // replace the "%@" wildcard with the access token
        fbConnectUrl = fbConnectUrl.replace("%@", "%s");
        String connectUrl = String.format(fbConnectUrl, fbAccessToken);
        // Registers this singleton as the listener, so onNetworkResponse receives the result and
        // dispatches it to mCallback.
        EspnNetRequest netRequest = new EspnNetRequest(ctx, this, connectUrl, EspnNetRequest.JSON);
        EspnNetworkManager.getInstance().makeRequest(ctx, netRequest);
    }

    /**
     * @return The instance of the FB handler.
     */
    public static EspnNativeFbHandler getInstance() {
        // Double-checked lazy creation. The field is not volatile, so another thread can still
        // observe it unset or not fully published.
        if (sEspnNativeFbHandler == null) {
            synchronized (EspnNativeFbHandler.class) {
                if (sEspnNativeFbHandler == null) {
                    sEspnNativeFbHandler = new EspnNativeFbHandler();
                }
            }
        }
        return sEspnNativeFbHandler;
    }

    /**
     * Empty constructor.
     */
    private EspnNativeFbHandler() {
    }

    @Override
    public void onNetworkResponse(EspnNetRequest aNetRequest) {
        // With no callback set there is no one to report to, so the response is dropped silently.
        if (mCallback != null) {
            // A reply other than 200 comes as a success with no body, and fails like a failed request.
            if (aNetRequest.mSuccess && aNetRequest.mResponse != null) {
                try {
                    // Parse the JSON result.
                    ObjectMapper mapper = new ObjectMapper();
                    JsonNode root = mapper.readTree(aNetRequest.mResponse);
                    // Verify the response Json has a type for us to handle.
                    JsonNode jsonType = root.get("type");
                    if (jsonType != null) {
                        String type = jsonType.asText();
                        // Type names are matched case-insensitively, so "LOGIN" and "login" both
                        // lead to NeedsSignIn.
                        if (type.equalsIgnoreCase("login") && root.has("webViewUrl")) {
                            // type: login, user needs to sign into their FB account to link it
                            String signInUrl = root.get("webViewUrl").asText();
                            mCallback.handleCallback(EspnFbHandlerResponseType.NeedsSignIn,
                                    signInUrl, null);
                        } else if (type.equalsIgnoreCase("createAccount") && root.has("webViewUrl")) {
                            // type: createAccount, need to create espn account to link to
                            String createAccountUrl = root.get("webViewUrl").asText();
                            mCallback.handleCallback(EspnFbHandlerResponseType.NeedsCreateAccount,
                                    createAccountUrl, null);
                        } else if (type.equalsIgnoreCase("complete") && root.has("BLUE") && root.has("swid")
                                && root.has("espnAuth")) {
                            // type: complete, all good to continue logging in
                            EspnNativeFbCredentials creds = new EspnNativeFbCredentials();
                            // "BLUE", "swid" and "espnAuth" are required: a reply missing one is
                            // reported as Error below. Only "RED" is optional and is left unset when absent.
                            creds.setBlue(root.get("BLUE").asText());
                            if (root.has("RED")) {
                                creds.setRed(root.get("RED").asText());
                            }
                            creds.setSwid(root.get("swid").asText());
                            creds.setEspnAuth(root.get("espnAuth").asText());
                            mCallback.handleCallback(EspnFbHandlerResponseType.LoggedIn,
                                    null, creds);
                        } else {
                            // Any type other than the three known ones, or one missing its required
                            // fields, is reported as Error, so the user is not logged in.
                            Log.e(TAG, "NativeFb found unknown or incomplete response type: " + type);
                            mCallback.handleCallback(EspnFbHandlerResponseType.Error, null, null);
                        }
                    } else {
                        Log.e(TAG, "NativeFb found no response type in JSON response: "
                                + aNetRequest.mResponse);
                        mCallback.handleCallback(EspnFbHandlerResponseType.Error, null, null);
                    }
                } catch (JsonParseException e) {
                    Log.e(TAG, "NativeFb failed to parse server response.", e);
                    mCallback.handleCallback(EspnFbHandlerResponseType.Error, null, null);
                } catch (IOException e) {
                    Log.e(TAG, "NativeFb failed to parse server response.", e);
                    mCallback.handleCallback(EspnFbHandlerResponseType.Error, null, null);
                }
            } else {
                // A failed request never reaches the JSON parsing and is always reported as Error.
                Log.w(TAG, "Facebook login request was unsuccessful.");
                mCallback.handleCallback(EspnFbHandlerResponseType.Error, null, null);
            }
        }
    }
}
