/*
 * Holds string keys and integer codes for intents, broadcasts and preferences, plus static display
 * helpers. The screen-size methods and getDP each read metrics from the default display through
 * the window service, using either the passed context or the application singleton. The Kindle
 * check reads build fields, and the 16:9 helper uses only integer arithmetic.
 */
package com.zenvevex.espnfantasylm.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.zenvevex.espnfantasylm.ESPNFantasyLMApplication;

import java.text.DecimalFormat;

public class Utils {
    /** extra flag: if user signed in */
    public static final String EXTRA_LOGIN = "extra_is_login";

    /** extra flag: if user registered */
    public static final String EXTRA_REGISTER = "extra_is_register";

    /** extra flag: if user signed in from onboarding */
    public static final String EXTRA_SIGNED_IN_FROM_ONBOARDING = "extra_signed_in_from_onboarding";

    public static String SHOW_NAV_DRAWER = "show_nav_drawer";

    /** request code for going to the login page */
    public static final int LOGIN_REQUEST_CODE = 1;

    /** request code for going to the register page */
    public static final int REGISTER_REQUEST_CODE = 2;

    public static final int SETTINGS_REQUEST_CODE = 3;

    public static final String FEED_HTML_URL = "feed_html_url";

    public static final int ACTION_SUCCESS = 1;
    public static final int ACTION_FAIL = 2;
    public static final String INTENT_BROWSER_URL = "browser_url";

    public static final String EMPTY_STRING = "";
    public static final String SPACE = " ";

    /** request code for Facebook login. */
    public static final int FB_REQUEST_CODE = 3;
    public static final int FACEBOOK_REQUEST_CODE = 4;
    public static final int ALERT_REQUEST_CODE = 1;

    /** date time pattern for ISO_8601 date */
    private final static String TIMEZONE_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String TAG = Utils.class.getSimpleName();
    public static final String BROADCAST_ALERT_PREFERENCES_DIGESTED = "com.solrotix.tcmen.PREFS_DIGESTED";
    /* Startup prefs */
    public static final String PREFKEY_STARTUP = "start_up";
    public static final String PREFVALUE_STARTUP_REGION = "regions";


    /**
     * Get the screen width.
     *
     * @return screen width.
     */
    public static int getScreenWidth(final Context ctx) {
        WindowManager wm = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics fills dm in place, so dm must exist before the call; widthPixels is then the
        // display width in pixels.
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Get screen height.
     *
     * @return screen height
     */
    public static int getScreenHeight(final Context ctx) {
        WindowManager wm = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Converts dp to whole pixels with the default display's density taken from the application
     * singleton, so no caller context is needed; the cast truncates, so at density 1.5 a value of
     * 3 dp gives 4.5 and returns 4.
     */
    public static int getDP(int dp) {
        WindowManager wm = (WindowManager) ESPNFantasyLMApplication.getSingleton().getSystemService(
                Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMatrix = new DisplayMetrics();
        display.getMetrics(displayMatrix);
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMatrix);
    }

    public static boolean isDeviceTypeKindle() {
        // Manufacturer matches case-insensitively, while model must equal Kindle Fire exactly or
        // start with uppercase KF.
        return (android.os.Build.MANUFACTURER.equalsIgnoreCase("Amazon") && (android.os.Build.MODEL
                .equals("Kindle Fire") || android.os.Build.MODEL.startsWith("KF")));
    }

    public static int getHeightFromWidthAspectRatio16By9(int width, int height) {

        // A width of zero or below skips the calculation and returns the given height unchanged,
        // as does any failure while formatting or parsing.
        if (width > 0) {
            try {
                DecimalFormat df = new DecimalFormat("#.##");
                // Integer division truncates before formatting, so width 1080 gives 9720 / 16 =
                // 607, not 607.5, while width 1280 gives exactly 720.
                height = Integer.parseInt(df.format((width * 9) / 16));
            } catch (Exception e) {
                Log.e(TAG, "Unable to calucalte Image Aspect ratio. Setting default", e);
            }
        }
        return height;
    }

}
