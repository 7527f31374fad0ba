/*
 * Stand-in for the maker's push library (com.renralia.vcode.fcm), which is not available here:
 * creates a notification channel on Android 8 (API 26) and later.
 */
package com.renralia.vcode.fcm;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class VCRegisterNotificationChannel {

    public void create(Activity activity, String id, String name, int importance) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(id, name, importance));
        }
    }
}
