/*
 * Schedules and cancels local notifications through AlarmManager, each identified by an integer
 * tag that doubles as the PendingIntent request code. Every method fills one shared Intent aimed
 * at LocalNotificationReceiver, wraps it in a broadcast PendingIntent, and then cancels or arms an
 * alarm with it. The context from the most recent constructor call sits in a static field, and the
 * lazily built singleton reads it once, so an AlertSender must be constructed before any
 * scheduling call.
 */
package com.renralia.joshige.chkai.en.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlertSender {
    /**
     * Static, so every instance shares the last context given; the singleton below takes its
     * AlarmManager from whichever context is present at first use.
     */
    static Context mContext = null;

    public AlertSender(Context context) {
        mContext = context;
    }

    /**
     * ローカルプッシュ通知 作成用シングルトンクラス
     */
    private static class LocalPushSinglton{
        /**
         * Built when getInstance first touches the holder class, not when AlertSender loads, so
         * mContext must already be set by then.
         */
        private static final LocalPushSinglton instance = new LocalPushSinglton();
        /**
         * One Intent reused by every call; each call overwrites its action and extras before
         * wrapping it.
         */
        private Intent localPushIntent;
        private AlarmManager alarmManager;
        private LocalPushSinglton() {
            localPushIntent = new Intent(mContext.getApplicationContext(), LocalNotificationReceiver.class);
            alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        }
        public static LocalPushSinglton getInstance() {
            return instance;
        }
    }

    /**
     * ローカルプッシュをセットする
     * @param messages ローカルプッシュのメッセージ
     * @param times メッセージを送る遅延時間
     * @param tag ローカルプッシュに設定する識別ID
     */
    public void localPushInJava(String messages, int times,int tag) {
        // An empty message means nothing to show, so no alarm is set and any earlier alarm for
        // this tag stays.
        if(messages.equals("")) return;
        Intent localPushIntent = LocalPushSinglton.getInstance().localPushIntent;
        localPushIntent.setAction("alartAction");
        localPushIntent.putExtra("message",messages);
        localPushIntent.putExtra("notification_id", tag);
        localPushIntent.putExtra("channel_id", NotificationSettings.getChannelIdByTag(tag));
        // The request code is the tag, so each tag owns one PendingIntent; FLAG_UPDATE_CURRENT
        // replaces the extras of an existing one with the new message.
        PendingIntent pendingIntent =  PendingIntent.getBroadcast(
                                            mContext.getApplicationContext(),
                                            tag,
                                            localPushIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT);

        long sendTime = System.currentTimeMillis();
        // Cancelling first drops any alarm already pending for this tag before the new one is
        // armed. RTC is wall-clock time; with times 60000 the alarm fires one minute after
        // sendTime.
        LocalPushSinglton.getInstance().alarmManager.cancel(pendingIntent);
        LocalPushSinglton.getInstance().alarmManager.set(AlarmManager.RTC, sendTime + times, pendingIntent);
    }

    /**
     * ローカルプッシュをキャンセル
     * @param tag ローカルプッシュに設定する識別ID
     */
    public void localPushCancelInJava(int tag) {
        Intent localPushIntent = LocalPushSinglton.getInstance().localPushIntent;
        localPushIntent.setAction("alartAction");
        localPushIntent.putExtra("message", "");
        localPushIntent.putExtra("notification_id", tag);
        // PendingIntent matching ignores extras, so a PendingIntent with the same action, receiver
        // and request code finds the alarm set earlier for this tag.
        PendingIntent pendingIntent =  PendingIntent.getBroadcast(
                                            mContext.getApplicationContext(),
                                            tag,
                                            localPushIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT);
        LocalPushSinglton.getInstance().alarmManager.cancel(pendingIntent);
    }

    /**
     * ローカルプッシュをセットする
     * @param entity
     */
    public void setLocalPushInJava(LocalNotificationSetEntity entity) {
        // Same flow as localPushInJava, but the delay comes from the entity as a long in
        // milliseconds.
        String messages = entity.getMessages();
        long times = entity.getDelay();
        int tag = entity.getTag();
        if(messages.equals("")) return;

        Intent localPushIntent = LocalPushSinglton.getInstance().localPushIntent;
        localPushIntent.setAction("alartAction");
        localPushIntent.putExtra("message",messages);
        localPushIntent.putExtra("notification_id", tag);
        localPushIntent.putExtra("channel_id", NotificationSettings.getChannelIdByTag(tag));
        PendingIntent pendingIntent =  PendingIntent.getBroadcast(
                                            mContext.getApplicationContext(),
                                            tag,
                                            localPushIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT);

        long sendTime = System.currentTimeMillis();
        LocalPushSinglton.getInstance().alarmManager.cancel(pendingIntent);
        LocalPushSinglton.getInstance().alarmManager.set(AlarmManager.RTC, sendTime + times, pendingIntent);
    }

    /**
     * ローカルプッシュをキャンセルする
     * @param entity
     */
    public void localPushCancelInJava(LocalNotificationCancelEntity entity) {
        // No tag check happens here; LocalNotificationCanceler calls this only after isValid.
        int tag = entity.getTag();

        Intent localPushIntent = LocalPushSinglton.getInstance().localPushIntent;
        localPushIntent.setAction("alartAction");
        localPushIntent.putExtra("message", "");
        localPushIntent.putExtra("notification_id", tag);
        PendingIntent pendingIntent =  PendingIntent.getBroadcast(
                                            mContext.getApplicationContext(),
                                            tag,
                                            localPushIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT);
        LocalPushSinglton.getInstance().alarmManager.cancel(pendingIntent);
    }

    /**
     * すべてのローカルプッシュをキャンセルする
     */
    public void localPushCancelAll() {
        // Tags 1 through 5 cover every LOCAL_PUSH_TYPE constant, so renumbering them or adding one
        // past the last would leave alarms this loop never cancels.
        for (int tag = LocalNotificationSetting.LOCAL_PUSH_TYPE_STAMINA_RECOVERY;
                tag <= LocalNotificationSetting.LOCAL_PUSH_TYPE_FOR_BIGINNER2; tag++) {
            localPushCancelInJava(tag);
        }
    }
}
