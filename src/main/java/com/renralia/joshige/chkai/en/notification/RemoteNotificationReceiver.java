/*
 * Receives push messages through the VCFirebaseMessagingService hooks and logs each one's text
 * with the name of the hook that got it.
 */
package com.renralia.joshige.chkai.en.notification;

import com.google.firebase.messaging.RemoteMessage;
import com.renralia.joshige.chkai.en.util.AnswersLog;
import com.renralia.vcode.fcm.VCFirebaseMessagingService;

public class RemoteNotificationReceiver extends VCFirebaseMessagingService {
    /**
     * Overwritten by whichever hook ran last and then logged; a data message without a message key
     * leaves it null.
     */
    private String message = "";

    @Override
    protected void DataMessageReceived(RemoteMessage remoteMessage) {
        super.DataMessageReceived(remoteMessage);

        // Data(JSON)はこの中で処理
        message = remoteMessage.getData().get("message");

        logNotification("DataMessageReceived");
    }

    @Override
    protected void MessageReceived(RemoteMessage remoteMessage) {
        super.MessageReceived(remoteMessage);

        // notification(JSON)はこの中で処理
        message = remoteMessage.getNotification().getBody();

        logNotification("MessageReceived");
    }

    /**
     * ログを取得
     */
    protected void logNotification(String fromName) {
        AnswersLog.logPushNotification(message, fromName);
    }
}
