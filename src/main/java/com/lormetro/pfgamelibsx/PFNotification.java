/*
 * Turns an alarm broadcast into a status bar notification. onReceive reads the message and ID
 * extras that instanceScheduleLocalNotification in PFGameActivity puts on the intent, falling back
 * to defaults when they are missing. It then builds an activity launch intent from the mLauncher
 * action and posts a big-text notification under that ID.
 */
package com.lormetro.pfgamelibsx;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

/**
 * A BroadcastReceiver that handles delivering status bar notifications triggered by the Android Alarm API
 *
 */
public class PFNotification extends BroadcastReceiver {

    private static final String LOG_TAG = "PFNotification";

    final private String notificationMessageStr = "notificationMessage";
    final private String notificationIDStr = "notificationID";

    /**
     * The launch action, icon and title come from these protected fields, so the defaults here
     * give action "NoLauncher" and icon id -1.
     */
    protected String mLauncher = "NoLauncher";
    protected int mIcon = -1;
    protected String mAppName = "NoAppName";

    public void onReceive(Context context, Intent intent) {
        Log.v(LOG_TAG, "onReceive, fire off notifications. " + intent.getAction());

        String notificationMessage = "Invalid Message";
        // The first notification the scheduler sets up also gets ID 10000, so a broadcast without
        // an ID replaces that one.
        int notificationID = 10000;

        if (intent != null) {
            if(intent.hasExtra(notificationMessageStr)) {
                notificationMessage = intent.getStringExtra(notificationMessageStr);
            }
            if(intent.hasExtra(notificationIDStr)) {
                notificationID = intent.getIntExtra(notificationIDStr, 10000);
            }
        }

        // intent for the current activity
        Intent launchIntent = new Intent(mLauncher);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A BroadcastReceiver context is not an activity, so starting an activity from it needs a
        // new task.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // setup the notification manager
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 and no flags mean every notification gets a PendingIntent equal to the
        // earlier ones for the same launch action.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);

        // nice little big text style
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(notificationMessage);

        // Build the notification object
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(mIcon)
                .setContentTitle(mAppName)
                .setContentText(notificationMessage)
                .setStyle(style)
                .setContentIntent(contentIntent);

        // Reusing an ID replaces the shown notification, while the scheduler's distinct IDs
        // (10000, 10001, ...) keep several in the drawer.
        nManager.notify(notificationID, builder.build());
    }

}
