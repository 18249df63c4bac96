/*
 * Receives GCM push events and turns each incoming message into a system notification that opens
 * SplashActivity. Registration triggers an alert subscription through the application class.
 * onMessage passes the "message" extra to generateNotification, which picks a framework builder on
 * Jelly Bean and later or a custom RemoteViews layout before that. Each notification is posted
 * under an id taken from a counter in the "userInfo" preferences, so new messages stack instead of
 * replacing one another.
 */
package com.solrotix.espnfantasybasketball;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;
import com.zenvevex.espnfantasylm.ESPNFantasyLMApplication;
import com.zenvevex.espnfantasylm.activity.SplashActivity;

public class GCMIntentService extends GCMBaseIntentService {
   
    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        // The base class is built with the application's sender id, which it uses for
        // registration.
        super(ESPNFantasyLMApplication.GCM_SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        // The cast needs the running application to be an ESPNFantasyLMApplication subclass; the
        // subscription call then runs with true.
        Log.i(TAG, "Device registered: regId = " + regId);
        ((ESPNFantasyLMApplication)getApplication()).subscribeToAlerts(context, true); 
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
        Log.i(TAG, "Device unregistered");
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        Bundle bundle = intent.getExtras();
        // The notification text is whatever the "message" extra holds and is passed through
        // unchanged.
        String message = bundle.getString("message");
        generateNotification(context, message);
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        // Leaves the retry decision to the base class.
        return super.onRecoverableError(context, errorId);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void generateNotification(Context context, String message) {
        Intent notificationIntent = new Intent(context, SplashActivity.class);
        
        // NEW_TASK is needed because the activity is started from a service, outside any activity
        // task; the extras let the splash screen know it came from a notification and which text
        // was shown.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("fromNotification", true);
        notificationIntent.putExtra("msg", message);
        // The notification's own id as request code gives each notification its own PendingIntent,
        // so each keeps its own message.
        int notificationId = getNextNotificationId(context);
        PendingIntent intent = PendingIntent.getActivity(context, notificationId, notificationIntent, 0);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Resources r = getResources();
        Bitmap largeIconTemp = BitmapFactory.decodeResource(r, R.drawable.icon);
        
        // The app icon is scaled to the platform's large-icon dimensions so it fits the
        // notification's large-icon slot.
        Bitmap largeIcon = Bitmap.createScaledBitmap(largeIconTemp,
                r.getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                r.getDimensionPixelSize(android.R.dimen.notification_large_icon_height),
                false);
        largeIconTemp.recycle();        
        Notification notification = null;
        // Jelly Bean and later get an expandable BigTextStyle so long messages can be read in
        // full; older versions fall back to a custom layout with subject and message views.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	        notification = new Notification.Builder(context)
	        	.setSmallIcon(R.drawable.icon)
	        	.setLargeIcon(largeIcon)
	        	.setContentTitle(getString(R.string.app_name))
	        	.setContentText(message)
	        	.setStyle(new Notification.BigTextStyle().bigText(message))
	        	.setSound(Uri.parse("android.resource://" + ESPNFantasyLMApplication.PACKAGE_NAME + "/" + R.raw.notification_sound))
	        	.setWhen(System.currentTimeMillis())
	        	.setContentIntent(intent)
	        	.build();
        } else {
        	RemoteViews notificationView = new RemoteViews(this.getPackageName(), R.layout.notification_large);
            notificationView.setTextViewText(R.id.subject, getString(R.string.app_name));
            notificationView.setTextViewText(R.id.message, message);
            notification = new NotificationCompat.Builder(context)
	        	.setSmallIcon(R.drawable.icon)
	        	.setLargeIcon(largeIcon)
	        	.setContent(notificationView)
	        	.setSound(Uri.parse("android.resource://" + ESPNFantasyLMApplication.PACKAGE_NAME + "/" + R.raw.notification_sound))
	        	.setWhen(System.currentTimeMillis())
	        	.setContentIntent(intent)
	        	.build();
            // Below Honeycomb the custom view is also set on contentView directly once the
            // notification is built.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                notification.contentView = notificationView;
        }
        
        // Auto-cancel removes the notification when tapped; vibration is added to the custom sound
        // set above.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // Posting under a fresh id keeps earlier notifications on screen instead of replacing
        // them.
        notificationManager.notify(notificationId, notification);
    }
    
    /**
     * Returns the stored counter and saves counter+1: the first call returns 0, the next 1. At
     * Integer.MAX_VALUE the stored next value wraps to Integer.MIN_VALUE.
     */
    private int getNextNotificationId(Context context){
    	SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE); 
    	String key = "notificationId";
    	int id = prefs.getInt(key, 0);
    	int nextId = id+1;
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putInt(key, nextId);
    	editor.commit();
    	return id;
    }
}
