/*
 * Holds whether local notifications are enabled by combining a site flag read from a conf file
 * with a user flag kept in SharedPreferences; both must be true for isValid. The single instance
 * is created at class load, so both flags are read once then, and App.getInstance must already
 * work. Also defines the tag numbers shared by AlertSender and NotificationSettings.
 */
package com.renralia.joshige.chkai.en.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.renralia.joshige.chkai.en.App;
import com.renralia.joshige.chkai.en.R;
import com.renralia.joshige.chkai.en.reader.AssetReader;
import com.renralia.joshige.chkai.en.reader.LocalReader;
import com.renralia.joshige.chkai.en.reader.TextLineReader;

public class LocalNotificationSetting {

    private boolean isValidForSite = false;	//WebViewから修正できないように
    private boolean isValidForApp = false;	//アプリ内修正のみで実際の動きは"isValidForSite"と共用どうか
    private static LocalNotificationSetting instance = new LocalNotificationSetting();

    // NOTE: DO NOT CHANGE!!
    public static final int LOCAL_PUSH_TYPE_STAMINA_RECOVERY = 1;    // スタミナ回復お届け
    public static final int LOCAL_PUSH_TYPE_STORY_CLEAR = 2; // ストーリークリア応援
    public static final int LOCAL_PUSH_TYPE_HAPPY_BIRTHDAY = 3;  // おめでとう誕生日
    public static final int LOCAL_PUSH_TYPE_FOR_BIGINNER1 = 4;  // 絶賛プレイ中
    public static final int LOCAL_PUSH_TYPE_FOR_BIGINNER2 = 5;  // プレイ激励

    private LocalNotificationSetting() {
    	isValidForSite = setSiteSetting();
    	isValidForApp = loadAppSetting();
    }

    private boolean setSiteSetting() {
    	//ダウンロードされたconfファイルREADのプッシュ通知？
    	String setting_file_name = App.getInstance().getString(R.string.settings_file);
    	LocalReader downloadFileReader = new LocalReader(setting_file_name);
        // The downloaded conf file wins when present; otherwise the copy bundled in assets is
        // read.
        if(downloadFileReader.isFileExist()) {
            return readFooterConfFile(downloadFileReader);
        } else{
        	//アプリのコンテンツ領域のconfファイルREADのプッシュ通知？
        	AssetReader assetFileReader = new AssetReader(setting_file_name);
            return readFooterConfFile(assetFileReader);
        }
    }
    private boolean readFooterConfFile(TextLineReader confFileReader){
        String local_push = "";
        for (String line : confFileReader) {
            if (line.startsWith(App.getInstance().getString(R.string.local_push))) {
            	// Replace strips every occurrence of the prefix to leave the value; the scan
            	// returns at the first prefixed line whose value is 1, and returns false if there
            	// is none.
            	local_push = line.replace(App.getInstance().getString(R.string.local_push), "");
            }
            if (local_push.equals("1")) {//1(有効=1)、指定なし、パース失敗、などは無効化
                return true;
            }
        }
        return false;
    }

	public static LocalNotificationSetting getInstance() {
		return instance;
	}

	public boolean isAppSetting() {
		return isValidForApp;
	}

	/**
	 * Changes only memory; saveAppSetting must be called to persist it.
	 */
	public void setAppSetting(boolean appSetting) {
		this.isValidForApp = appSetting;
	}

	/**
	 * The site flag cannot be changed after construction, so it alone can force notifications off
	 * regardless of the user's choice.
	 */
	public boolean isValid() {
		return (isValidForApp && isValidForSite);
	}

	//設定を保存する
	public void saveAppSetting() {
		//プレファレンスの設定を取得
		SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_local_push), Context.MODE_PRIVATE);
		// 保存の前にはエディタオブジェクトが必要になります。
		SharedPreferences.Editor editor = pref.edit();
		// 保存する値を設定ファイルに関連付けます。
		editor.putBoolean(App.getInstance().getString(R.string.preference_key_local_push_flag), isValidForApp);

		// 保存を実行します。
		editor.commit();
	}

	//設定を読み込む
	private boolean loadAppSetting() {
		//プレファレンスの設定を取得
		SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_local_push), Context.MODE_PRIVATE);
		// 保存されている値を読み込みます。第二引数はデフォルト値です。
		boolean returnValue = pref.getBoolean(App.getInstance().getString(R.string.preference_key_local_push_flag), true);
		// Until a value is saved the user flag is on, so isValid then depends only on the site
		// flag.
		return returnValue;
	}
}
