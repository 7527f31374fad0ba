/*
 * Stand-in for the Adjust SDK (ad attribution service), which is not rebuilt here.
 * It records the session state and the tracked events in memory instead of reporting them.
 */
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    public static AdjustConfig config;
    public static boolean resumed;
    public static final List<String> events = new ArrayList<String>();

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void trackEvent(AdjustEvent event) {
        if (config != null) {
            events.add(event.eventToken);
        }
    }
}
