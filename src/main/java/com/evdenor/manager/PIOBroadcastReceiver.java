/*
 * Runs as a receiver of the ordered push broadcast. It reads the result extras that earlier
 * receivers may have set, and posts nothing when PUSH_STATUS is PUSH_HANDLED_IN_APP. Otherwise it
 * posts an auto-cancelling notification titled with the app's label and showing the push's
 * message.
 */
package com.evdenor.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Posts a notification for each push that the app has not handled itself. Tapping it opens
 * EvdeNorActivityLauncher with the push's extras.
 */
public class PIOBroadcastReceiver extends BroadcastReceiver {

    /** Extra of a push holding its text */
    public static final String EXTRA_MESSAGE = "message";
    /** Extra of a push holding the deep link it opens */
    public static final String EXTRA_DEEPLINK = "deeplink";

    private static final String CHANNEL_ID = "evdenor";

    /**
     * Static, so it restarts at 0 in a new process; each push gets the next value as both
     * notification id and request code.
     */
    private static int sNotificationId;

    @Override
    public void onReceive(Context context, Intent intent) {
        // getResultExtras(true) gives an empty bundle rather than null, so with no earlier
        // receiver the status reads 0.
        if (getResultExtras(true).getInt(EvdeNorManager.PUSH_STATUS) == EvdeNorManager.PUSH_HANDLED_IN_APP) {
            PIOLogger.v("PIOBR oR Push handled in app");
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel that already exists is allowed, so this runs on every push.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int notificationId = ++sNotificationId;
        Intent launchIntent = new Intent(context, EvdeNorActivityLauncher.class).putExtras(intent);
        // A distinct request code per push keeps the PendingIntents apart; with a shared code,
        // FLAG_UPDATE_CURRENT would replace earlier extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(applicationInfo.icon)
                .setContentTitle(context.getPackageManager().getApplicationLabel(applicationInfo))
                .setContentText(intent.getStringExtra(EXTRA_MESSAGE))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        notificationManager.notify(notificationId, notification);
        PIOLogger.v("PIOBR oR Notification " + notificationId + " posted");
    }
}
