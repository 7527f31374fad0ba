/*
 * Concrete receiver for the alarms AlertSender schedules; it logs each shown notification with its
 * id, message and the name of the calling step.
 */
package com.renralia.joshige.chkai.en.notification;

import android.app.PendingIntent;
import android.content.Intent;

import com.renralia.joshige.chkai.en.util.AnswersLog;

public class LocalNotificationReceiver extends BaseNotificationReceiver {
	private static final int PUSH_DEFAULT_ID = 0;
	
    /** 
     * プッシュ通知履歴などから起動するintentを取得
     * @param intent
     * @return PendingIntent
     */
    @Override
    protected PendingIntent getPendingIntent (Intent intent) {
    	// Reads the id from the intent instead of the shared field, so each notification id gets
    	// its own tap PendingIntent.
    	int pushID = intent.getIntExtra("notification_id", PUSH_DEFAULT_ID);
        return createPendingIntent(intent, pushID, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * ログを取得
     * @param intent
     */
    @Override
    protected void logNotification(Intent intent, String fromName) {
    	int pushID = intent.getIntExtra("notification_id", PUSH_DEFAULT_ID);
    	String messages = getMessage(intent);
		AnswersLog.logLocalNotification(String.valueOf(pushID), messages, fromName);		
    }
}
