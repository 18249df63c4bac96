/*
 * Gives the app one static entry point for analytics. Every tracking, lifecycle, update and upload
 * call is wrapped in a task on a single background thread, so these tasks run one at a time and in
 * the order they were submitted. Each task asks the module manager for the module that matches the
 * requested tracking type and forwards the call. Only initializeAnalytics runs at once on the
 * calling thread, so it takes effect before any task queued after it.
 */
package com.solrotix.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EspnAnalytics {
    private static final String LOG_TAG = EspnAnalytics.class.getSimpleName();
    private static boolean sDebug;
    /**
     * A single thread keeps the libraries' calls serialized and ordered, for example a pause is
     * never handled before the page tracked ahead of it.
     */
    private static ExecutorService sThreadPool = Executors.newSingleThreadExecutor();

    /**
     * A null context is rejected at once, before the provider reaches the manager.
     */
    public static void initializeAnalytics(Context context, AnalyticsInitializationDataProvider provider) {
        if (context == null) {
            throw new NullPointerException("Context cannot be null!");
        }
        AnalyticsModuleManager.getInstance().setDataProvider(context, provider);
    }

    /**
     * Queued rather than applied at once, so tracking calls submitted earlier still run with the
     * old data.
     */
    public static void updateData(final Context context, final AnalyticsInitializationDataProvider provider) {
        sThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                AnalyticsModuleManager.getInstance().setDataProvider(context, provider);
            }
        });

    }

    public static void trackPage(final Context context,
                                 final String title,
                                 final Map<String, String> context_data,
                                 final EspnAnalyticsTrackingType trackingType) {
        sThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // A null tracking type throws here, on the worker thread, not in the caller.
                AnalyticsModule selectModule = AnalyticsModuleManager.getInstance().getModuleByType(context, trackingType);
                selectModule.trackPage(context, title, context_data);

                // The debug flag is read when the task runs, not when it was submitted.
                if (isDebug()) {
                    log("trackPage(): " + title + ", with context: " + context_data + ", and type: " + trackingType);
                }
            }
        });
    }

    public static void trackEvent(final Context context,
                                  final String eventName,
                                  final Map<String, String> context_data,
                                  final int customerValueIncreasesBy,
                                  final EspnAnalyticsTrackingType trackingType) {
        // The customer value is passed through unchanged; the modules decide how to use it.
        sThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                AnalyticsModule selectModule = AnalyticsModuleManager.getInstance().getModuleByType(context, trackingType);
                selectModule.trackEvent(context, eventName, context_data, customerValueIncreasesBy);

                if (isDebug()) {
                    log("trackEvent(): " + eventName + ", with context: " + context_data + ", customerValueIncreasesBy: " + customerValueIncreasesBy + ", and type: " + trackingType);
                }
            }
        });
    }

    public static void onResume(final Context context,
                                final EspnAnalyticsTrackingType trackingType) {
        sThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                AnalyticsModule selectModule = AnalyticsModuleManager.getInstance().getModuleByType(context, trackingType);
                selectModule.onResume(context);

                if (isDebug()) {
                    log("onResume(): " + trackingType);
                }
            }
        });

    }

    public static void onPause(final Context context,
                               final EspnAnalyticsTrackingType trackingType) {
        sThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                AnalyticsModule selectModule = AnalyticsModuleManager.getInstance().getModuleByType(context, trackingType);
                selectModule.onPause(context);

                if (isDebug()) {
                    log("onPause(): " + trackingType);
                }
            }
        });
    }

    public static void upload(final Context context) {
        sThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Upload is always routed to the Localytics module, whatever types the app tracks
                // with.
                AnalyticsModule selectModule = AnalyticsModuleManager.getInstance().getModuleByType(context, EspnAnalyticsTrackingType.LOCALYTICS);
                selectModule.upload();

                if (isDebug()) {
                    log("upload()");
                }
            }
        });
    }

    /**
     * Only controls this class's own Log.d output; Omniture's logging comes from the provider.
     */
    public static void setDebug(boolean useDebugLogging) {
        sDebug = useDebugLogging;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    private static void log(String message) {
        Log.d(LOG_TAG, message);
    }

}
