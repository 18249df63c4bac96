/*
 * Small static helpers that read device and locale facts, which the Omniture and Localytics
 * modules turn into context values and custom dimensions.
 */
package com.solrotix.analytics;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class AnalyticsUtils {

    public static String getUserAgentString(Context context) {
        return System.getProperty("http.agent");
    }

    public static String getCurrentPlatform(Context context) {
        String result = "Android";

        if (isTablet(context)) result += "Tab";

        return result;
    }

    public static boolean isTablet(Context context) {
        // The shorter screen side is used, so the result does not change with rotation.
        int width = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        // Pixels are converted to density-independent units; for example, 1200 px at density 2.0
        // gives 600 and counts as a tablet, while 1080 px at density 3.0 gives 360.
        return width / context.getResources().getDisplayMetrics().density >= 600;
    }

    public static String getCurrentOrientation(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return "Landscape";
        } else {
            return "Portrait";
        }
    }

    public static String getCurrentLanguage() {
        // The language name comes out in the default locale's own wording, for example "English"
        // for an English default.
        return Locale.getDefault().getDisplayLanguage();
    }

    public static String getCurrentDayOfWeek() {
        Date date = new Date(System.currentTimeMillis());
        // Locale.US keeps the day name in English, for example "Monday", whatever the device
        // language.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.US);
        return sdf.format(date);
    }

    public static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }
}
