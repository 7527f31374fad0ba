/*
 * Turns a received broadcast into a shown notification: onReceive checks the isValid hook and
 * reads the message, and for non-empty text it reads the id and channel extras, builds the
 * notification, posts it under that id, and then calls the subclass's logNotification. Subclasses
 * supply logging and may override the validity, message or tap-target hooks. Tapping opens
 * LogoActivity through a one-shot PendingIntent keyed by the notification id.
 */
package com.renralia.joshige.chkai.en.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.renralia.joshige.chkai.en.App;
import com.renralia.joshige.chkai.en.LogoActivity;
import com.renralia.joshige.chkai.en.R;

import org.apache.commons.lang3.StringUtils;

public abstract  class BaseNotificationReceiver extends BroadcastReceiver {
	private static final int PUSH_DEFAULT_ID = 0;
	/**
	 * Set from each received intent before getPendingIntent runs, which reads it as the request
	 * code; it stays 0 when the extra is absent.
	 */
	protected int notificationId = PUSH_DEFAULT_ID;
	
    /** 
      * ブロードキャストを受け取った時の処理 
     */ 
    @Override 
    public void onReceive(Context context, Intent intent) {
    	if(isValid(intent)) {
	    	String messages = getMessage(intent);
	    	// Empty text is dropped silently; getMessage already maps a missing extra to an empty
	    	// string.
	    	if(!(messages.equals(""))) {
	            notificationId = intent.getIntExtra("notification_id", PUSH_DEFAULT_ID);
	            String channelId = intent.getStringExtra("channel_id");

	            // channelId may be null; getNotification then falls back to the default channel on
	            // API 26 and later.
	            Notification notification = getNotification(getPendingIntent(intent), messages, channelId);
	            NotificationManager nManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	            // Posting with an id that is already shown replaces that notification rather than
	            // adding another.
	            nManager.notify(notificationId, notification);
	    		logNotification(intent, "onReceive");
	    	}
    	}
    }

	/**
     * 通知される文字を取得
     * @param intent
     * @return 文字列
     */
    protected String getMessage(Intent intent) {
    	String messages = intent.getStringExtra("message");
    	if(messages == null) {
    		messages = "";
    	}
    	return messages;
    }
    
	/**
     * 送信の有効性を取得
     * @param intent
     * @return 判定結果
     */
    protected boolean isValid(Intent intent) {
    	return true;
    }

    /**
     * ログを取得
     * @param intent
     */
    protected abstract void logNotification(Intent intent, String fromName);

    /**
     * プッシュ通知履歴などから起動するintentを取得
     * @param context
     * @return Intent
     */
    protected Intent getIntent(Context context) {
    	Intent intent = new Intent(context.getApplicationContext(), LogoActivity.class);
        // Sets the component by package name plus LogoActivity, replacing the one from the
        // constructor; MAIN and LAUNCHER make it match a launcher start, and the notification
        // extra marks the start as coming from a notification.
        intent.setClassName(context.getPackageName(), context.getPackageName()+".LogoActivity");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("notification", true);
        return intent;
    }
    
    /**
     * 通知の表示内容を取得
     * @param action 起動時の処理
     * @param messages 表示するメッセージ
     * @param channelId 通知で使用するチャンネルID
     * @return Notification
     */
    @SuppressWarnings("deprecation")
    protected Notification getNotification(PendingIntent action, String messages, String channelId) {
        Notification.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Android8以降はチャンネル指定が必須
            if (StringUtils.isEmpty(channelId)) {
                // An empty or null channelId falls back to the channel id from resources.
                channelId = App.getInstance().getString(R.string.notification_channel_id);
            }
            notificationBuilder = new Notification.Builder(App.getInstance(), channelId);
        } else {
            notificationBuilder = new Notification.Builder(App.getInstance());
        }
    	notificationBuilder.setContentIntent(action);
    	notificationBuilder.setTicker(App.getInstance().getString(R.string.notification_message));	//ステータスバーに表示されるテキスト
    	notificationBuilder.setContentTitle(App.getInstance().getString(R.string.app_name));	//View.notifyの驚き＆通知ボックスの表示"タイトル"
    	notificationBuilder.setContentText(messages);	//View.notifyの驚き＆通知ボックスの表示"文字列"
    	notificationBuilder.setSmallIcon(R.drawable.icon_push_small);	//View.notifyの驚きアイコン
    	//View.notifyの驚き＆通知ボックスの表示"画像アイコン"
    	Bitmap singleBitmap = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.icon_push);
    	notificationBuilder.setLargeIcon(singleBitmap);

    	// setColor exists only from API 21, hence the version guard.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    		notificationBuilder.setColor(ContextCompat.getColor(App.getInstance(), R.color.notice_icon_background));
    	}

    	// Auto-cancel removes the notification when the user taps it.
    	notificationBuilder.setAutoCancel(true);

    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    		// Constructing the style with the builder attaches it, so the expanded view shows the
    		// whole message instead of one truncated line.
    		Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(notificationBuilder);
    		bigTextStyle.bigText(messages);
    		bigTextStyle.setBigContentTitle(App.getInstance().getString(R.string.app_name));	//View.notifyの驚き＆通知ボックスの表示"タイトル"
    	}

    	Notification notification = null;
        // build() is used from API 26; older releases keep the deprecated getNotification(), which
        // the SuppressWarnings covers.
        if (Build.VERSION.SDK_INT >= 26) {
        	notification = notificationBuilder.build();
        } else {
        	notification = notificationBuilder.getNotification();
        }
		return notification;
    }

    /**
     * Pendind intentを取得
     * @param intent
     * @return PendingIntent
     */
    protected PendingIntent getPendingIntent(Intent intent) {
        // Uses the field set in onReceive, so this must run after notificationId is assigned; each
        // id gets its own PendingIntent.
        return createPendingIntent(intent, notificationId, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * 通知のPendindIntentを取得
     * @param intent
     * @param requestCode
     * @param flags
     * @return PendingIntent
     */
    protected PendingIntent createPendingIntent(Intent intent, int requestCode, int flags) {
        // Distinct request codes keep PendingIntents for different notification ids from being
        // shared; callers here pass FLAG_ONE_SHOT, so each can be sent only once.
        Intent notificationIntent = getIntent(App.getInstance());
        PendingIntent action = PendingIntent.getActivity(
                                   App.getInstance(),
                                   requestCode,
                                   notificationIntent,
                                   flags);
        return action ;
    }
}
