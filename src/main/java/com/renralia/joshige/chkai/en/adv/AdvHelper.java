/*
 * Sends ad-tracker events through the Adjust SDK, always using the application context taken when
 * the object is built. There is a one-time install event guarded by a flag in the "Adv"
 * preferences, and an app-start event sent on every call. Page events are chosen by matching a URL
 * against a keyword array whose entries line up by index with a token array.
 */
package com.renralia.joshige.chkai.en.adv;

import android.content.Context;
import android.content.SharedPreferences;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.renralia.joshige.chkai.en.App;
import com.renralia.joshige.chkai.en.R;
import com.renralia.joshige.chkai.en.util.JsgCommonHelper;

/**
 * Reports install, app start and page events to the ad tracker.
 */
public class AdvHelper {
    private static final String PREFERENCE_NAME = "Adv";
    private static final String PREFERENCE_KEY_INSTALL = "InstallRegistered";

    private final Context mContext = App.getInstance();

    /**
     * Reported once per install.
     */
    public void registerInstall() {
        SharedPreferences pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // The flag defaults to false, so the first call on a fresh install sends the event and
        // stores true. Every later call finds true and sends nothing.
        if (!pref.getBoolean(PREFERENCE_KEY_INSTALL, false)) {
            Adjust.trackEvent(new AdjustEvent(mContext.getString(R.string.adjust_event_install)));
            pref.edit().putBoolean(PREFERENCE_KEY_INSTALL, true).commit();
        }
    }

    public void registerAppStart() {
        Adjust.trackEvent(new AdjustEvent(mContext.getString(R.string.adjust_event_app_start)));
    }

    /**
     * Reports the event whose keyword the page URL matches, if any.
     */
    public void registerUserEvent(String url) {
        JsgCommonHelper joshigeCommonIf = new JsgCommonHelper(mContext);
        String[] keywords = mContext.getResources().getStringArray(R.array.adv_event_keywords);
        String[] tokens = mContext.getResources().getStringArray(R.array.adv_event_tokens);
        // Scanning stops at the first "NULL" keyword or at the array's end. Each matching keyword
        // sends tokens[i], so one URL can fire several events, and the token array must be at
        // least as long as the keywords before "NULL".
        for (int i = 0; i < keywords.length && !keywords[i].equals("NULL"); i++) {
            if (joshigeCommonIf.checkKeyword(keywords[i], url)) {
                Adjust.trackEvent(new AdjustEvent(tokens[i]));
            }
        }
    }
}
