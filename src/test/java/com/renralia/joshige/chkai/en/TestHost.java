/*
 * Shared setup and lookups for the Robolectric tests in this package. Each test's setUp must call
 * reset() first. reset() starts the PlatformServer on its fixed port and empties its call record,
 * and it makes AsyncTask work run inline on the calling thread. It also gives every media source a
 * 1000 ms duration, sets the WebviewActivity and MoviePlayerActivity statics to fixed values, and
 * points the AlertSender singleton at this test's AlarmManager. The other helpers are short
 * lookups that the tests import statically.
 */
package com.renralia.joshige.chkai.en;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adjust.sdk.Adjust;
import com.renralia.joshige.chkai.en.notification.AlertSender;
import com.renralia.joshige.chkai.en.notification.LocalNotificationReceiver;
import com.renralia.joshige.chkai.en.notification.LocalNotificationSetting;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import server.PlatformServer;

/**
 * The host's part in the tests: the platform stand-in, background work run in place, media the
 * player can open, a WebView engine that records posts, and app statics as at a process start.
 */
public class TestHost {
    static PlatformServer server;
    static final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    static void reset() throws Exception {
        server = PlatformServer.start(PlatformServer.PORT);
        // Cleared so that the counts from server.calls in each test start at zero.
        server.calls.clear();
        // Each AsyncTask's background step runs inline, so that work is done when the triggering
        // call returns; results posted to the main thread still need idle().
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable command) {
                command.run();
            }
        });
        // Every data source reports a 1000 ms duration and no preparation delay, so the VideoView
        // can open the movie resource.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // These statics outlive a single test, so each reset sets them again: startNotify and
        // retryMessage to true, the rest to false, zero or empty.
        WebviewActivity.startNotify = true;
        WebviewActivity.popupBannerActive = false;
        WebviewActivity.popupRestart = false;
        WebviewActivity.incompleteSettlementing = false;
        WebviewActivity.retryMessage = true;
        WebviewActivity.transfer = false;
        WebviewActivity.chargeErrorReponseCode = 0;
        WebviewActivity.chargeErrorMessage = "";
        MoviePlayerActivity.playMode = "";
        // Local pushes are turned on so that pages and the web API actually schedule alarms.
        LocalNotificationSetting.getInstance().setAppSetting(true);
        Adjust.events.clear();
        // AlertSender's singleton keeps the AlarmManager of the process it was made in.
        new AlertSender(app());
        // The nested singleton class is loaded by name, and two of its fields are replaced: the
        // alarm manager of this test's application, and an Intent aimed at
        // LocalNotificationReceiver, which fired alarms are then delivered to.
        Object alarms = ReflectionHelpers.callStaticMethod(
                Class.forName(TestHost.class.getPackage().getName() + ".notification.AlertSender$LocalPushSinglton"), "getInstance");
        ReflectionHelpers.setField(alarms, "alarmManager", app().getSystemService(Context.ALARM_SERVICE));
        ReflectionHelpers.setField(alarms, "localPushIntent", new Intent(app(), LocalNotificationReceiver.class));
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    static String str(int id) {
        return app().getString(id);
    }

    /** A member who signed in before: start URL and session cookie saved. */
    static void member(String snsId) {
        // commit writes synchronously, so the values are stored before any activity built
        // afterwards reads them.
        app().getSharedPreferences(str(R.string.preference_name_login), Context.MODE_PRIVATE).edit()
                .putString("CallbackUrl", str(R.string.site_url) + "top")
                .putString("Cookie", "sns_id=" + snsId)
                .commit();
    }

    static WebView webView(WebviewActivity activity) {
        return (WebView) activity.findViewById(R.id.webView1);
    }

    static WebViewClient client(WebView webView) {
        return shadowOf(webView).getWebViewClient();
    }

    static AlarmManager alarms() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    /** The engine's part for postUrl: the last post is kept. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Only the last post is kept; each postUrl overwrites both fields.
         */
        String postedUrl;
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            // Decoded with the platform default charset, which is enough for the ASCII form data
            // the tests check.
            postedData = new String(postData);
        }

        static PostingWebView of(WebView webView) {
            return (PostingWebView) Shadow.extract(webView);
        }
    }
}
