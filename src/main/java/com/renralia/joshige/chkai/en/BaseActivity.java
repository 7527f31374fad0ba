/*
 * Base for the app's screens: each instance registers itself with App, sets up its notification
 * channel, and keeps the shared BGM playing while the user moves between its subclasses. The
 * static isMyActivity flag is set true in onResume and false in onPause. When one of these screens
 * opens another, the new screen's onResume runs before the old one's onStop, so the flag is true
 * again and the music is not stopped. When the app leaves the foreground, the flag stays false and
 * onStop stops the BGM.
 */
package com.renralia.joshige.chkai.en;

import android.app.Activity;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.renralia.joshige.chkai.en.bgm.Bgm;
import com.renralia.joshige.chkai.en.notification.NotificationSettings;

public class BaseActivity extends Activity {
    /**
     * Static, so it is shared by every BaseActivity subclass instance.
     */
    private static boolean isMyActivity = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.setActivity(this);
        NotificationSettings ns = new NotificationSettings();
        ns.setChannel(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        isMyActivity = true;
        
        Bgm bgm = App.getBgmPlayer().getBgm();
        // Resumes whatever track the shared player currently holds, on each resume of any
        // subclass.
        App.getBgmPlayer().startPlay(bgm);
        if (getString(R.string.advertisement_flag).equals("0")) {
            Adjust.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isMe() == false) {
            App.getBgmPlayer().stopPlay();
        }
        if (getString(R.string.advertisement_flag).equals("0")) {
            Adjust.onPause();
        }
        // Cleared after the isMe check above, so onPause itself sees the value from the last
        // onResume.
        isMyActivity = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isMe() == false) {
            App.getBgmPlayer().stopPlay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the music only if no BaseActivity has resumed since the last pause.
        if (isMe() == false) {
            App.getBgmPlayer().stopPlay();
        }
    }

    public static boolean isMe() {
        return isMyActivity;
    }
}
