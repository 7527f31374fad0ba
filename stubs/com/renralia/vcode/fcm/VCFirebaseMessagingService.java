/*
 * Stand-in for the maker's push library (com.renralia.vcode.fcm), which is not available here:
 * a message with data goes to DataMessageReceived, one with a notification to MessageReceived, and
 * each shows its text as a notification on channel general_1 that opens the launcher activity.
 */
package com.renralia.vcode.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Turns each received push message into a system notification: a non-empty data map shows its
 * "message" value and a notification part shows its body, so a message carrying both gives two
 * notifications. Empty or missing text shows nothing, and each notification gets the next id from
 * a shared counter and a one-shot intent that opens the launcher activity.
 */
public class VCFirebaseMessagingService extends FirebaseMessagingService {
    private static final String CHANNEL_ID = "general_1";
    private static int notificationId = 1000;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (!remoteMessage.getData().isEmpty()) {
            DataMessageReceived(remoteMessage);
        }
        if (remoteMessage.getNotification() != null) {
            MessageReceived(remoteMessage);
        }
    }

    protected void DataMessageReceived(RemoteMessage remoteMessage) {
        show(remoteMessage.getData().get("message"));
    }

    protected void MessageReceived(RemoteMessage remoteMessage) {
        show(remoteMessage.getNotification().getBody());
    }

    @SuppressWarnings("deprecation")
    private void show(String text) {
        if (text == null || text.equals("")) {
            return;
        }
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent action = PendingIntent.getActivity(this, notificationId, launch, PendingIntent.FLAG_ONE_SHOT);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        builder.setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(text)
                .setContentIntent(action)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId++, builder.build());
    }
}
