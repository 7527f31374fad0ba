/*
 * Stand-in for the Crashlytics kit (crash reporting, not rebuilt here): log lines go to
 * android.util.Log and are kept in CrashlyticsCore with the user identifier.
 */
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

public class Crashlytics {
    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, String.valueOf(msg));
        Crashlytics crashlytics = getInstance();
        if (crashlytics != null) {
            crashlytics.core.log(tag + ": " + msg);
        }
    }
}
