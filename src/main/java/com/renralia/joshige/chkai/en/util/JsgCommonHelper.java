/*
 * Persists and reads back the app's small state through Android SharedPreferences: the login
 * callback URL and cookie, data-recovery status, downloaded content versions, launch data,
 * popup-banner bookkeeping, device time and BGM volume. It also builds a user-agent suffix from
 * device, locale and telephony details, and parses values out of query, link and JSON-like
 * strings. Recovery, download-version and launch data use a load/save pair around in-memory
 * fields: the load call clears the fields and refills them from storage, setters change them, and
 * the save call writes them all back in one commit. Every other preference value is read or
 * written straight through on each call, with no caching. Every method that touches preferences or
 * resources goes through the context passed to the constructor.
 */
package com.renralia.joshige.chkai.en.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;

import com.crashlytics.android.Crashlytics;
import com.renralia.joshige.chkai.en.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsgCommonHelper {
	/**
	 * Context used for every preference file, string resource, package and system-service lookup,
	 * so it must stay valid for as long as this helper is used.
	 */
	Context mContext;

	public JsgCommonHelper(Context context) {
		this.mContext = context;
	}

	/**
	 * Reports a first login only while no callback URL has been stored under the login preference
	 * file, so it turns false the first time saveCallbackUrl writes a non-empty URL.
	 */
	public boolean checkFirstLogin() {

		boolean returnValue = true;

		SharedPreferences pref = mContext.getSharedPreferences(
				mContext.getString(R.string.preference_name_login),
				Context.MODE_PRIVATE);

		String callbackUrlValue = pref.getString(PREFERENCE_KEY_CALLBACKURL,
				"");

		if (callbackUrlValue.length() != 0) {
			returnValue = false;
		}

		return returnValue;
	}

	public String getStartUrl() {
		SharedPreferences pref = mContext.getSharedPreferences(
				mContext.getString(R.string.preference_name_login),
				Context.MODE_PRIVATE);

		return pref.getString(PREFERENCE_KEY_CALLBACKURL, "");
	}

	/**
	 * Writes the URL only while the stored value is still empty, so the first URL saved wins and
	 * later calls are ignored until the login preferences are cleared.
	 */
	public void saveCallbackUrl(String url) {
		SharedPreferences pref = mContext.getSharedPreferences(
				mContext.getString(R.string.preference_name_login),
				Context.MODE_PRIVATE);

		String currentCallbackUrl = pref.getString(PREFERENCE_KEY_CALLBACKURL, "");

		if (currentCallbackUrl.length() == 0) {
			SharedPreferences.Editor editor = pref.edit();

			editor.putString(PREFERENCE_KEY_CALLBACKURL, url);
			editor.commit();

		}

	}

	/**
	 * Same write-once rule as saveCallbackUrl: a cookie already stored is never replaced by this
	 * method.
	 */
	public void saveCookie(String cookieValue) {

		SharedPreferences pref = mContext.getSharedPreferences(
				mContext.getString(R.string.preference_name_login),
				Context.MODE_PRIVATE);

		String currentCookie = pref.getString(PREFERENCE_KEY_COOKIE, "");

		if (currentCookie.length() == 0) {

			SharedPreferences.Editor editor = pref.edit();

			editor.putString(PREFERENCE_KEY_COOKIE, cookieValue);
			editor.commit();
		}
	}

	/**
	 * Shares the Cookie key with saveCookie, so whichever of the two runs first fixes the value.
	 * The cookie is read from the WebView CookieManager for the given URL only when nothing is
	 * stored yet.
	 */
	public void saveWebviewCookie(String urlValue) {
		SharedPreferences pref = mContext.getSharedPreferences(
				mContext.getString(R.string.preference_name_login),
				Context.MODE_PRIVATE);

		String currentCookie = pref.getString(PREFERENCE_KEY_COOKIE, "");

		if (currentCookie.length() == 0) {

			String cookieString = CookieManager.getInstance().getCookie(
					urlValue);

			SharedPreferences.Editor editor = pref.edit();

			editor.putString(PREFERENCE_KEY_COOKIE, cookieString);
			editor.commit();
		}

	}

	/**
	 * Resets the recovery fields so that loadRecoveryData starts from empty values instead of what
	 * an earlier set call left in memory.
	 */
	private void init() {
		// データ復旧情報
		this.mDataRecoveryStatus = "";
		// データ復旧情報
		this.mDataRecoveryConfirmStatus = "";
		// データ復旧情報
		this.mDataRecoverySnsId = "";
	}

	/**
	 * Clears the six version fields before loadDownloadVersion refills them from the download
	 * preference file.
	 */
	private void downloadInit() {
		// ダウンロードバージョン情報
		this.mDownloadVersion = "";
		// Setting情報バージョン情報
		this.mSettingVersion = "";
		// BGMバージョン情報(戦闘)
		this.mBattleBgmVersion = "";
		// BGMバージョン情報(ショップ)
		this.mShopBgmVersion = "";
		// BGMバージョン情報(ストップ)
		this.mStopBgmVersion = "";
		// Push情報バージョン情報
		this.mLocalPushMessageVersion = "";
	}

	/**
	 * Clears the launch fields before loadAppStartData refills them.
	 */
	private void appStartDataInit() {
		// アプリ起動データSNS情報
		this.mSnsId = "";
		// アプリ起動データ起動時間情報
		this.mAppStartTime = "";
	}

	public String getStatus() {
		return this.mDataRecoveryStatus;
	}

	public String getConfirmStatus() {
		return this.mDataRecoveryConfirmStatus;
	}

	public String getRecoverySnsId() {
		return this.mDataRecoverySnsId;
	}

	public String getDownloadVersion() {
		return this.mDownloadVersion;
	}

	public String getSettingVersion() {
		return this.mSettingVersion;
	}

	public String getBattleBgmVersion() {
		return this.mBattleBgmVersion;
	}

	public String getShopBgmVersion() {
		return this.mShopBgmVersion;
	}

	public String getStopBgmVersion() {
		return this.mStopBgmVersion;
	}

	public String getLocalPushMessageVersion() {
		return this.mLocalPushMessageVersion;
	}

	public String getAppSnsId() {
		return this.mSnsId;
	}

	public String getAppStartTime() {
		return this.mAppStartTime;
	}
	
	public void setAppSnsId(String sns_id) {
		this.mSnsId = sns_id;
	}
	
	public void setAppStartTime(String start_time) {
		this.mAppStartTime = start_time;
	}

	public void setStatus(String status) {
		this.mDataRecoveryStatus = status;
	}

	public void setConfirmStatus(String confirm_status) {
		this.mDataRecoveryConfirmStatus = confirm_status;
	}

	public void setRecoverySnsId(String sns_id) {
		this.mDataRecoverySnsId = sns_id;
	}

	public void setDownloadVersion(String download_version) {
		this.mDownloadVersion = download_version;
	}

	public void setSettingVersion(String settingVersion) {
		this.mSettingVersion = settingVersion;
	}

	public void setBattleBgmVersion(String battleBgmVersion) {
		this.mBattleBgmVersion = battleBgmVersion;
	}

	public void setShopBgmVersion(String shopBgmVersion) {
		this.mShopBgmVersion = shopBgmVersion;
	}

	public void setStopBgmVersion(String stopBgmVersion) {
		this.mStopBgmVersion = stopBgmVersion;
	}

	public void setLocalPushMessageVersion(String localPushMessageVersion) {
		this.mLocalPushMessageVersion = localPushMessageVersion;
	}

	/**
	 * Writes the in-memory recovery fields as they stand, so callers set status, confirm status
	 * and SNS id first; keys absent from memory are saved as the current field values, never
	 * skipped.
	 */
	public void saveRecoveryData() {

		SharedPreferences pref = mContext.getSharedPreferences(
				mContext.getString(R.string.preference_name_recovery),
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();

		editor.putString(PREFERENCE_KEY_RECOVERY_STATUS, this.getStatus());
		editor.putString(PREFERENCE_KEY_RECOVERY_CONFIRM,
				this.getConfirmStatus());
		editor.putString(PREFERENCE_KEY_RECOVERY_SNSID, this.getRecoverySnsId());
		editor.commit();

	}

	/**
	 * Commits all six version fields together in one editor, so a reader never sees some versions
	 * updated and others not.
	 */
	public void saveDownloadVersion() {
		SharedPreferences pref = mContext.getSharedPreferences(
				mContext.getString(R.string.preference_name_download),
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();

		editor.putString(PREFERENCE_KEY_DOWNLOAD_VERSION,
				this.getDownloadVersion());
		editor.putString(PREFERENCE_KEY_SETTING_VERSION,
				this.getSettingVersion());
		editor.putString(PREFERENCE_KEY_BATTLE_VERSION,
				this.getBattleBgmVersion());
		editor.putString(PREFERENCE_KEY_SHOP_VERSION, this.getShopBgmVersion());
		editor.putString(PREFERENCE_KEY_STOP_VERSION, this.getStopBgmVersion());
		editor.putString(PREFERENCE_KEY_LOCAL_PUSH_MESSAGE_VERSION,
				this.getLocalPushMessageVersion());

		editor.commit();

	}

	/**
	 * Any value not found in the recovery file comes back as an empty string, the same as after
	 * init.
	 */
	public void loadRecoveryData() {

		this.init();

		SharedPreferences pref = mContext.getSharedPreferences(
				mContext.getString(R.string.preference_name_recovery),
				Context.MODE_PRIVATE);

		mDataRecoveryStatus = pref.getString(PREFERENCE_KEY_RECOVERY_STATUS,
				"");
		mDataRecoveryConfirmStatus = pref.getString(
				PREFERENCE_KEY_RECOVERY_CONFIRM, "");
		mDataRecoverySnsId = pref.getString(PREFERENCE_KEY_RECOVERY_SNSID, "");

	}

	/**
	 * Overwrites all six in-memory version fields, discarding any set call made since the last
	 * save.
	 */
	public void loadDownloadVersion() {

		this.downloadInit();

		SharedPreferences pref = mContext.getSharedPreferences(
				mContext.getString(R.string.preference_name_download),
				Context.MODE_PRIVATE);

		mDownloadVersion = pref.getString(PREFERENCE_KEY_DOWNLOAD_VERSION, "");
		mSettingVersion = pref.getString(PREFERENCE_KEY_SETTING_VERSION, "");
		mBattleBgmVersion = pref.getString(PREFERENCE_KEY_BATTLE_VERSION, "");
		mShopBgmVersion = pref.getString(PREFERENCE_KEY_SHOP_VERSION, "");
		mStopBgmVersion = pref.getString(PREFERENCE_KEY_STOP_VERSION, "");
		mLocalPushMessageVersion = pref.getString(
				PREFERENCE_KEY_LOCAL_PUSH_MESSAGE_VERSION, "");

	}

	/**
	 * Besides persisting the launch data, registers the SNS id as the Crashlytics user identifier,
	 * so crash reports carry whatever id is set at save time.
	 */
	public void saveAppStartData() {

		SharedPreferences pref = mContext.getSharedPreferences(
				mContext.getString(R.string.preference_name_app_start_data),
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();

		editor.putString(PREFERENCE_KEY_APP_SNS_ID, this.getAppSnsId());
		editor.putString(PREFERENCE_KEY_APP_START_TIME, this.getAppStartTime());
		editor.commit();

		Crashlytics.getInstance().core.setUserIdentifier(this.getAppSnsId());

	}

	/**
	 * Replaces mSnsId and mAppStartTime with the stored values; a setAppSnsId call not followed by
	 * saveAppStartData is lost here.
	 */
	public void loadAppStartData() {

		this.appStartDataInit();

		SharedPreferences pref = mContext.getSharedPreferences(
				mContext.getString(R.string.preference_name_app_start_data), 
				Context.MODE_PRIVATE);

		mSnsId = pref.getString(PREFERENCE_KEY_APP_SNS_ID, "");
		mAppStartTime = pref.getString(PREFERENCE_KEY_APP_START_TIME, "");

	}

	/**
	 * The popup ids are stored as one string exactly as given; any splitting or joining is up to
	 * the caller.
	 */
	public void savePopupIds(String popupIds) {
		SharedPreferences pref = mContext.getSharedPreferences(
				mContext.getString(R.string.preference_name_popup_bannaer),
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();

		editor.putString(PREFERENCE_KEY_POPUP_ID, popupIds);
		editor.commit();

	}

	public String getPopupIds() {

		SharedPreferences pref = mContext.getSharedPreferences(
				mContext.getString(R.string.preference_name_popup_bannaer),
				Context.MODE_PRIVATE);

		return pref.getString(PREFERENCE_KEY_POPUP_ID, "");

	}

	/**
	 * The read date is expected as a decimal count of epoch milliseconds, because
	 * checkPopupBannerRead parses it with Long.parseLong.
	 */
	public void savePopupReadDate(String popupReadDate) {
		SharedPreferences pref = mContext.getSharedPreferences(
				mContext.getString(R.string.preference_name_popup_bannaer),
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();

		editor.putString(PREFERENCE_KEY_POPUP_READ_DATE, popupReadDate);
		editor.commit();
	}

	public String getPopupReadDate() {

		SharedPreferences pref = mContext.getSharedPreferences(
				mContext.getString(R.string.preference_name_popup_bannaer),
				Context.MODE_PRIVATE);

		return pref.getString(PREFERENCE_KEY_POPUP_READ_DATE, "");

	}

	/**
	 * Unlike the other stores, the device file name is a fixed constant here rather than a string
	 * resource.
	 */
	public void saveDeviceTime(String deviceTime) {
		SharedPreferences pref = mContext.getSharedPreferences(
				PREFERENCE_NAME_DEVICE, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();

		editor.putString(PREFERENCE_KEY_DEVICE_TIME, deviceTime);

		editor.commit();

	}

	public String getDeviceTime() {

		SharedPreferences pref = mContext.getSharedPreferences(
				PREFERENCE_NAME_DEVICE, Context.MODE_PRIVATE);

		return pref.getString(PREFERENCE_KEY_DEVICE_TIME, "");

	}

	public void saveProgress(int progressValue) {
		SharedPreferences pref = mContext.getSharedPreferences(
				mContext.getString(R.string.preference_name_bgm), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(PREFERENCE_KEY_VOLUME, progressValue);
		editor.commit();
	}

	/**
	 * Returns 100 when no volume has ever been saved, which getVolume maps to full volume.
	 */
	public int getProgress() {
		SharedPreferences pref = mContext.getSharedPreferences(
				mContext.getString(R.string.preference_name_bgm), Context.MODE_PRIVATE);

		return pref.getInt(PREFERENCE_KEY_VOLUME, 100);
	}

	/**
	 * Maps the 0–100 slider value to a float gain: 100 gives 1.0f, 50 gives 0.5f.
	 */
	public float getVolume(int progressValue) {
		return progressValue * 0.01f;
	}

	/**
	 * Expects a query string with one leading character, such as "?", which is dropped before
	 * parsing; an empty input throws from substring. Returns "" when the key is not found.
	 */
	public String get_parameter(String param_value, String key_name) {

		String return_ret_value = "";

		String check_key_name = "&";
		// Counts "&" separators via split; split drops trailing empty pieces, so "?a=1&" gives a
		// count of 0 and is handled as a single pair.
		int count = param_value.split(check_key_name).length - 1;

		String param_strings = param_value.substring(1);

		if (0 != count) {
			// パラメータの解析
			String[] param_split = param_strings.split(check_key_name);

			for (int i = 0; i < param_split.length; i++) {

				// The piece must start with "key=". For "?a=1&b=2" with key "b", the result is "2".
				if (param_split[i].startsWith(key_name + "=")) {

					String key_names = key_name + "=";
					return_ret_value = param_split[i].replace(key_names, "");
					break;

				}

			}
		} else {
			// Single-pair case: for "?a=1" and key "a", param_strings is "a=1" and removing "a="
			// leaves "1". The check only asks whether the key text appears anywhere in the pair.
			if (-1 != param_strings.indexOf(key_name)) {

				String key_names = key_name + "=";
				return_ret_value = param_strings.replace(key_names, "");
			}
		}

		return return_ret_value;

	}

	/**
	 * Flattens a simple JSON object by deleting braces and double quotes, then splits on commas
	 * and colons by hand; values that themselves contain commas, quotes or braces do not survive
	 * this.
	 */
	public String get_json_parameter(String param_value, String Key_name) {

		String return_ret_value = "";

		try {
			// A null input raises inside this block and comes out wrapped in a RuntimeException.
			param_value = param_value.replace("{", "");
			param_value = param_value.replace("}", "");
			param_value = param_value.replaceAll("\"", "");

		} catch (IllegalArgumentException e) {

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		if (-1 != param_value.indexOf(',')) {

			// パラメータの解析
			String[] param_split = param_value.split(",");

			for (int i = 0; i < param_split.length; i++) {

				// The piece must start with "key:", and the value follows the ":". With no break, the
				// last match wins. For {"id":"5","n":"x"} with key "n", the result is "x".
				if (param_split[i].startsWith(Key_name + ":")) {
					return_ret_value = param_split[i].substring(Key_name.length() + 1);
				}

			}
		} else {

			// Single-pair case: {"id":"5"} becomes id:5, and skipping the key plus one character
			// for the colon leaves "5".
			if (param_value.startsWith(Key_name)) {
				return_ret_value = param_value.substring(Key_name.length() + 1);
			}
		}

		return return_ret_value;

	}

	/**
	 * Reloads the stored launch data first, so the OpensocialOwnerId part reflects the last saved
	 * SNS id, not an unsaved in-memory one. The result begins with "; " and ends with ";".
	 */
	public String getUA() {
		// アプリ起動データの取得
		loadAppStartData();

		// Androidのバージョンを取得
		String androidVersion = android.os.Build.VERSION.RELEASE;

		// 端末タイプの取得(端末の大きさによる判断)
		String deviceType = "";
		if (this.checkIsTablet()) {
			deviceType = "Tablet";
		} else {
			deviceType = "Mobile";
		}

		// App IDの取得
		String appIdValue = "";
		// The debug_flag resource must be exactly "1" to select the test app id; any other value
		// selects the normal app id.
		if (mContext.getString(R.string.debug_flag).equals("1")) {
			appIdValue = mContext.getString(R.string.test_app_id);
		} else {
			appIdValue = mContext.getString(R.string.app_id);
		}

		// ユーザエージェント作成
		String ua = "; Android " + androidVersion
				+ "; VoltageWebviewAndroid/" + getVersionCode()
				+ "; DeviceName/" + Build.MODEL + "; DeviceType/" + deviceType
				+ "; TelService/" + getTelephonyService()
				+ "; OpensocialOwnerId/" + getAppSnsId() + "; AppId/"
				+ appIdValue + "; Locale/" + getLocale() + "; CountryCode/"
				+ getCountry() + ";";

		return ua;
	}

	/**
	 * Returns the versionCode as a string, or "0" when the package lookup throws
	 * NameNotFoundException.
	 */
	public String getVersionCode() {
		// VersionCodeの宣言
		int version_code = 0;

		// 端末情報の取得
		PackageManager packagemanager = this.mContext.getPackageManager();
		// PackageInfoの取得
		try {
			PackageInfo info = packagemanager.getPackageInfo(
					this.mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
			version_code = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return String.valueOf(version_code);
	}

	// ----------------------------------------------------------------------------------------------
	/**
	 * SIMオペレータ(MCC+MNC)を取得する
	 *
	 * @return SIMオペレータ
	 */
	public String getTelephonyService() {
		// テレフォニーサービスのオブジェクトの取得
		TelephonyManager telManager = (TelephonyManager) this.mContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		// シムオペレータ
		String simOperator = telManager.getSimOperator();

		// The value is whatever TelephonyManager.getSimOperator returns and is inserted unchanged
		// into the TelService part of getUA.
		return simOperator;
	}

	// ----------------------------------------------------------------------------------------------
	/**
	 * 端末キー
	 * IMSI + IMEI + シリアルナンバー + Android ID の情報を_で連結する。
	 *
	 * @return 端末キー
	 */
	public String getTerminalKey() {
		// 各情報取得
		TelephonyManager manager = (TelephonyManager) this.mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Reading the subscriber and device ids needs the phone-state permission; without it these
		// calls throw a SecurityException, which this method does not catch.
		String imsi = manager.getSubscriberId();
		String imei = manager.getDeviceId();
		String serialNo = android.os.Build.SERIAL;
		String androidId = Settings.Secure.getString(this.mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		// 各値の内容を確認し、nullの場合、空の文字列を代入する。
		if (imsi == null) {
			imsi = "";
		}
		if (imei == null) {
			imei = "";
		}
		if (serialNo == null) {
			serialNo = "";
		}
		if (androidId == null) {
			androidId = "";
		}

		// 端末キーを決める
		String StrKey = imsi;
		// Each part is appended after "_" once the key is non-empty, even when that part is empty:
		// imsi "", imei "A", serial "B", Android ID "C" gives "A_B_C", while imsi "X" with the
		// rest empty gives "X__".
		if (StrKey.equals("")) {
			StrKey = imei;
		} else {
			StrKey = StrKey + "_" + imei;
		}
		if (StrKey.equals("")) {
			StrKey = serialNo;
		} else {
			StrKey = StrKey + "_" + serialNo;
		}
		if (StrKey.equals("")) {
			StrKey = androidId;
		} else {
			StrKey = StrKey + "_" + androidId;
		}

		return StrKey;
	}

	/**
	 * Same parsing scheme as get_parameter but with "@" as the separator; the input's first
	 * character is dropped, so an empty input throws.
	 */
	public String get_link_value(String param_value, String key_name) {

		String return_ret_value = "";

		String check_key_name = "@";
		// Strips "@" from the key so a caller may pass either "@id" or "id".
		key_name = key_name.replace(check_key_name, "");
		int count = param_value.split(check_key_name).length - 1;

		String param_strings = param_value.substring(1);

		if (0 != count) {
			// パラメータの解析
			String[] param_split = param_strings.split(check_key_name);

			for (int i = 0; i < param_split.length; i++) {

				// Matches a piece only when it starts with the key: for "@page=3@id=7" and key
				// "@id", the pieces are "page=3" and "id=7", and the result is "7".
				if (0 == param_split[i].indexOf(key_name)) {
					String key_names = key_name + "=";
					return_ret_value = param_split[i].replace(key_names, "");
					break;
				}

			}
		} else {
			if (-1 != param_strings.indexOf(key_name)) {

				String key_names = key_name + "=";
				return_ret_value = param_strings.replace(key_names, "");
			}
		}

		return return_ret_value;

	}


	/**
	 * Returns true when the banner should be shown again, meaning nothing has been read since the
	 * latest reset at 4:00 or 16:00 local time; it also returns true when no read date is stored.
	 */
	public boolean checkPopupBannerRead() {

		boolean return_check_flag = true;

		// A stored value that is not a decimal number makes Long.parseLong throw
		// NumberFormatException here.
		String currentPopupReadDate = getPopupReadDate();

		if (!currentPopupReadDate.equals("")) {
			// 以前のポップアップの読んだ日付
			Long time = Long.parseLong(currentPopupReadDate);
			Date readData = new Date();
			readData.setTime(time);

			// 取得したデータからカレンダーの生成
			Calendar readDataCalendar = Calendar.getInstance();
			readDataCalendar.setTime(readData);


			// 現在の日時を取得
			Date nowData = new Date();

			// 現在の日時からカレンダーの生成
			Calendar nowDataCalendar = Calendar.getInstance();
			nowDataCalendar.setTime(nowData);

			// リセット日時に対する、カレンダー情報を取得する。
			Calendar resetCalendar1 = Calendar.getInstance();
			// Both reset times are built on today's date; only the hour differs, with minutes and
			// seconds set to zero.
			Calendar resetCalendar2 = Calendar.getInstance();

			// 4時のリセット時間と16時のリセット時間を取得する。
			resetCalendar1.set(nowDataCalendar.get(Calendar.YEAR) , nowDataCalendar.get(Calendar.MONTH), nowDataCalendar.get(Calendar.DATE) , POP_UP_BANNER_FIRST_RESET, 0, 0);
			resetCalendar2.set(nowDataCalendar.get(Calendar.YEAR) , nowDataCalendar.get(Calendar.MONTH), nowDataCalendar.get(Calendar.DATE) , POP_UP_BANNER_SECOND_RESET, 0, 0);

			Calendar dispNowDataCalendar =  Calendar.getInstance();

			// 直近のリセット日時を決める
			Calendar setResetCalendar = resetCalendar1;

			// 現在日時が4時から16時の間にある
			if (nowDataCalendar.after(resetCalendar1) && nowDataCalendar.before(resetCalendar2)) {
				// 当日4時のリセットを基準にする
				setResetCalendar = resetCalendar1;

			} else {

				// 16時のリセットを基準にし、4時より前なら前日の16時とする
				setResetCalendar = resetCalendar2;
				// Before 4:00 the latest reset is yesterday's 16:00. For example, at 02:00 a read
				// at 20:00 the previous evening is after that reset, so the banner is treated as
				// read. At 10:00 the reset is today's 4:00, and the same read counts as unread.
				if (nowDataCalendar.before(resetCalendar1)) {
					setResetCalendar.add(Calendar.DAY_OF_MONTH, -1);
				}

			}

			// 読んだ日付と現在の日付のチェック
			if (readDataCalendar.after(setResetCalendar)) {
				// A read strictly after the chosen reset means the banner was already seen in the
				// current window.
				return_check_flag = false;

			}

		}

		return return_check_flag;
	}

	/**
	 * Uses the smallest screen width in dp, so orientation does not change the result: 600 or more
	 * counts as a tablet, while 411 does not.
	 */
	public boolean checkIsTablet() {

		boolean return_check_flag = false;

		Resources res = mContext.getResources();
		if (600 <= res.getConfiguration().smallestScreenWidthDp) {
			return_check_flag = true;
		}

		return return_check_flag;
	}

	/**
	 * Empties the named preference file. Any exception is swallowed, so callers get no signal when
	 * clearing fails.
	 */
	public void clearPreferences(String preference_name) {

		try {

			SharedPreferences pref = mContext.getSharedPreferences(
					preference_name, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.clear();
			editor.commit();

		} catch (Exception e) {

		}

	}

	/**
	 * Locale.ENGLISH keeps digits and month names stable whatever language the device uses; a new
	 * formatter is made per call, so no instance is shared between threads.
	 */
	public SimpleDateFormat getDateFormat(String dateString) {
		SimpleDateFormat format = new SimpleDateFormat(dateString,
				Locale.ENGLISH);

		return format;
	}

	/**
	 * Returns the full locale string, such as "en_US", while getCountry returns only the country
	 * part, such as "US".
	 */
	public String getLocale() {
		Locale loc = mContext.getResources().getConfiguration().locale;
		String locale = loc.toString();

		return locale;
	}

	public String getCountry() {
		Locale loc = mContext.getResources().getConfiguration().locale;
		String country = loc.getCountry();

		return country;

	}

	public String getDeviceTimes() {
		// 現在時刻の取得
		Date date = new Date();

		// 取得したデータのフォーマット変更
		SimpleDateFormat sdf = this.getDateFormat("yyyy'-'MM'-'dd HH':'mm':'ss");
		// Formats the current local time with the pattern yyyy-MM-dd HH:mm:ss in the device's
		// default time zone.
		String startTime = sdf.format(date);

		// 取得したデータの値を返す
		return startTime;
	}

	/**
	 * <キーワードリストのチェック>
	 * キーワード群を元に、URLに対してキーワードマッチングを行う。
	 * 'NULL'のキーワードに達した時点でチェックを終える。
	 * 1つでもマッチング結果があれば、trueを返す。
	 *
	 * @param keyword_list キーワードのリスト
	 * @param url 対象のURL
	 * @return true:マッチした false:マッチしない
	 */
	public boolean checkKeyWordList(ArrayList<String> keyword_list, String url) {
		// A null list, an empty list, or a list whose first element is "NULL" (any case) all give
		// false.
		boolean ret = false;

		// キーワードがnullでない
		if (keyword_list != null) {
			for (String keyword : keyword_list) {
				// キーワードが'NULL'
				if (keyword.equalsIgnoreCase("NULL")) {
					break;
				}

				// Stops at the first match; keywords after a "NULL" marker are never tested. A
				// null element would throw on equalsIgnoreCase.
				ret = this.checkKeyword(keyword, url);
				if (ret) {
					// マッチングした場合、trueを返す
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * < キーワードのチェック>
	 * キーワード keyword に URL url がマッチするかを判定
	 * キーワードの正規表現に対して、url を参照し、マッチするかを検索する。
	 * 1つでもマッチング結果があれば、true を返す。
	 *
	 * @param keyword 対象のキーワード
	 * @param url 対象のURL
	 * @return true:マッチする false:マッチしない
	 */
	public boolean checkKeyword(String keyword, String url) {
		// The keyword is compiled as a regular expression on each call, and find succeeds on a
		// match anywhere in the URL; an invalid pattern throws PatternSyntaxException.
		Pattern p = Pattern.compile(keyword);
		Matcher m = p.matcher(url);
		return m.find();
	}

	public String getTimeStamp() {

		// 現在時刻の取得
		Date date = new Date();

		// 取得したデータのフォーマット変更
		SimpleDateFormat sdf = this.getDateFormat("yyyyMMddHHmmss");
		// The fixed-width 14-digit form sorts as text in the same order as time.
		String now = sdf.format(date);

		return now;
	}

	// 復旧処理
	// ステータス (デバイス情報：取得処理の起動状況を保持する)
	String mDataRecoveryStatus = "";
	// 確認ステータス (デバイス情報：データ復旧の確認状況を保持する)
	String mDataRecoveryConfirmStatus = "";
	// SNSID (デバイス情報：復旧に使用するSNSIDを保持する)
	String mDataRecoverySnsId = "";
	String mDataRecoveryConfirmResult = "";

	// Download Version処理
	// ダウンロードバージョン情報
	String mDownloadVersion = "";
	// Setting情報バージョン情報
	String mSettingVersion = "";
	// BGMバージョン情報(戦闘)
	String mBattleBgmVersion = "";
	// BGMバージョン情報(ショップ)
	String mShopBgmVersion = "";
	// BGMバージョン情報(ストップ)
	String mStopBgmVersion = "";
	// Push情報バージョン情報
	String mLocalPushMessageVersion = "";

	// App起動データ
	// アプリ起動データSNS情報
	String mSnsId = "";
	// アプリ起動データ起動時間情報
	String mAppStartTime = "";

	// 共通処理、リソース系の処理
	// Preference key (設定情報：ポップアップバナー)
	private static final String PREFERENCE_KEY_POPUP_ID = "PopupIds";
	// Preference key (設定情報：ポップアップバナーを読んだ最終日)
	private static final String PREFERENCE_KEY_POPUP_READ_DATE = "PopupReadDate";
	// Preference key (共通：デバイスの時間を保持する)
	private static final String PREFERENCE_KEY_DEVICE_TIME = "DiviceTime";
	// Preference Name (共通：端末の時間を保持する)
	private static final String PREFERENCE_NAME_DEVICE = "DiviceData";
	// Preference key (設定情報：BGMの音量)
	private static final String PREFERENCE_KEY_VOLUME = "Volume";

	// ログイン処理
	// Preference key (ログイン情報：CallbackUrlを保持する)
	public static final String PREFERENCE_KEY_CALLBACKURL = "CallbackUrl";
	// Preference key (ログイン情報：Cookieを保持する)
	public static final String PREFERENCE_KEY_COOKIE = "Cookie";

	// 復旧処理
	// Preference key (デバイス情報：取得処理の起動状況を保持する)
	private static final String PREFERENCE_KEY_RECOVERY_STATUS = "Status";
	// Preference key (デバイス情報：データ復旧の確認状況を保持する)
	private static final String PREFERENCE_KEY_RECOVERY_CONFIRM = "ConfirmStatus";
	// Preference key (デバイス情報：復旧に使用するSNSIDを保持する)
	private static final String PREFERENCE_KEY_RECOVERY_SNSID = "SnsId";

	// Download Version処理
	// Preference key (ダウンロードバージョン情報：ダウンロードバージョンを保持する)
	private static final String PREFERENCE_KEY_DOWNLOAD_VERSION = "DownloadVersion";
	// Preference key (ダウンロードバージョン情報：Setting情報を保持する)
	private static final String PREFERENCE_KEY_SETTING_VERSION = "SettingVersion";
	// Preference key (ダウンロードバージョン：BGM戦闘バージョンを保持する)
	private static final String PREFERENCE_KEY_BATTLE_VERSION = "BattleBgmVersion";
	// Preference key (ダウンロードバージョン：BGMショップバージョンを保持する)
	private static final String PREFERENCE_KEY_SHOP_VERSION = "ShopBgmVersion";
	// Preference key (ダウンロードバージョン：BGMストップバージョンを保持する)
	private static final String PREFERENCE_KEY_STOP_VERSION = "StopBgmVersion";
	// Preference key (ダウンロードバージョン：ローカルプッシュメッセージバージョンを保持する)
	private static final String PREFERENCE_KEY_LOCAL_PUSH_MESSAGE_VERSION = "LocalPushMessageVersion";

	// Applunch Data
	// Preference key (アプリ起動データ関連：SNSIDを保持する)
	private static final String PREFERENCE_KEY_APP_SNS_ID = "SnsId";
	// Preference Key (アプリ起動データ関連：起動時間を保持する)
	private static final String PREFERENCE_KEY_APP_START_TIME = "AppStartTime";

	// その他
	// ポップアップリセット時間１
	private static final int POP_UP_BANNER_FIRST_RESET = 4;
	// ポップアップリセット時間２
	private static final int POP_UP_BANNER_SECOND_RESET = 16;
}
