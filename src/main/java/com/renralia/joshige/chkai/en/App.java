/*
 * Sets up app-wide services and holds shared state for the activities. The constructor stores the
 * single Application object before onCreate runs, so setCrashlytics can read it through
 * getInstance. onCreate starts crash reporting, then creates the one BgmPlayer shared by all
 * activities, and starts Adjust tracking only when advertisement_flag is "0". BaseActivity later
 * records the current activity with setActivity and drives the shared BgmPlayer.
 */
package com.renralia.joshige.chkai.en;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.crashlytics.android.Crashlytics;
import com.renralia.joshige.chkai.en.bgm.BgmPlayer;
import com.renralia.joshige.chkai.en.util.JsgCommonHelper;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.SilentLogger;

public class App extends Application {

    private static App instance;
    
    private static Activity activity = null;
    
    private static BgmPlayer bgmPlayer;
    
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can be loaded by the rest of startup.
        MultiDex.install(this);
    }
    
    @Override
    public void onCreate() {
         // Fabricを初期化
         super.onCreate();
         setCrashlytics();
         // Created after setCrashlytics, so getBgmPlayer returns null to anything that calls it
         // during crash-reporting setup.
         bgmPlayer = new BgmPlayer();
         
         if (getString(R.string.advertisement_flag).equals("0")) {
             String appToken = getString(R.string.adjust_app_token);
             String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
             AdjustConfig config = new AdjustConfig(this, appToken, environment);
             config.setLogLevel(LogLevel.INFO);
             Adjust.onCreate(config);
         }
     }
 
     @Override
     public void onTerminate() {
         super.onTerminate();
     }
 
     public App() {
         // Runs before attachBaseContext and onCreate, so getInstance is non-null for all later
         // callers.
         instance = this;
     }
 
     /**
      * @return Applicationオブジェクト
      */
     public static App getInstance() {
         return instance;
     }

     public static void setActivity(Activity act) {
         activity = act;
     }

     public static Activity getActivity() {
         return activity;
     }

     public static BgmPlayer getBgmPlayer() {
         return bgmPlayer;
     }

     private void setCrashlytics() {
         Fabric fabric = new Fabric.Builder(getInstance().getApplicationContext())
             .kits(new Crashlytics())
             .logger(new SilentLogger())
             .build();
         Fabric.with(fabric);
         JsgCommonHelper joshigeCommonIf = new JsgCommonHelper(App.getInstance());
         // Start data is loaded before the SNS id is read, so the crash reports are tagged with
         // that id as the user identifier.
         joshigeCommonIf.loadAppStartData();
         Crashlytics.getInstance().core.setUserIdentifier(joshigeCommonIf.getAppSnsId());
     }
}
