/*
 * Registers the notification channels and maps local notification tags to their channel ids.
 * setChannel passes one remote channel at default importance and four local channels at low
 * importance to VCRegisterNotificationChannel. getChannelIdByTag is read by AlertSender when it
 * fills the channel_id extra that the receiver uses to pick a channel.
 */
package com.renralia.joshige.chkai.en.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.util.SparseArray;

import com.renralia.vcode.fcm.VCRegisterNotificationChannel;

public class NotificationSettings {
    private static final String REMOTE_CHANNEL_ID_1  = "general_1";

    /**
     * These local ids are both registered in setChannel and handed out by getChannelIdByTag, so
     * the two must stay in step.
     */
    private static final String LOCAL_CHANNEL_ID_1  = "contents_1";     // スタミナ回復お届け
    private static final String LOCAL_CHANNEL_ID_2  = "contents_2";     // ストーリークリア応援
    private static final String LOCAL_CHANNEL_ID_3  = "contents_3";     // おめでとう誕生日
    private static final String LOCAL_CHANNEL_ID_4  = "contents_4";     // プレイ激励

    private static final String REMOTE_CHANNEL_NAME_1 = "App Notifications";
    private static final String LOCAL_CHANNEL_NAME_1  = "Stamina Restored Notifications";                       // スタミナ回復お届け
    private static final String LOCAL_CHANNEL_NAME_2  = "Story Clear Notifications";                            // ストーリークリア応援
    private static final String LOCAL_CHANNEL_NAME_3  = "Birthday Notifications";                               // おめでとう誕生日
    private static final String LOCAL_CHANNEL_NAME_4  = "Cheer For Beginner Users";                             // プレイ激励

    private final VCRegisterNotificationChannel registerNotificationChannel;

    public NotificationSettings() {
        registerNotificationChannel = new VCRegisterNotificationChannel();
    }

    /**
     * 通知の表示優先度の設定
     * ※注意 : 1回作られると、優先度の変更ができません
     * @param activity
     */
    public void setChannel(Activity activity) {
        // The remote channel keeps default importance, while every local channel below is low, so
        // local reminders show without sound.
        registerNotificationChannel.create(
                activity,
                REMOTE_CHANNEL_ID_1,
                REMOTE_CHANNEL_NAME_1,
                NotificationManager.IMPORTANCE_DEFAULT);

        registerNotificationChannel.create(
                activity,
                LOCAL_CHANNEL_ID_1,
                LOCAL_CHANNEL_NAME_1,
                NotificationManager.IMPORTANCE_LOW);

        registerNotificationChannel.create(
                activity,
                LOCAL_CHANNEL_ID_2,
                LOCAL_CHANNEL_NAME_2,
                NotificationManager.IMPORTANCE_LOW);

        registerNotificationChannel.create(
                activity,
                LOCAL_CHANNEL_ID_3,
                LOCAL_CHANNEL_NAME_3,
                NotificationManager.IMPORTANCE_LOW);

        registerNotificationChannel.create(
                activity,
                LOCAL_CHANNEL_ID_4,
                LOCAL_CHANNEL_NAME_4,
                NotificationManager.IMPORTANCE_LOW);
    }

    /**
     * 設定に対応する ChannelID を取得
     * @param tag 設定ID
     * @return ChannelID 取得されたChannelID（該当なしは null）
     */
    public static String getChannelIdByTag(int tag) {
        // A fresh SparseArray is built on each call; tags 4 and 5 share contents_4, and any other
        // tag returns null, which makes the receiver fall back to the default channel from
        // resources on API 26 and later.
        SparseArray<String> channelList = new SparseArray<>();
        channelList.put(LocalNotificationSetting.LOCAL_PUSH_TYPE_STAMINA_RECOVERY, LOCAL_CHANNEL_ID_1);
        channelList.put(LocalNotificationSetting.LOCAL_PUSH_TYPE_STORY_CLEAR,      LOCAL_CHANNEL_ID_2);
        channelList.put(LocalNotificationSetting.LOCAL_PUSH_TYPE_HAPPY_BIRTHDAY,   LOCAL_CHANNEL_ID_3);
        channelList.put(LocalNotificationSetting.LOCAL_PUSH_TYPE_FOR_BIGINNER1,    LOCAL_CHANNEL_ID_4);
        channelList.put(LocalNotificationSetting.LOCAL_PUSH_TYPE_FOR_BIGINNER2,    LOCAL_CHANNEL_ID_4);

        return channelList.get(tag);
    }
}
