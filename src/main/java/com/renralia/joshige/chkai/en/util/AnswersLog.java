/*
 * Writes one INFO line for each notification shown to the Crashlytics log, tagged as local or
 * push. Each line holds the caller's source and the message text; local notifications also carry
 * their id.
 */
package com.renralia.joshige.chkai.en.util;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Logs the notifications shown to the crash-reporting log.
 */
public class AnswersLog {
    private static final String TAG_LOCAL = "LocalNotification";
    private static final String TAG_PUSH = "PushNotification";

    public static void logLocalNotification(String id, String message, String from) {
        // Example: from "Alarm", id "3" and message "Hi" log "Alarm id=3 message=Hi".
        Crashlytics.log(Log.INFO, TAG_LOCAL, from + " id=" + id + " message=" + message);
    }

    public static void logPushNotification(String message, String from) {
        Crashlytics.log(Log.INFO, TAG_PUSH, from + " message=" + message);
    }
}
