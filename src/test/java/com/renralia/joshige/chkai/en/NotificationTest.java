package com.renralia.joshige.chkai.en;

import static com.renralia.joshige.chkai.en.TestHost.alarms;
import static com.renralia.joshige.chkai.en.TestHost.app;
import static com.renralia.joshige.chkai.en.TestHost.client;
import static com.renralia.joshige.chkai.en.TestHost.server;
import static com.renralia.joshige.chkai.en.TestHost.str;
import static com.renralia.joshige.chkai.en.TestHost.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.renralia.joshige.chkai.en.notification.RemoteNotificationReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final String site = str(R.string.site_url);
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        // reset must come before the activity is built, because it points the alarm singleton at
        // this test's AlarmManager and turns local pushes on; without it, scheduled alarms would
        // not show up in scheduled().
        TestHost.reset();
        // 701 is the sns_id that the token registration test later expects to see sent.
        TestHost.member("701");
        webView = webView(Robolectric.buildActivity(WebviewActivity.class, new Intent()).setup().get());
        client = client(webView);
    }

    /**
     * Reads the shadow's live list on each call, so an assert made after a cancel sees the
     * removal.
     */
    private List<ScheduledAlarm> scheduled() {
        return shadowOf(alarms()).getScheduledAlarms();
    }

    /**
     * Fails if any other alarm is still pending, which is why the tests cancel or replace alarms
     * before calling only() again. On success it returns the Intent saved in the PendingIntent so
     * callers can check its extras.
     */
    private Intent only(int tag) {
        assertEquals(1, scheduled().size());
        ScheduledAlarm alarm = scheduled().get(0);
        assertEquals(tag, shadowOf(alarm.operation).getRequestCode());
        return shadowOf(alarm.operation).getSavedIntent();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pageUrlsScheduleStaminaStoryAndBirthdayPushes() {
        // Taken before the page load so the trigger check holds however long scheduling takes: an
        // interval of 600 seconds must land at least 600000 ms later.
        long before = System.currentTimeMillis();
        client.onPageStarted(webView, site + "mypage?stamina_recovery_interval=600&original_chara_id=1", null);
        Intent stamina = only(1);
        assertEquals("Mio: Stamina restored. Shall we go on together?", stamina.getStringExtra("message"));
        assertEquals("contents_1", stamina.getStringExtra("channel_id"));
        assertTrue(scheduled().get(0).triggerAtTime >= before + 600000);

        // An empty interval on the same page removes the pending stamina alarm rather than leaving
        // the old one in place.
        client.onPageStarted(webView, site + "mypage?stamina_recovery_interval=&original_chara_id=1", null);
        assertEquals(0, scheduled().size());

        client.onPageStarted(webView, site + "story/clear?story_branch_type=4&chara_id=2&heroin_name=Yui%20K", null);
        assertEquals("Yui K: Happy ending! Thank you.", only(2).getStringExtra("message"));
        // Cancelled by hand so that the birthday step below again starts with a single alarm.
        alarms().cancel(scheduled().get(0).operation);

        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.DAY_OF_MONTH, 3);
        // Year 2000 plus the month and day three days ahead, as eight yyyyMMdd digits. Calendar
        // months start at zero, so month index 2 becomes 03.
        String birthday = String.format("2000%02d%02d", soon.get(Calendar.MONTH) + 1, soon.get(Calendar.DAY_OF_MONTH));
        client.onPageStarted(webView, site + "mypage?heroin_birthday=" + birthday + "&chara_id=0", null);
        // The URL carries no name, so the name in the message must come from chara_id 0.
        assertEquals("Today is Airi's birthday!", only(3).getStringExtra("message"));
    }

    @Test
    public void nativeWebApiSetsAndCancelsPushesAndReportsErrors() throws Exception {
        // The message is URL-encoded inside the JSON, and the whole JSON is encoded again as the
        // params value; the plain expected message shows the client decodes both layers.
        String set = "{\"message\":\"" + URLEncoder.encode("See you soon", "UTF-8") + "\",\"type\":4,\"delay\":60}";
        assertTrue(client.shouldOverrideUrlLoading(webView,
                "AppControll://localNotification/set?callback=cb&params=" + URLEncoder.encode(set, "UTF-8")));
        assertEquals("See you soon", only(4).getStringExtra("message"));
        // On success the page gets NativeApi.call with code 0 and the callback name taken from the
        // URL.
        assertEquals("javascript:NativeApi.call(0,\"cb\",[]);", shadowOf(webView).getLastLoadedUrl());

        // The NativeApp parameter wraps control, action and params in one object. A message
        // containing % and & checks that both characters survive the double encoding.
        String sale = "{\"control\":\"localNotification\",\"action\":\"set\",\"params\":{\"message\":\""
                + URLEncoder.encode("50% off & more", "UTF-8") + "\",\"type\":4,\"delay\":60}}";
        client.onPageStarted(webView, site + "mypage?NativeApp=" + URLEncoder.encode(sale, "UTF-8"), null);
        // Setting type 4 again still leaves one alarm, so a new set replaces the earlier one of
        // the same tag.
        assertEquals("50% off & more", only(4).getStringExtra("message"));

        String cancel = "{\"control\":\"localNotification\",\"action\":\"cancel\",\"params\":{\"type\":4}}";
        client.onPageStarted(webView, site + "mypage?NativeApp=" + URLEncoder.encode(cancel, "UTF-8"), null);
        assertEquals(0, scheduled().size());

        // A set with no message and a cancel with a non-numeric type both answer code 201 to the
        // named callback, and an unknown control answers 101.
        client.shouldOverrideUrlLoading(webView, "AppControll://localNotification/set?callback=cb&params={\"type\":4}");
        assertEquals("javascript:NativeApi.call(201,\"cb\",[]);", shadowOf(webView).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(webView, "AppControll://localNotification/cancel?callback=cb&params={\"type\":\"x\"}");
        assertEquals("javascript:NativeApi.call(201,\"cb\",[]);", shadowOf(webView).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(webView, "AppControll://shop/open?callback=cb");
        assertEquals("javascript:NativeApi.call(101,\"cb\",[]);", shadowOf(webView).getLastLoadedUrl());
        // When params is a JSON array, the reply still carries 201, but the callback name is empty
        // and single-quoted.
        client.shouldOverrideUrlLoading(webView, "AppControll://localNotification/set?callback=cb&params=[1]");
        assertEquals("javascript:NativeApi.call(201,'',[]);", shadowOf(webView).getLastLoadedUrl());
        // None of the failed calls left an alarm behind; the earlier cancel had already emptied
        // the list.
        assertEquals(0, scheduled().size());
    }

    @Test
    public void alarmShowsNotificationOnItsTagsChannel() {
        // Five notification channels already exist once the activity has started.
        assertEquals(5, shadowOf(notifications()).getNotificationChannels().size());
        client.onPageStarted(webView, site + "story/clear?story_branch_type=3&chara_id=0", null);
        only(2);
        // Firing delivers the saved Intent to its receiver, and idle runs the queued main-thread
        // work so the notification is posted before it is read.
        shadowOf(alarms()).fireAlarm(scheduled().get(0));
        TestHost.idle();
        // The notification id is the alarm tag, and the channel is contents_ followed by that same
        // tag.
        Notification shown = shadowOf(notifications()).getNotification(2);
        assertEquals("contents_2", shown.getChannelId());
        assertEquals("Airi: Thank you for reading my story.", shown.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(Crashlytics.getInstance().core.logs.contains(
                "LocalNotification: onReceive id=2 message=Airi: Thank you for reading my story."));
    }

    @Test
    public void remotePushIsShownAndLogged() {
        // A data message carries its text in the message extra, goes to channel general_1 and is
        // logged as DataMessageReceived.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", "Event starts today!");
        Robolectric.buildService(RemoteNotificationReceiver.class, push).create().startCommand(0, 1);
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("general_1", shown.getChannelId());
        assertEquals("Event starts today!", shown.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(Crashlytics.getInstance().core.logs.contains(
                "PushNotification: DataMessageReceived message=Event starts today!"));

        // A notification-style message carries gcm.notification.body instead. The count of 2 shows
        // it was added next to the first notification, not in place of it.
        push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.notification.body", "Maintenance tonight");
        Robolectric.buildService(RemoteNotificationReceiver.class, push).create().startCommand(0, 2);
        assertEquals(2, shadowOf(notifications()).getAllNotifications().size());
        assertTrue(Crashlytics.getInstance().core.logs.contains(
                "PushNotification: MessageReceived message=Maintenance tonight"));
    }

    @Test
    public void pushTokenIsRegisteredOnceForTheMember() {
        // Two page loads produce a single fcmToken call, so the token is not sent again on every
        // page.
        client.onPageStarted(webView, site + "top", null);
        client.onPageStarted(webView, site + "gacha", null);
        assertEquals(1, server.calls("fcmToken").size());
        assertEquals("701", server.calls("fcmToken").get(0).params.get("sns_id"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.calls("fcmToken").get(0).params.get("token"));
    }
}
