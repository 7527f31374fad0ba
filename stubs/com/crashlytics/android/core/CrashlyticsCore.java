/*
 * Stand-in for the Crashlytics core (see Crashlytics): keeps the user identifier and log lines.
 */
package com.crashlytics.android.core;

import java.util.ArrayList;
import java.util.List;

public class CrashlyticsCore {
    public String userIdentifier;
    public final List<String> logs = new ArrayList<String>();

    public void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public void log(String msg) {
        logs.add(msg);
    }
}
