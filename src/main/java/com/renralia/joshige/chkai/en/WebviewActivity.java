/*
 * Hosts the app's web content in one WebView and links it to native features: in-app charging,
 * local notifications, BGM volume, a native menu bar with a popup menu, cookies kept in
 * preferences, and background HTTP calls to the platform server. onCreate picks test or production
 * URLs from resources, wires the views and loads either a deep-linked own-site URL or the start
 * URL. After that, CustomWebViewClient does most of the work: on each page start and each link it
 * may resume or launch the charge flow, schedule local pushes, register IDs or run native link
 * actions. Background requests run in the inner AsyncTask classes and share the asyncTask flag,
 * which the request methods clear when they finish. Static flags such as transfer,
 * incompleteSettlementing, chargeErrorMessage and chargeErrorReponseCode can also be set from
 * outside this activity and outlive any one instance of it.
 */
package com.renralia.joshige.chkai.en;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.renralia.joshige.chkai.en.adv.AdvHelper;
import com.renralia.joshige.chkai.en.adv.VLinkHelper;
import com.renralia.joshige.chkai.en.bgm.Bgm;
import com.renralia.joshige.chkai.en.bgm.BgmHelper;
import com.renralia.joshige.chkai.en.notification.AlertSender;
import com.renralia.joshige.chkai.en.notification.LocalNotificationSetting;
import com.renralia.joshige.chkai.en.task.FCMTokenRegisterTask;
import com.renralia.joshige.chkai.en.util.JsgChargeHelper;
import com.renralia.joshige.chkai.en.util.JsgCommonHelper;
import com.renralia.joshige.chkai.en.util.JsgLogHelper;
import com.renralia.joshige.chkai.en.util.MailHelper;
import com.renralia.joshige.chkai.en.util.UriWrapper;
import com.renralia.joshige.chkai.en.webapi.WebServiceContorollerFactory;
import com.renralia.joshige.chkai.en.webapi.WebServiceController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * JavaScript is switched on for the WebView in onCreate, and this annotation silences the lint
 * warning about that call.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebviewActivity extends BaseActivity { 

	/**
	 * Key names for the message, delay, date and type of a notification; being public constants,
	 * they can be referenced from outside this activity.
	 */
	public final static String PARAM_NAME_NOTIFICATION_MESSAGE = "message";
	public final static String PARAM_NAME_NOTIFICATION_DELAY =  "delay";
	public final static String PARAM_NAME_NOTIFICATION_DATE =   "date";
	public final static String PARAM_NAME_NOTIFICATION_TYPE =   "type";
	
	/**
	 * Status codes for the popup banner reply; sendGetRequestPopupBanner stores banner IDs only
	 * when the parsed status equals POPUP_BANNER_STATUS_OK.
	 */
	private static final String POPUP_BANNER_STATUS_PARAM_ERROR = "1";
	private static final String POPUP_BANNER_STATUS_JSG_ERROR = "2";
	private static final String POPUP_BANNER_STATUS_OK = "0";
	
	// バナー表示判断用フラグ

	public static boolean startNotify = true;
	/**
	 * onResume reads popupBannerActive once and then resets it to false, so a set flag suppresses
	 * the banner request for just one resume; doInBackground also resets popupRestart after
	 * skipping a banner request because of it.
	 */
	public static boolean popupBannerActive = false;
	public static boolean popupRestart = false;
	/**
	 * Set to true when onPageStarted finds a stored charge request URL on the top or my page,
	 * which puts startJsgChargeFlow into recovery mode; cleared in step 4 of that flow once no
	 * request URL is left, or at once when handlingJsgUrl returns an unhandled result.
	 */
	public static boolean incompleteSettlementing = false;
	/**
	 * retryProcess is set to true each time a new charge URL starts the flow; retryMessage decides
	 * whether reStartComfirmDialog asks the user first or resumes the charge flow straight away.
	 */
	public static boolean retryProcess = true;
	public static boolean retryMessage = true;
	/**
	 * When true, onCreate starts at the data transfer request URL instead of the stored start URL,
	 * the my page and top buttons stay disabled, and backing out of the first page tears down the
	 * WebView and opens NonmemberActivity.
	 */
	public static boolean transfer = false;
	/**
	 * Read in onPageFinished on the finish purchase page: 0 and 1 show nothing, 7 points the error
	 * dialog at the billing help page, and any other value points it at the contact page; it is
	 * reset to 0 after the dialog is shown.
	 */
	public static int chargeErrorReponseCode = 0;
	/**
	 * A non-empty message is shown as a centered long toast on the next onResume and then cleared;
	 * while it is set, step 4 of startJsgChargeFlow skips posting the result to the callback URL
	 * and only restores the UI.
	 */
	public static String chargeErrorMessage = "";
	/**
	 * call_kind values for server requests; CheckSessionAsyncTask sends CALL_KIND_TRANSFER.
	 */
	public final static String CALL_KIND_APP_START = "0";
	public final static String CALL_KIND_TRANSFER = "1";
	
	/**
	 * Upper bound on terminal key registration attempts in one app-start task: the loop stops
	 * after the fifth call even if every attempt fails.
	 */
	private static final int RETRY_COUNT = 5;
	/**
	 * Counted against googleConnectionCount: each time the charge library returns response code 0
	 * with empty signature data the count grows by one, and ChargeActivity is restarted only while
	 * the count is at most 5, so the sixth such result ends the retries silently.
	 */
	private static final int SIGNATURE_RETRY_COUNT = 5;  // サインデータ未取得時に課金処理をリトライする回数。


	// JoshigeChargeHelper クラス
	private JsgChargeHelper mJoshigeChargeIf = null;

	// JoshigeLog クラス
	private JsgLogHelper mJoshigeLogIf = null;
	
	//JoshigeCommon クラス
	private JsgCommonHelper	mJoshigeCommonIf = null;

	//ローカルプッシュクラス
	private AlertSender mLocalPushSendIf = null;

	/**
	 * Decides which link URLs are mail links and opens them; shouldOverrideUrlLoading consumes any
	 * URL it recognises.
	 */
	private MailHelper mMailHelper;
   	
	// ローカルプッシュメッセージ用文字列
	private ArrayList<String> heroinNameList;
	/**
	 * Message tables read from the local push message file, each indexed by message number (used
	 * as the character id); all are null when neither the downloaded file nor the asset could be
	 * read, and missing numbers hold empty strings.
	 */
	private ArrayList<String> originalRecoveryList;
	private ArrayList<String> fes1stRecoveryList;
	private ArrayList<String> fes2ndRecoveryList;
	private ArrayList<String> nomalEndList;
	private ArrayList<String> happyEndList;
	private ArrayList<String> superHappyEndList;
	private ArrayList<String> birthdayList;
	
	/**
	 * Placeholder token replaced with the heroine's name in every local push message before it is
	 * scheduled.
	 */
	private static final String LOCAL_PUSH_HEROIN_NAME = "[HEROIN_NAME]";
	/**
	 * Days added to the birthday time to get the earliest moment a birthday push is registered, so
	 * the push is only scheduled during the seven days before the birthday.
	 */
	private static final int BIRTHDAY_LEG_DATE = -7;
	/**
	 * Values of the story branch type parameter; only these three pick a message list, and any
	 * other non-zero value leaves the message empty so nothing is scheduled.
	 */
	private static final int STORY_BRANCH_TYPE_NOMAL = 3;
	private static final int STORY_BRANCH_TYPE_HAPPY = 4;
	private static final int STORY_BRANCH_TYPE_SUPER_HAPPY = 5;
	/**
	 * Hour of day (24-hour clock) at which the birthday push fires.
	 */
	private static final int BIRTHDAY_PUSH_TIME = 10;
	/**
	 * Delay for the story clear push in milliseconds: 3,600,000 ms is one hour.
	 */
	private static final int STORY_END_PUSH_TIME = 3600000;
	
	/**
	 * Item IDs of the options menu built in onCreateOptionsMenu and handled in
	 * onOptionsItemSelected.
	 */
	private static final int MENU_SELECT_RELOAD = 0;
	private static final int MENU_SELECT_EXIT = 1;
	
	/**
	 * JSON key read from the ad ID registration reply; the value "1" means registration succeeded.
	 */
	private static final String AD_ID_REGIST_PARAM_RESULT = "result";
	
	/**
	 * Modes of JoshigeAsyncTask: app-start requests on resume, or ad ID registration from
	 * onPageStarted.
	 */
	private static final int ASYNC_MODE_APP_START = 0;
	private static final int ASYNC_MODE_AD_ID = 1;

	//リクエストURLの設定
	private String top_url;
	/**
	 * Set in onCreate from the debug flag; top_url is also rebuilt by the top button and after a
	 * successful data transfer, and isOwnSiteUrl compares links against all three base URLs.
	 */
	private String jsgpf_url;
	private String site_url;
	private String contact_url;
	private String app_id;
	/**
	 * Name of the local push message file, looked up first in the app data directory and then in
	 * the assets.
	 */
	private String local_push_message_file_name = "";

	/**
	 * ErrorFlag marks a network failure and keeps the WebView hidden behind the error text until
	 * the network error dialog's OK clears it; NotFoundErrorFlag marks recovery from
	 * ERROR_UNKNOWN, blocks the back key and is cleared when the next page finishes;
	 * textviewErrFlag keeps the error text visible through the next page start and is cleared in
	 * onPageFinished.
	 */
	private Boolean ErrorFlag = false;
	private Boolean NotFoundErrorFlag = false;
	private Boolean textviewErrFlag = false;

	/**
	 * Become true on the first non-transfer page start; menupopClose re-enables the my page and
	 * top buttons only once these are true.
	 */
	private boolean mypageButton_status = false;
	private boolean topButton_status = false;

	//変数の設定
	private WebView	webView		= null;
	/**
	 * App data directory with a trailing separator, so messageLineRead can join a file name onto
	 * it.
	 */
	private String downloadDireactory	= "";
	
	/**
	 * True while a background request is pending; most start paths check it before launching
	 * another task, and each request method (except the app-start request) resets it in its
	 * finally block, as do the early exits of the app-start task.
	 */
	private boolean asyncTask = false;// 非同期処理中のチェックフラグ
	/**
	 * Counts ChargeActivity restarts caused by missing signature data; reset to 0 whenever a new
	 * charge URL or a stored request URL starts the flow.
	 */
	private int     googleConnectionCount =  0;

	//Viewオブジェクト
   	private ProgressBar progressBar;
   	private TextView textviewErr;
   	private ImageView menuBarImage;
   	private LinearLayout menuBarImageLayout;
   	private LinearLayout menuBarLayout;
   	private LinearLayout reloadButtonLayout;
   	private LinearLayout localPushButtonLayout;
	private Button reloadButton;
	private Button backButton;
	private Button menuButton;
	private Button mypageButton;
	private Button topButton;
	private Button closeButton;
    private Button appSettingButton;
    private Button rulesButton;
    private Button privacypolicyButton;
    private Button commercialtransactionButton;
    private Button deviceavailableButton;
    private Button contactButton;
    private Button recommendButton;
    private Button transferButton;
    private Button historyCoinButton;
    private Button playMovieButton;
    private Button backSupportButton;
    private SeekBar bgmSeekbar;
    private TextView textBgm;
    private TextView textPushSetting;
    /**
     * menupopbackView is also an input blocker: while it is visible the WebView's touch listener
     * consumes touches, the back key is ignored and the options menu hides its items; the charge
     * flow shows it while posting results.
     */
    private View menupopbackView;
    private RelativeLayout menupopupLayout;
    private RelativeLayout appSettingLayout;

    private Button localPushOnButton;
    private Button localPushOffButton;

	
   	/**
   	 * Order matters here: URLs and app_id are resolved first because the helpers are built with
   	 * them; setContentView must come before any findViewById; the WebViewClient is set before the
   	 * first loadUrl so that the very first page already passes through CustomWebViewClient.
   	 */
   	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
   		super.onCreate(savedInstanceState);
   		VLinkHelper.accessVLinkAPI();
   		App.getBgmPlayer().setBgm(Bgm.BASE);
   		// site_urlのセット
   		site_url = getString(R.string.debug_flag).equals("1")? getString(R.string.site_test_url) : getString(R.string.site_url);
   		// jsgpf_urlのセット
   		jsgpf_url = getString(R.string.debug_flag).equals("1")? getString(R.string.joshige_test_url) : getString(R.string.joshige_url);
   		// app_idのセット
   		app_id = getString(R.string.debug_flag).equals("1")? getString(R.string.test_app_id) : getString(R.string.app_id);
   		
	   // JoshigeCommonインスタンスを生成
	    this.mJoshigeCommonIf = new JsgCommonHelper(this);
	    //ローカルプッシュメッセージファイル名の設定
	    local_push_message_file_name = getString(R.string.local_push_message_file);
	    
	    // Files kept in the app's private data directory; the separator is appended so file names
	    // can be joined directly.
	    downloadDireactory = getApplicationInfo().dataDir + File.separator; 
	    
	    // JoshigeChargeインスタンスを生成
	    this.mJoshigeChargeIf = new JsgChargeHelper(this,app_id,getString(R.string.advertisement_flag),getString(R.string.advertisement_type));

	    // JoshigeLogインスタンスを生成
	    this.mJoshigeLogIf = new JsgLogHelper(this,jsgpf_url,app_id,getString(R.string.advertisement_flag),getString(R.string.advertisement_type));
	    
	    this.mMailHelper = new MailHelper(this);

        // local Push インスタンスを生成
	    this.mLocalPushSendIf = new AlertSender(this);
	    
        // Transfer mode starts from the transfer request URL built from jsgpf_url plus the
        // resource path plus app_id, and skips the start URL checks below.
        if (transfer) {
        	// ユーザーデータ機能のWebView起動URL(ユーザデータ引き継ぎのフロー)
    		top_url = jsgpf_url + getString(R.string.jsg_transfer_start_request_url) + app_id;
        } else {
        	top_url = mJoshigeCommonIf.getStartUrl();
        	// An empty start URL shows a non-cancelable dialog whose only button finishes the
        	// activity; showing it does not return, so the rest of onCreate still runs.
        	if (top_url.equals("") && ! transfer) {
	    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	    		alertDialogBuilder.setMessage("Unknown URL.");
	    		alertDialogBuilder.setPositiveButton("App Exit", new DialogInterface.OnClickListener() {
        			@Override
					public void onClick(DialogInterface dialog, int which) {
	    				finish();
	    			}
	    		});
	    		alertDialogBuilder.setCancelable(false);
	    		AlertDialog alertDialog = alertDialogBuilder.create();
	        	alertDialog.show();
	    	}
    		// The app id query is appended to every start URL: a start URL S with resource
    		// parameter name P becomes S + "?" + P + app_id.
    		top_url = top_url + "?" + getString(R.string.jsg_access_param_app_id) + app_id;
        	// If the start URL contains the test platform URL, the user must confirm the sandbox
        	// connection: OK just closes the dialog and keeps going, App Exit finishes the
        	// activity.
        	if (UriWrapper.containsPath(top_url, getString(R.string.joshige_test_url)) && ! transfer) {
        		// テスト用確認ダイアログ
        		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        		alertDialogBuilder.setMessage("Connect to sandbox?");
        		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        			@Override
					public void onClick(DialogInterface dialog, int which) {
        				
        			}
        		});
        		alertDialogBuilder.setNegativeButton("App Exit", new DialogInterface.OnClickListener() {
        			@Override
					public void onClick(DialogInterface dialog, int which) {
        				finish();
        			}
        		});
        		alertDialogBuilder.setCancelable(false);
        		AlertDialog alertDialog = alertDialogBuilder.create();
        		alertDialog.show();
            }
        }
	    
		// The layout must be set before findViews and the findViewById calls below, or they would
		// return null.
		setContentView(R.layout.activity_webview);

		// Viewオブジェクト生成
		findViews();

		// Every page start, link, finish and error from here on goes through CustomWebViewClient.
		this.webView.setWebViewClient(new CustomWebViewClient());
		
		// localstorage用設定
		String databasePath = this.getApplicationContext()
				.getDir("localstorage", Context.MODE_PRIVATE).getPath();
		// DOM storage is enabled with its database in the private "localstorage" directory, so
		// pages can keep local storage between launches.
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabasePath(databasePath);
		this.webView.setVisibility(View.VISIBLE);

		// Returning true consumes the touch, so the page cannot be touched while the overlay or
		// the popup menu is visible.
		this.webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return menupopbackView.getVisibility()==View.VISIBLE || menupopupLayout.getVisibility()==View.VISIBLE;
			}
		});
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		this.progressBar.setVisibility(View.GONE);
		textviewErr =(TextView)findViewById(R.id.textViewError);
		this.textviewErr.setVisibility(View.GONE);
		
		menuBarImageLayout =(LinearLayout)findViewById(R.id.menuBarImageLayout);
		menuBarImage = (ImageView)findViewById(R.id.menuBar);
		menuBarLayout = (LinearLayout)findViewById(R.id.menuBarLayout);
		backButton = (Button)findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BackButton_OnClick();
			}
		});
		reloadButtonLayout = (LinearLayout)findViewById(R.id.reloadButtonLayout);
		reloadButton = (Button)findViewById(R.id.reloadButton);
		reloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ReloadButton_OnClick();
			}
		});
		mypageButton = (Button)findViewById(R.id.mypageButton);
		mypageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MypageButton_OnClick();
			}
		});
		topButton = (Button)findViewById(R.id.topButton);
		// Disabled until the first non-transfer page start enables it in onPageStarted.
		topButton.setEnabled(false);
		topButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				topButton_OnClick();
			}
		});
		menuButton = (Button)findViewById(R.id.menuButton);
		menuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MenuButton_OnClick();
			}
		});
		menupopbackView = findViewById(R.id.menupopbackView);
		menupopbackView.setVisibility(View.GONE);

    	//タブレットの場合のリサイズ：メニューバー
        if (mJoshigeCommonIf.checkIsTablet()) {
    		// On tablets, the menu bar and its buttons are scaled to the screen width before the
    		// popup layout is looked up.
    		resizeTabletMenuBar();
    	}

		menupopupLayout = (RelativeLayout)findViewById(R.id.menupopupLayout);
		menupopupLayout.setVisibility(View.GONE);

		closeButton = (Button)findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CloseButton_OnClick();
			}
		});
		appSettingButton = (Button)findViewById(R.id.appSettingButton);
		appSettingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppSettingButton_OnClick();
			}
		});
		rulesButton = (Button) findViewById(R.id.rulesButton);
		rulesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RulesButton_OnClick();
			}
		});
		privacypolicyButton = (Button) findViewById(R.id.privacypolicyButton);
		privacypolicyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PrivacyPolicyButton_OnClick();
			}
		});
		commercialtransactionButton = (Button) findViewById(R.id.commercialtransactionButton);
		commercialtransactionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CommercialTransactionButton_OnClick();
			}
		});
		deviceavailableButton = (Button) findViewById(R.id.deviceavailableButton);
		deviceavailableButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DeviceAvailableButton_OnClick();
			}
		});
		contactButton = (Button) findViewById(R.id.contactButton);
		contactButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ContactButton_OnClick();
			}
		});

        transferButton = (Button)findViewById(R.id.transferButton);
		transferButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TransferButton_OnClick();
			}
		});

		playMovieButton = (Button) findViewById(R.id.playMovieButton);
		playMovieButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayMovieButton_OnClick();
			}
		});
		historyCoinButton = (Button)findViewById(R.id.showHistoryCoinButton);
		historyCoinButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowHistoryCoinButton_OnClick();
			}
		});

		recommendButton = (Button)findViewById(R.id.recommendButton);
		recommendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RecommendButton_OnClick();
			}
		});


		//アプリ設定画面
		appSettingLayout = (RelativeLayout)findViewById(R.id.appSettingLayout);
		appSettingLayout.setVisibility(View.GONE);
		textBgm = (TextView) findViewById(R.id.textBgm);
		textPushSetting = (TextView) findViewById(R.id.textPushSetting);
		backSupportButton = (Button)findViewById(R.id.backSupportButton);
		backSupportButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BackSupportButton_OnClick();
			}
		});
		localPushButtonLayout = (LinearLayout)findViewById(R.id.localPushButtonLayout);
		localPushOnButton = (Button)findViewById(R.id.localPushOnButton);
		localPushOnButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LocalPushOnButton_OnClick();
			}
		});
		localPushOffButton = (Button)findViewById(R.id.localPushOffButton);
		localPushOffButton.setVisibility(View.GONE);
		localPushOffButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LocalPushOffButton_OnClick();
			}
		});
		
		// The visible button reflects the stored setting: pressing the on button sets the app
		// setting to false and shows the off button, and the off button does the reverse, so a
		// stored false must show the off button at startup.
		if (!(LocalNotificationSetting.getInstance().isAppSetting())) {
			LocalPushOnButton_OnClick();
		}

		//BGMの音量調整
		bgmSeekbar = (SeekBar)findViewById(R.id.bgmVolumeBar);
		// Progress runs 0 to 100; the stored value is both shown on the bar and turned into a
		// player volume by getVolume.
		bgmSeekbar.setMax(100);
		volumeRefresh(mJoshigeCommonIf.getProgress());

		// Moving the bar changes the BGM volume at once, but the value is saved only when the drag
		// ends, in onStopTrackingTouch.
		bgmSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bgmSeekbar, int progress, boolean fromUser) {
				//音量を変更してBGMも変更する
				setBgmVolume(progress);
				volumeRefresh(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar bgmSeekbar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bgmSeekbar) {
				//シークバーの値を保持
				mJoshigeCommonIf.saveProgress(bgmSeekbar.getProgress());
			}
		});
		
		//各種設定
		setBackButtonEnabled();
		// Reload stays disabled until the first page finishes loading.
		reloadButton.setEnabled(false);
		// localPushのメッセージを読み込み
		localPushMessageFileRead(local_push_message_file_name);

		// 音量
		setBgmVolume(mJoshigeCommonIf.getProgress());
		
		// UserAgent設定
		String userVoltageAgentString = this.mJoshigeCommonIf.getUA();
		// The helper's string is appended to the WebView's default user agent, so the server sees
		// both.
		String userAgentString = webView.getSettings().getUserAgentString();
		webView.getSettings().setUserAgentString(userAgentString + userVoltageAgentString);
		
		webView.getSettings().setJavaScriptEnabled(true);
		// The cache is cleared with disk files on every creation, so each launch fetches pages
		// fresh.
		webView.clearCache(true);
		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollBarEnabled(false);
		
		// SC-04Eの時のみ、レイヤータイプの変更
		if (("SC-04E").equals(android.os.Build.MODEL)) {
			// A software layer is forced only on two specific device models, picked by
			// Build.MODEL.
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
    	// L-05Eの時のみ、レイヤータイプの変更
		else if (("L-05E").equals(android.os.Build.MODEL)) {
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        } 
		
		// リンクによるアプリ起動時はパラメータのURLを読み込む
		String getParamKey = "";
		// When the app is opened from a link (ACTION_VIEW), the query part of the link, from '?'
		// on, is searched for the SNS access key, and that parameter's value is the URL to open.
		Intent intent = getIntent();
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			// アプリ起動時のリンクのパラメータを取得
			String getParam = intent.getData().toString();
			int index = getParam.indexOf("?");
			if (index != -1) {
				String urlParam = getParam.substring(index);
				getParamKey = mJoshigeCommonIf.get_parameter(urlParam, getString(R.string.sns_web_access_key));
			}
			// The linked URL is loaded only if it is non-empty and on one of the app's own sites;
			// anything else falls back to top_url. Stored cookies are restored before either load.
			if (!getParamKey.equals("") && isOwnSiteUrl(getParamKey)) {
				loadCookie(getParamKey);
				webView.loadUrl(getParamKey);
			} else {
				loadCookie(top_url);
				webView.loadUrl(top_url);
			}
			
			
		} else {
			loadCookie(top_url);
			webView.loadUrl(top_url);
		}
		
	    // Install registration runs only when advertisement_flag is "0"; the same flag also gates
	    // the app-start and per-page event registrations.
	    if (getString(R.string.advertisement_flag).equals("0")) {
	    	new AdvHelper().registerInstall();
	    }
    }

    @Override
	public void onRestart() {
        super.onRestart();
	}

    /**
     * Each resume consumes popupBannerActive, starts the app-start task unless one is already
     * running, clears this app's notifications, shows any pending charge error, and reapplies the
     * saved BGM volume.
     */
    @Override
	public void onResume() {
        super.onResume();
        
		boolean popupBannerActiveFlag = false;
        if (popupBannerActive) {
        	popupBannerActiveFlag = true;
        }
        // バナー表示判断用フラグを初期化
        popupBannerActive = false;
        // A false startNotify skips the app-start task for exactly one resume and is then set back
        // to true.
        if (startNotify) {
            //非同期処理を実行
            if(! asyncTask){
              	// Set before execute so that page starts during the task do not start another
              	// request.
              	asyncTask = true;
            	new JoshigeAsyncTask(ASYNC_MODE_APP_START, popupBannerActiveFlag).execute("");
            	
            	if (this.getString(R.string.advertisement_flag).equals("0")) {
    		    	new AdvHelper().registerAppStart();
            	}
            }
        } else {
        	startNotify = true;
        }
        
        // 通知のみを全消去
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes every notification this app is showing, not only the local pushes.
		notificationManager.cancelAll();

		// The charge error is shown once, then cleared so later resumes do not show it again.
		if (! chargeErrorMessage.equals("")) {
			// 課金エラーメッセージの表示
			Toast toast = Toast.makeText(getApplicationContext(), chargeErrorMessage, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			chargeErrorMessage = "";
		}
		setBgmVolume(mJoshigeCommonIf.getProgress());
    }
    
    @Override
	public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Scheduled local pushes are cancelled when the setting is invalid, and the setting is saved
     * on every pause, whatever its state.
     */
    @Override
	public void onPause() {
        super.onPause();

		if (! LocalNotificationSetting.getInstance().isValid()) {
            mLocalPushSendIf.localPushCancelAll();
        }
		// 通知設定の保存 
		LocalNotificationSetting.getInstance().saveAppSetting();
    }

    @Override
	public void onStart() {
        super.onStart();
    }
        
    @Override
    public void onStop()
    {
        super.onStop();
        
    }
    
    // =========================================================
    // OnClickListener
    // =========================================================

    private void BackButton_OnClick() {
    	// Goes back in the WebView history when possible; at the first page, only transfer mode
    	// acts: it clears every cookie, destroys the WebView and returns to NonmemberActivity.
    	// Outside transfer mode, a back at the first page does nothing.
    	if(this.webView.canGoBack()){
    		this.webView.goBack();
    	} else {
    		if (transfer) {
    			CookieManager cookieManager = CookieManager.getInstance();
    			cookieManager.removeAllCookie();
    			if(webView!=null){
    				webView.clearCache(true);
    				webView.clearHistory();
    				webView.stopLoading();
    				// Clients are detached before destroy so no callback reaches this activity
    				// while the WebView is torn down; webView is then set to null.
    				webView.setWebChromeClient(null);
    				webView.setWebViewClient(null);
    				webView.destroy();
    				webView = null;
    			}
				
    			
				Intent intent = new Intent(this, NonmemberActivity.class);
				startActivity(intent);
				finish();
			}
    	}
    }
    private void ReloadButton_OnClick(){
		this.webView.reload();
    }
    private void MypageButton_OnClick(){
		// Ignored in transfer mode; otherwise loads site_url plus the my page path and shows the
		// loading state until the page finishes.
		if (! transfer) {
    		this.webView.loadUrl(
    				this.site_url + getString(R.string.mypage_url));
    		setLoading();
		}
    }
    private void topButton_OnClick(){
		if (! transfer) {
			// top_url is rebuilt from the current start URL on every tap, so a start URL changed
			// since launch is honored.
			top_url = mJoshigeCommonIf.getStartUrl() + "?" + getString(R.string.jsg_access_param_app_id) + app_id;
    		this.webView.loadUrl(top_url);
    		setLoading();
		}
    }

    /**
     * Toggles the popup: if the menu or settings panel is open it closes both; otherwise it shows
     * the overlay and menu and disables the menu bar buttons, which menupopClose enables again.
     */
    private void MenuButton_OnClick(){
		if(menupopupLayout.getVisibility()==View.VISIBLE || appSettingLayout.getVisibility()==View.VISIBLE){
    		menupopClose();
		}else{
    		//タブレットの場合のリサイズ：メニューポップ画面
    		if (mJoshigeCommonIf.checkIsTablet()) {
    			resizeTabletPopupMenu();
    		}

			menupopbackView.setVisibility(View.VISIBLE);
			menupopupLayout.setVisibility(View.VISIBLE);
			if (this.transfer) {
	    		// In transfer mode the coin history and transfer entries are disabled and the
	    		// transfer text is grayed (RGB 137,137,137); otherwise they are enabled and the
	    		// text is pink (RGB 255,20,147).
	    		this.historyCoinButton.setEnabled(false);
	    		this.transferButton.setEnabled(false);
	    		this.transferButton.setTextColor(Color.rgb(137,137,137));
			} else {
	    		this.historyCoinButton.setEnabled(true);
	    		this.transferButton.setEnabled(true);
	    		this.transferButton.setTextColor(Color.rgb(255,20,147));
			}
			backButton.setEnabled(false);
			reloadButton.setEnabled(false);
			mypageButton.setEnabled(false);
			topButton.setEnabled(false);
		}
	}

	//タブレットの場合のリサイズ：メニューポップ画面
	private void resizeTabletPopupMenu() {
		// Design values are for a popup 320 units wide; every size and margin is multiplied by the
		// scale factor stored in menupopupPadding. Negative Y values are negative top margins that
		// pull a view up over the one before it.
		float menupopupDefaltWidth = 300;
		float menupopupDefaltHeight = 400;
		float menuPopupDefalt = 320;

		float menupopupLayoutWidth =0;
		float menupopupLayoutHeight =0;
		float menupopupPadding =0;


		//メニューボタンのサイズ
		float transferButtonSize = 95;
		float appsettingButtonSize = 90;
		float contactButtonSize = 80;
		float rulesButtonSize = 90;
		float privacyButtonSize = 92;
		float commercialButtonSize = 90;
		float deviceButtonSize = 90;
		float playmovieButtonSize = 85;
		float recommendButtonSize = 85;
		float closeButtonSize = 50;
		float closetextSize = 50;
		//BGMなど
		float textFontSize =15;
		float bgmbarWidth = 100;
		float bgmbarHeight = 50;
		float localPushLayoutSize = 80;
		float backsupportSize = 50;
		float coinhistoryButtonSize = 90;
		//各ボタンの位置
		float transferButtonX = 15;
		float appsettingButtonX = 105;
		float contactButtonX = 20;
		float rulesButtonX = 105;
		float privacyButtonX = 190;
		float commercialButtonX = 15;
		float deviceButtonX =105;
		float playmovieButtonX = 195;
		float recommendButtonX = 195;
		float closeButtonX = 260;
		float bgmTextX = 20;
		float bgmBarX = 130;
		float localPushTextX = 20;
		float localPushLayoutX = 145;
		float backsupportX = 260;
		float coinhistoryButtonX = 190;
		//位置
		float transferButtonY = 45;
		float appsettingButtonY = -93;
		float contactButtonY = 40;
		float rulesButtonY = -90;
		float privacyButtonY = -91;
		float commercialButtonY = -15;
		float deviceButtonY = -90;
		float playmovieButtonY = -85;
		float recommendButtonY = -5;
		float closeButtonY = -110;
		float bgmTextY = 70;
		float bgmBarY = -35;
		float backsupportY = 27;
		float coinhistoryButtonY = -90;

		//テキストの位置
		float textY = 50;

		//画面のサイズを取得
		WindowManager windowmanager = getWindowManager();
		Display display = windowmanager.getDefaultDisplay();
		float displayWidth = display.getWidth();

		//メニューポップ画面のレイアウト位置、サイズ
		//画面の2/3
		float menupopupLayoutWidthDefalt  = displayWidth /3 *2;

		// Scale factor = (two thirds of the screen width) / 320. For a 1200 px wide screen: 800 /
		// 320 = 2.5, giving a 750 × 1000 px popup.
		menupopupPadding = (menupopupLayoutWidthDefalt/menuPopupDefalt);

		menupopupLayoutWidth =menupopupPadding *menupopupDefaltWidth;
		menupopupLayoutHeight =menupopupPadding *menupopupDefaltHeight;

		     	// メニューポップアップ画面の幅を設定する
    	RelativeLayout.LayoutParams menuPopupLp = new RelativeLayout.LayoutParams( 
    			(int)menupopupLayoutWidth,(int)menupopupLayoutHeight);

    	menuPopupLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	menuPopupLp.addRule(RelativeLayout.CENTER_VERTICAL);


		// The menu and the settings panel share the same size and centering, so switching between
		// them does not move the popup.
		menupopupLayout.setLayoutParams(menuPopupLp);
		appSettingLayout.setLayoutParams(menuPopupLp);

		//タブレット時のリサイズ
		transferButtonSize = transferButtonSize * menupopupPadding;
		transferButtonX = transferButtonX *menupopupPadding;
		transferButtonY = transferButtonY *menupopupPadding;

		appsettingButtonSize = appsettingButtonSize * menupopupPadding;
		appsettingButtonX = appsettingButtonX *menupopupPadding;
		appsettingButtonY = appsettingButtonY *menupopupPadding;

		contactButtonSize = contactButtonSize * menupopupPadding;
		contactButtonX = contactButtonX *menupopupPadding;
		contactButtonY = contactButtonY *menupopupPadding;

		rulesButtonSize = rulesButtonSize * menupopupPadding;
		rulesButtonX = rulesButtonX *menupopupPadding;
		rulesButtonY = rulesButtonY *menupopupPadding;

		privacyButtonSize = privacyButtonSize * menupopupPadding;
		privacyButtonX = privacyButtonX *menupopupPadding;
		privacyButtonY = privacyButtonY *menupopupPadding;

		commercialButtonSize = commercialButtonSize * menupopupPadding;
		commercialButtonX = commercialButtonX *menupopupPadding;
		commercialButtonY = commercialButtonY *menupopupPadding;

		deviceButtonSize = deviceButtonSize * menupopupPadding;
		deviceButtonX = deviceButtonX *menupopupPadding;
		deviceButtonY = deviceButtonY *menupopupPadding;

		playmovieButtonSize = playmovieButtonSize * menupopupPadding;
		playmovieButtonX = playmovieButtonX *menupopupPadding;
		playmovieButtonY = playmovieButtonY *menupopupPadding;

		recommendButtonSize = recommendButtonSize * menupopupPadding;
		recommendButtonX = recommendButtonX *menupopupPadding;
		recommendButtonY = recommendButtonY *menupopupPadding;


		closetextSize = closetextSize * menupopupPadding;

		closeButtonSize = closeButtonSize * menupopupPadding;
		closeButtonX = closeButtonX *menupopupPadding;
		closeButtonY = closeButtonY *menupopupPadding;

		textFontSize = textFontSize * menupopupPadding;
		bgmTextX = bgmTextX * menupopupPadding;
		bgmTextY = bgmTextY * menupopupPadding;

		bgmbarWidth = bgmbarWidth * menupopupPadding;
		bgmBarX = bgmBarX * menupopupPadding;

		localPushTextX = localPushTextX * menupopupPadding;
		localPushLayoutSize = localPushLayoutSize * menupopupPadding;
		localPushLayoutX = localPushLayoutX * menupopupPadding;

		backsupportSize = backsupportSize * menupopupPadding;
		backsupportX = backsupportX * menupopupPadding;
		backsupportY = backsupportY * menupopupPadding;

		coinhistoryButtonSize = coinhistoryButtonSize * menupopupPadding;
		coinhistoryButtonX = coinhistoryButtonX * menupopupPadding;
		coinhistoryButtonY = coinhistoryButtonY * menupopupPadding;

		textY = textY * menupopupPadding;

		// シークバーの高さは拡大しないので、拡大後との差分の半分だけ位置をずらす
		float bgmbarYSize =  bgmbarHeight * menupopupPadding;
		// The seek bar keeps its unscaled height, so its top margin gets half the height it would
		// have gained. At scale 2.5: scaled height 125, shift (125 − 50) / 2 = 37.5, so bgmBarY =
		// −35 × 2.5 + 37.5 = −50.
		float bgmbarPadding = (bgmbarYSize - bgmbarHeight) / 2;
		bgmBarY = bgmBarY * menupopupPadding + bgmbarPadding;

		LinearLayout.LayoutParams tranferLp = new LinearLayout.LayoutParams( 
				(int)transferButtonSize,(int)transferButtonSize);

		LinearLayout.LayoutParams appsettingLp = new LinearLayout.LayoutParams( 
				(int)appsettingButtonSize,(int)appsettingButtonSize);

		LinearLayout.LayoutParams contactLp = new LinearLayout.LayoutParams( 
				(int)contactButtonSize,(int)contactButtonSize);

		LinearLayout.LayoutParams rulesLp = new LinearLayout.LayoutParams( 
				(int)rulesButtonSize,(int)rulesButtonSize);

		LinearLayout.LayoutParams privacyLp = new LinearLayout.LayoutParams( 
				(int)privacyButtonSize,(int)privacyButtonSize);

		LinearLayout.LayoutParams commercialLp = new LinearLayout.LayoutParams( 
				(int)commercialButtonSize,(int)commercialButtonSize);

		LinearLayout.LayoutParams deviceLp = new LinearLayout.LayoutParams( 
				(int)deviceButtonSize,(int)deviceButtonSize);

		LinearLayout.LayoutParams playMovieLp = new LinearLayout.LayoutParams(
				(int)playmovieButtonSize,(int)playmovieButtonSize);

		LinearLayout.LayoutParams recommendMovieLp = new LinearLayout.LayoutParams(
				(int)recommendButtonSize,(int)recommendButtonSize);
				
		LinearLayout.LayoutParams showHistoryCoinLp = new LinearLayout.LayoutParams( 
				(int)coinhistoryButtonSize,(int)coinhistoryButtonSize);
			
		//メニューのクローズボタン
		// 終了ボタンの座標を設定する
		LinearLayout.LayoutParams closeLp = new LinearLayout.LayoutParams( 
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		//BGM
		LinearLayout.LayoutParams bgmTextLp = new LinearLayout.LayoutParams( 
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Only the width is scaled here; the height stays at the design value, matching the shift
		// applied to bgmBarY.
		LinearLayout.LayoutParams bgmBarLp = new LinearLayout.LayoutParams( 
				(int)bgmbarWidth,(int)bgmbarHeight);

		RelativeLayout.LayoutParams localPushTextLp = new RelativeLayout.LayoutParams( 
				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

		RelativeLayout.LayoutParams localPushLayoutLp = new RelativeLayout.LayoutParams( 
				(int)localPushLayoutSize,(int)localPushLayoutSize);
		//戻るボタンの座標を設定する
		RelativeLayout.LayoutParams backSupportLp = new RelativeLayout.LayoutParams( 
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);

		tranferLp.setMargins((int)transferButtonX, (int)transferButtonY, 0, 0); 
		appsettingLp.setMargins((int)appsettingButtonX, (int)appsettingButtonY, 0, 0);
		contactLp.setMargins((int)contactButtonX, (int)contactButtonY, 0, 0);
		rulesLp.setMargins((int)rulesButtonX, (int)rulesButtonY, 0, 0);
		privacyLp.setMargins((int)privacyButtonX, (int)privacyButtonY, 0, 0);
		commercialLp.setMargins((int)commercialButtonX, (int)commercialButtonY, 0, 0);
		deviceLp.setMargins((int)deviceButtonX, (int)deviceButtonY, 0, 0);
		playMovieLp.setMargins((int)playmovieButtonX, (int)playmovieButtonY, 0, 0);
		recommendMovieLp.setMargins((int)recommendButtonX, (int)recommendButtonY, 0, 0);
		showHistoryCoinLp.setMargins((int)coinhistoryButtonX, (int)coinhistoryButtonY, 0, 0);

		closeLp.setMargins((int)closeButtonX, (int)closeButtonY, 0, 0);
		bgmTextLp.setMargins((int)bgmTextX, (int)bgmTextY, 0, 0);
		bgmBarLp.setMargins((int)bgmBarX, (int)bgmBarY, 0, 0);
		// The local push label and button group are centered vertically in their parent and only
		// get a left margin.
		localPushTextLp.addRule(RelativeLayout.CENTER_VERTICAL);
		localPushTextLp.setMargins((int)localPushTextX, 0,0,0);

		localPushLayoutLp.addRule(RelativeLayout.CENTER_VERTICAL);
		localPushLayoutLp.setMargins((int)localPushLayoutX, 0,0,0);

		backSupportLp.setMargins((int)backsupportX, (int)backsupportY, 0, 0);

		transferButton.setLayoutParams(tranferLp);
		appSettingButton.setLayoutParams(appsettingLp);
		contactButton.setLayoutParams(contactLp);
		rulesButton.setLayoutParams(rulesLp);
		privacypolicyButton.setLayoutParams(privacyLp);
		commercialtransactionButton.setLayoutParams(commercialLp);
		deviceavailableButton.setLayoutParams(deviceLp);
		playMovieButton.setLayoutParams(playMovieLp);
		recommendButton.setLayoutParams(recommendMovieLp);
		historyCoinButton.setLayoutParams(showHistoryCoinLp);

		closeButton.setLayoutParams(closeLp);
		textBgm.setLayoutParams(bgmTextLp);
		bgmSeekbar.setLayoutParams(bgmBarLp);
		textPushSetting.setLayoutParams(localPushTextLp);
		localPushButtonLayout.setLayoutParams(localPushLayoutLp);

		backSupportButton.setLayoutParams(backSupportLp);

		//テキスト
		closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, closetextSize);
		backSupportButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,closetextSize);
		textBgm.setTextSize(TypedValue.COMPLEX_UNIT_PX,textFontSize);
		textPushSetting.setTextSize(TypedValue.COMPLEX_UNIT_PX,textFontSize);
	}

	//タブレットの場合のリサイズ：メニューバー
    private void resizeTabletMenuBar(){

    	// Scales the bottom menu bar from a 320 × 44 design. The factor is (two thirds of the
    	// screen width) / 320 × 5 / 4: for a 1200 px screen, 800 / 320 = 2.5 × 1.25 = 3.125, so
    	// the bar is 1000 × 137 px and each button about 140 × 126 px.
    	float menubarWidth = 320;
    	float menubarHeight = 44;

    	//画面のサイズを取得
    	WindowManager windowmanager = getWindowManager();
    	Display display = windowmanager.getDefaultDisplay();
    	float displayWidth = display.getWidth();

    	//画面の2/3を基準に拡大率を算出
    	float menubarWidthDefalt  = displayWidth /3 *2;
    	float menuPadding = menubarWidthDefalt / menubarWidth / 4 * 5;

    	float buttonWidth = 45;
    	float buttonHeight = 40.5f;
    	float progressSize = 30;
    	//位置
    	float buttonLeft = 15.8f;
    	float reloadLayoutLeft = 13;
    	float progressLeft = 5.25f;

    	float buttonTop= 1.75f;
    	float reloadLayoutTop= 3;
    	float progressTop = 7.5f;
    	//その他位置
    	float webviewBottm =44;

    	menubarWidth = menubarWidth * menuPadding;
    	menubarHeight = menubarHeight * menuPadding;

    	buttonWidth = buttonWidth * menuPadding;
    	buttonHeight = buttonHeight * menuPadding;
    	progressSize = progressSize * menuPadding;

    	buttonLeft = buttonLeft * menuPadding;
    	reloadLayoutLeft = reloadLayoutLeft * menuPadding;
    	progressLeft = progressLeft * menuPadding;

    	buttonTop= buttonTop * menuPadding;
    	reloadLayoutTop= reloadLayoutTop * menuPadding;
    	progressTop = progressTop * menuPadding;
    	//その他位置
    	webviewBottm = webviewBottm * menuPadding;
    	
    	//メニューバーのレイアウトのサイズ設定
    	// メニューレイアウトの座標を設定 
    	RelativeLayout.LayoutParams menuBarImageLayoutLp = new RelativeLayout.LayoutParams(
    			LinearLayout.LayoutParams.FILL_PARENT, 
    			(int)menubarHeight);
    	// The full-width background strip and the centered button row are both anchored to the
    	// bottom of the screen.
    	menuBarImageLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	menuBarImageLayout.setLayoutParams(menuBarImageLayoutLp);

    	RelativeLayout.LayoutParams menuBarLayoutLp = new RelativeLayout.LayoutParams( 
    			(int)menubarWidth,(int)menubarHeight);

    	menuBarLayoutLp.addRule(RelativeLayout.CENTER_HORIZONTAL);

    	menuBarLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

    	menuBarLayout.setLayoutParams(menuBarLayoutLp);

    	LinearLayout.LayoutParams menuBarImagePrams = new LinearLayout.LayoutParams( 
    			LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
    	menuBarImage.setLayoutParams(menuBarImagePrams);

       	//戻るボタンの座標を設定する
		LinearLayout.LayoutParams backButtonLp = new LinearLayout.LayoutParams(
				(int)buttonWidth,(int)buttonHeight);

		backButtonLp.setMargins((int)buttonLeft, (int)buttonTop, 0, 0);
		backButton.setLayoutParams(backButtonLp);

		LinearLayout.LayoutParams reloadLayoutLp = new LinearLayout.LayoutParams( 
				(int)buttonWidth,(int)buttonHeight);
		reloadLayoutLp.setMargins((int)reloadLayoutLeft, (int)reloadLayoutTop, 0, 0);
		reloadButtonLayout.setLayoutParams(reloadLayoutLp);

		LinearLayout.LayoutParams reloadButtonLp = new LinearLayout.LayoutParams( 
				(int)buttonWidth,(int)buttonHeight);
		reloadButton.setLayoutParams(reloadButtonLp);

		LinearLayout.LayoutParams progressBarLp = new LinearLayout.LayoutParams( 
				(int)progressSize,(int)progressSize);
		progressBarLp.setMargins((int)progressLeft, (int)progressTop, 0, 0);
		progressBar.setLayoutParams(progressBarLp);

		LinearLayout.LayoutParams topButtonLp = new LinearLayout.LayoutParams( 
				(int)buttonWidth,(int)buttonHeight);
		topButtonLp.setMargins((int)buttonLeft, (int)buttonTop, 0, 0);
		topButton.setLayoutParams(topButtonLp);

		LinearLayout.LayoutParams mypageButtonLp = new LinearLayout.LayoutParams( 
				(int)buttonWidth,(int)buttonHeight);
		mypageButtonLp.setMargins((int)buttonLeft, (int)buttonTop, 0, 0);
		mypageButton.setLayoutParams(mypageButtonLp);

		LinearLayout.LayoutParams menuButtonLp = new LinearLayout.LayoutParams( 
				(int)buttonWidth,(int)buttonHeight);
		menuButtonLp.setMargins((int)buttonLeft, (int)buttonTop, 0, 0);
		menuButton.setLayoutParams(menuButtonLp);

		RelativeLayout.LayoutParams popupBackVeiewLp = new RelativeLayout.LayoutParams( 
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.FILL_PARENT);
		// The overlay stops at the top of the menu bar, so the bar's menu button can still be
		// tapped to close the popup.
		popupBackVeiewLp.setMargins(0, 0, 0, (int)menubarHeight);
		menupopbackView.setLayoutParams(popupBackVeiewLp);

		RelativeLayout.LayoutParams webViewLp = new RelativeLayout.LayoutParams( 
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.FILL_PARENT);
		// The WebView's bottom margin equals the scaled bar height, so page content is not hidden
		// under the bar.
		webViewLp.setMargins(0, 0, 0, (int)webviewBottm);
		webViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);

		webView.setLayoutParams(webViewLp);
		
    }
    private void CloseButton_OnClick(){
    	menupopClose();
	}
    /**
     * Swaps the menu for the settings panel inside the same popup; the overlay stays up and the
     * bar buttons stay disabled.
     */
    private void AppSettingButton_OnClick(){
    	menupopupLayout.setVisibility(View.GONE);
		appSettingLayout.setVisibility(View.VISIBLE);
	}
    
    private void PlayMovieButton_OnClick(){
    	menupopClose();
    	// playMode is a static field of MoviePlayerActivity; it is set before startActivity so the
    	// value is already in place when that activity starts.
    	MoviePlayerActivity.playMode = getString(R.string.playmode_member);
    	Intent intent = new Intent(this, MoviePlayerActivity.class);
    	startActivity(intent);
    }

    
    private void RecommendButton_OnClick(){
    	menupopClose();
    	// Each menu link closes the popup first and then loads jsgpf_url plus the matching
    	// resource path plus app_id in the WebView.
    	this.webView.loadUrl(jsgpf_url + getString(R.string.jsg_recommend_url) + app_id);
    }
    
    private void ShowHistoryCoinButton_OnClick(){
    	menupopClose();
    	this.webView.loadUrl(jsgpf_url + getString(R.string.jsg_history_coin_url) + app_id);
    }
    
    private void TransferButton_OnClick(){
    	menupopClose();
    	this.webView.loadUrl(jsgpf_url + getString(R.string.jsg_transfer_top_url) + app_id);
	}

    private void RulesButton_OnClick(){
    	menupopClose();
    	this.webView.loadUrl(jsgpf_url + getString(R.string.jsg_rules_url) + app_id);
    }
    
    private void PrivacyPolicyButton_OnClick(){
    	menupopClose();
    	this.webView.loadUrl(jsgpf_url + getString(R.string.jsg_privacy_policy_url) + app_id);
    }
    
    private void CommercialTransactionButton_OnClick(){
    	menupopClose();
    	this.webView.loadUrl(jsgpf_url + getString(R.string.jsg_commercial_transaction_url) + app_id);
    }
    
    private void DeviceAvailableButton_OnClick(){
    	menupopClose();
    	this.webView.loadUrl(jsgpf_url + getString(R.string.jsg_device_available_url) + app_id);
    }
    
    private void ContactButton_OnClick(){
    	menupopClose();
    	this.webView.loadUrl(jsgpf_url + getString(R.string.jsg_contact_url) + app_id);
    }
    
    /**
     * Pressing the on button stores false as the app setting and shows the off button, so the
     * button shown tells which action the next tap takes.
     */
    private void LocalPushOnButton_OnClick(){
    	localPushOnButton.setVisibility(View.GONE);
    	localPushOffButton.setVisibility(View.VISIBLE);
    	LocalNotificationSetting.getInstance().setAppSetting(false);
    }
    
    private void LocalPushOffButton_OnClick(){
    	localPushOffButton.setVisibility(View.GONE);
    	localPushOnButton.setVisibility(View.VISIBLE);
    	LocalNotificationSetting.getInstance().setAppSetting(true);
    }
    
    /**
     * Returns from the settings panel to the menu; the overlay stays up.
     */
    private void BackSupportButton_OnClick(){
    	appSettingLayout.setVisibility(View.GONE);
		menupopupLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Looks up the WebView and, on tablets, sets its initial scale as a percentage: (two thirds of
     * the screen width) / 320 × 100, for example 800 / 320 × 100 = 250 on a 1200 px wide screen.
     */
    public void findViews(){
    	this.webView		= (WebView)findViewById(R.id.webView1); 
    	
    	// WebView位置修正のリサイザー
    	if (mJoshigeCommonIf.checkIsTablet()) {
	    	WindowManager windowmanager = getWindowManager();
	    	Display display = windowmanager.getDefaultDisplay();
	    	float displayWidth = display.getWidth(); 
	    	float webviewWidth = 320;
	    	float scaledWebviewWidth = (displayWidth /3) *2; 
	    	
	    	float scaleRate =  scaledWebviewWidth / webviewWidth * 100;
	    	
	    	this.webView.getSettings().setSupportZoom(true);
	    	this.webView.setInitialScale((int)scaleRate); 
    	}
    }
    
    // =========================================================
    // KeyEvent
    // =========================================================
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key is always consumed, even when it does nothing, so the activity never closes
		// from it; it is ignored during error recovery or while the overlay is up, and otherwise
		// behaves like the on-screen back button.
		boolean ret = true;
		
		if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (!NotFoundErrorFlag && menupopbackView.getVisibility()==View.GONE) {
            	if(this.webView.canGoBack()){
            		this.webView.goBack();
            	} else {
            		if (transfer) {
            			CookieManager cookieManager = CookieManager.getInstance();
            			cookieManager.removeAllCookie();
            			if(webView!=null){
            				webView.clearCache(true);
            				webView.clearHistory();
            				webView.stopLoading();
            				webView.setWebChromeClient(null);
            				webView.setWebViewClient(null);
            				webView.destroy();
            				webView = null;
            			}
            			Intent intent = new Intent(this, NonmemberActivity.class);
            	    	startActivity(intent);
            			finish();
            		}
            	}
            }
        } else {
        	// Keys other than back go to the default handling.
        	ret = super.onKeyDown(keyCode, event);
        }
        
        return ret;
	}
	
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

    	return super.onKeyUp(keyCode, event);
    }
    
	/* メニューが最初に呼び出される時に1度だけ呼び出されます。*/
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Built once; onPrepareOptionsMenu toggles the visibility of these two items on each
        // opening.
        menu.add(Menu.NONE, MENU_SELECT_RELOAD, Menu.NONE, "Reload");
        menu.add(Menu.NONE, MENU_SELECT_EXIT, Menu.NONE, "App Exit");
        return true;
    }
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	// Both items are hidden while the overlay blocks the page, except during ERROR_UNKNOWN
    	// recovery, when the overlay is shown transparent and the user still needs reload and
    	// exit.
    	if (menupopbackView.getVisibility()==View.VISIBLE && ! NotFoundErrorFlag) {
            menu.findItem(MENU_SELECT_RELOAD).setVisible(false);
            menu.findItem(MENU_SELECT_EXIT).setVisible(false);
    	} else {
            menu.findItem(MENU_SELECT_RELOAD).setVisible(true);
            menu.findItem(MENU_SELECT_EXIT).setVisible(true);
    	}
    	return super.onPrepareOptionsMenu(menu);
    }

    /* メニューが選択された時に呼び出されます。 */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Reload reports the item as handled; exit destroys the WebView, finishes, and falls
        // through to return false.
        switch (item.getItemId()) {
        case MENU_SELECT_RELOAD:
        	//ページを再読み込み
        	this.webView.reload();
            return true;
        case MENU_SELECT_EXIT:
        	//アプリケーションの動作を終了する
    		if(webView!=null){
    			webView.clearCache(true);
    			webView.clearHistory();
    			webView.stopLoading();
    			webView.setWebChromeClient(null);
    			webView.setWebViewClient(null);
    			webView.destroy();
    			webView = null;
    		}
            finish();
            break;
        }
        return false;
	}
	// =========================================================
	// Ethernet/WiFi確認メソッド
	// =========================================================
	
	/**
	 * MobileNetworkまたはWiFi接続の有無を取得します<br>
	 * @return true:有 false:無
	 */
	public boolean IsNetwork(){
		// Checks only the mobile and Wi-Fi network types and returns true if either is CONNECTED.
		ConnectivityManager conMan = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 

		//mobile 3G Dataping 
		NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		
		//wifi
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		
		if (mobile == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTED) {
            return true;
		} else {
            return false;
		}
	}

	/**
	 * Network接続エラー時のダイアログを表示
	 */
	public void onNetworkErrorDialog(){
    	// The OK button clears ErrorFlag, keeps the error text up for the coming page start, and
    	// reloads the page in the loading state.
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    	
    	alertDialog.setIcon(R.drawable.icon_push);
    	alertDialog.setTitle("Connection Error");
    	alertDialog.setMessage("Check your signal and try again.");
    	alertDialog.setCancelable(false);
    	alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ErrorFlag = false;
				textviewErrFlag = true;
				webView.reload();
				setLoading();
			}
		});
		alertDialog.show();
	}

	/**
	 * Google Connection再起動の確認
	 */
	private void reStartComfirmDialog(){
		// With retryMessage set, the user sees which charge will be resumed (the charge info id
		// after "-") and must press OK before the flow restarts; otherwise the flow restarts at
		// once.
		if (retryMessage)
		{
			//再起動周知ダイアログ
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage("Processing of your previous purchase will resume.(-" + mJoshigeChargeIf.getChargeInfoId() + ")");
			alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					startJsgChargeFlow();
				}
			});
			alertDialogBuilder.setCancelable(false);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		else
		{
			startJsgChargeFlow();
		}
	}

	/**
	 * Google Connectionのエラーダイアログ
	 */
	private void errorComfirmDialog(){
		//エラーダイアログ
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// Retry runs the charge flow again from the stored state; Cancel hides the overlay, loads
		// top_url and clears the stored request URL, so the charge is not resumed on the next top
		// or my page start.
		alertDialogBuilder.setMessage("An error has occured.(-" + mJoshigeChargeIf.getChargeInfoId() + ")");
		alertDialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				startJsgChargeFlow();
			}
		});
		alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				menupopbackView.setVisibility(View.GONE);
				backButton.setEnabled(true);
				webView.loadUrl(top_url);
				mJoshigeChargeIf.saveRequestUrl("");
			}
		});
		alertDialogBuilder.setCancelable(false);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Google Connection処理開始
	 */
	private void startJsgChargeFlow(){
		// Works as a state machine: the stored charge state is reloaded and its action chosen.
		// Actions 1 and 3 open ChargeActivity with the action as request code, and
		// onActivityResult calls back here; action 2 posts the purchase result to the callback
		// URL; action 4 finishes the flow and resets the action to 0.
		mJoshigeChargeIf.loadData();
		mJoshigeChargeIf.loadResponseData();
		switch (mJoshigeChargeIf.getAction()) {
		case 1:
			startChargeActivity();
			break;
		case 2:
		 	// Response code 0 with empty signature data means the purchase result is incomplete,
		 	// so ChargeActivity is tried again up to SIGNATURE_RETRY_COUNT times instead of
		 	// posting it.
		 	if ((mJoshigeChargeIf.getResponseCode() == 0) && (mJoshigeChargeIf.getSignatureData() == "")) {
				//サインデータが取得できなかった場合
				googleConnectionCount += 1;
				// With SIGNATURE_RETRY_COUNT = 5, counts 1 to 5 restart ChargeActivity, and a
				// sixth such result does nothing, leaving the UI as it is.
				if (SIGNATURE_RETRY_COUNT >= googleConnectionCount) {
					startChargeActivity();
				}
		 	}else{
				//購入データのサイトへの送信
				menupopbackView.setVisibility(View.VISIBLE);
				backButton.setEnabled(false);
				webView.postUrl(mJoshigeChargeIf.getCallBackUrl(), mJoshigeChargeIf.returnParam().getBytes());
		 	}
			break;
		case 3:
			startChargeActivity();
			break;
		case 4:
			// The stored request URL is cleared first, so an interrupted flow is not picked up
			// again by onPageStarted once this step runs.
			mJoshigeChargeIf.saveRequestUrl("");
			menupopbackView.setVisibility(View.VISIBLE);
			// Outside recovery mode the result is posted unless a charge error message is waiting;
			// in that case the UI is restored at once and onResume shows the message.
			if(! incompleteSettlementing){
				if(chargeErrorMessage.equals("")){
					//エラーコードとエラーリトライ回数のサイトへの送信
					webView.postUrl(mJoshigeChargeIf.getCallBackUrl(), mJoshigeChargeIf.returnParam().getBytes());
				}else{
					menupopbackView.setVisibility(View.GONE);
					backButton.setEnabled(true);
				}
			}
			//インスタンス変数の初期化
			mJoshigeChargeIf.setAction(0);
			//リクエスト格納
			mJoshigeChargeIf.saveData();
			// In recovery mode, once no stored request URL is left and the library reported
			// success, a dialog confirms the delivery and its OK returns to top_url; with a
			// waiting error message the UI is only restored. The recovery flag is cleared either
			// way.
			if(incompleteSettlementing){
				//未提供処理リクエストデータがなくなっている場合
				if (mJoshigeChargeIf.loadRequestUrl().equals("")) {
					if(mJoshigeChargeIf.getResponseCode() == 0){
						//ライブラリから成功レスポンスコードを取得した場合はダイアログを表示
						if(chargeErrorMessage.equals("")){
							//成功時のみダイアログを表示
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
							alertDialogBuilder.setMessage("Undownloaded items have downloaded.");
							alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									menupopbackView.setVisibility(View.GONE);
									backButton.setEnabled(true);
									webView.loadUrl(top_url);
									setLoading();
								}
							});
							alertDialogBuilder.setCancelable(false);
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						}else{
							menupopbackView.setVisibility(View.GONE);
							backButton.setEnabled(true);
						}
					}
					//未提供処理フラグをfalseにする
					incompleteSettlementing = false;
				}
			}
			break;
		default:
			break;
		} 
	}

	/**
	 * ChargeActivityの呼び出し
	 */
	private void startChargeActivity(){
		// The current action doubles as the request code, which is how onActivityResult knows
		// which step returned.
		Intent intent = new Intent(this, ChargeActivity.class);
		startActivityForResult(intent, mJoshigeChargeIf.getAction());
	}

	/**
	 *入金処理完了後の処理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are ignored; the stored charge state drives the next step, and only
		// request codes 1 and 3 re-enter the flow.
		if (1 == requestCode) {
			startJsgChargeFlow();
		} else if (3 == requestCode) { 
			startJsgChargeFlow();
		}
	}

	/**
	 *会員版App起動時のCookie読み込み
	 */
	private void loadCookie(String url) {
		// Cookies are restored only when the WebView's cookie store has none for the URL: the
		// string saved under "Cookie" is split on "; " and each part is set on its own, so "a=1;
		// b=2" becomes two setCookie calls for "a=1; " and "b=2; ".
		CookieSyncManager.createInstance(WebviewActivity.this);
		CookieSyncManager.getInstance().startSync();

		String cookies = CookieManager.getInstance().getCookie(url);

		if (cookies == null || cookies.equals("")) {
			SharedPreferences pref = getSharedPreferences(getString(R.string.preference_name_login), Context.MODE_PRIVATE);
			String savedCookies = pref.getString("Cookie", "");
			int len = savedCookies.length();
			if (len == 0) {
				return;
			}
			String[] parts = savedCookies.split("; ", 0);
			for (int i = 0; i < parts.length; i++) {
				CookieManager.getInstance().setCookie(url, parts[i] + "; ");
				CookieSyncManager.getInstance().sync();
			}
		}
	}

	/**
	 * URLがアプリのサイトと同じスキーム・ホスト・ポートかを判定
	 */
	private boolean isOwnSiteUrl(String url) {
		// A URL counts as the app's own when its host (ignoring case), scheme and port match any
		// non-empty base URL. getPort returns -1 when no port is written, so the same host with an
		// explicit default port does not match a base without one; URLs with no host or scheme
		// never match.
		Uri target = Uri.parse(url);
		String host = target.getHost();
		String scheme = target.getScheme();
		if (host == null || scheme == null) {
			return false;
		}
		String[] bases = {site_url, jsgpf_url, top_url};
		for (String base : bases) {
			if (base == null || base.equals("")) {
				continue;
			}
			Uri baseUri = Uri.parse(base);
			if (host.equalsIgnoreCase(baseUri.getHost())
					&& scheme.equalsIgnoreCase(baseUri.getScheme())
					&& target.getPort() == baseUri.getPort()) {
				return true;
			}
		}
		return false;
	}
    
    // =========================================================
    // サブクラス
    // =========================================================

    class CustomWebViewClient extends WebViewClient
	{
		/**
		 * WebViewClient#onPageStartedのオーバーライド
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Runs on every page start: possibly cancels the transition, restores cookies on
			// own-site pages, sets the loading or error view, then (for site pages) sends the
			// device time, registers tokens, IDs and local pushes, resumes any stored charge,
			// updates the bar buttons and finally hands the URL to a WebServiceController.
			Crashlytics.log(Log.INFO, "onPageStarted", url);
			
        	// 例外的に遷移のキャンセルが必要な場合にキャンセルを行う。
        	if (checkExceptionalTransition(url)) return;
        	
			// 保存済みCookieの読み込み（アプリのサイトのみ）
			if (isOwnSiteUrl(url)) loadCookie(url);
			setBackButtonEnabled();
  			webView.scrollTo(0, 0);
			
			// In error mode the page stays hidden behind the error text and only reload is shown;
			// otherwise the progress bar is shown and the error text only when a retry after a
			// network error is loading.
			if(ErrorFlag){
				progressBar.setVisibility(View.GONE);
				textviewErr.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				reloadButton.setVisibility(View.VISIBLE);
			}else{
				progressBar.setVisibility(View.VISIBLE);
				if(textviewErrFlag){
					textviewErr.setVisibility(View.VISIBLE);
				}else{
        			textviewErr.setVisibility(View.GONE);
				}
				webView.setVisibility(View.VISIBLE);
				reloadButton.setVisibility(View.GONE);
			}

			if (getString(R.string.advertisement_flag).equals("0")) {
		    	new AdvHelper().registerUserEvent(url);
		    }
			
			// 戻るボタン
			if (menuButton.isEnabled()) {
				backButton.setEnabled(true);
			} else {
				backButton.setEnabled(false);
			}

    		// BGMの切り替え
    		BgmHelper.getInstance().setBgmMode(url);
    		
			// ローカルプッシュの登録
			if (UriWrapper.containsPath(url, site_url)) {
				// デバイスタイム未送信のページではデバイスタイムを送信する
				if (UriWrapper.containsPath(url, site_url + getString(R.string.check_device_time_url))
						&& url.indexOf(getString(R.string.site_param_device_time)) == -1)
				{
					// The flag is set here without checking it first, so the device time is sent
					// even if another request is running, and the checks below then skip the ad ID
					// task for this page.
					asyncTask = true;
					new DeviceTimeAsyncTask().execute("");
				}

		        //ADID取得
		        String adId = VLinkHelper.getVLinkAccd();
		        
		        //SNS ID
				mJoshigeCommonIf.loadAppStartData();
				String snsId = mJoshigeCommonIf.getAppSnsId();
				String sTime = mJoshigeCommonIf.getAppStartTime();
				
		        //プッシュトークンの登録
		        if (!snsId.equals("")) {
		        	// Token registration runs on every site page start once an SNS id is stored.
		        	new FCMTokenRegisterTask().execute();
		        }
		        
		        // Ad ID registration needs an ad ID, SNS id and start time, no running task, and
		        // no stored success; after one success the stored flag keeps it from running
		        // again.
		        if (!adId.equals("") && !snsId.equals("") && !sTime.equals("") && !asyncTask &&  !checkAdIdRegist()) {
		        	asyncTask = true;
	            	new JoshigeAsyncTask(ASYNC_MODE_AD_ID, false).execute("");
		        }
				
				// ローカルプッシュの登録
		        if (LocalNotificationSetting.getInstance().isValid()) {
		        	// setLocalPush chooses stamina, story clear or birthday pushes from the URL's
		        	// query.
		        	setLocalPush(url);
		        }
			}
			
			// On the top page (when not already recovering) or on my page, a stored request URL
			// means a charge was interrupted: recovery mode is set, the retry count reset, and the
			// URL replayed through handlingJsgUrl; results other than 1 to 3 leave recovery mode
			// at once.
			if ((! incompleteSettlementing && UriWrapper.containsPath(url, top_url))
					|| UriWrapper.containsPath(url, site_url + getString(R.string.mypage_url))) {
				if (! mJoshigeChargeIf.loadRequestUrl().equals("")) {
					incompleteSettlementing = true;
					//コネクションカウントをリセット
					googleConnectionCount = 0;
					int result = mJoshigeChargeIf.handlingJsgUrl(mJoshigeChargeIf.loadRequestUrl());
					switch (result) {
					case 1:
						startJsgChargeFlow();
						break;
					case 2:
						errorComfirmDialog();
						break;
					case 3:
						reStartComfirmDialog();
						break;
					default:
						incompleteSettlementing = false;
					}
				}
			}
			
			// In transfer mode my page and top are disabled on every page; the first normal page
			// enables them once and records that in the status flags.
			if (transfer) {
				mypageButton.setEnabled(false);
				topButton.setEnabled(false);
			} else if (! mypageButton_status) {
				mypageButton.setEnabled(true);
				mypageButton_status = true;
				topButton.setEnabled(true);
				topButton_status = true;
			}

			// Log Flag
			// 課金処理中とスタートアップ時の問題報告回避 
			if (((! incompleteSettlementing) && (! transfer)) && (! asyncTask)) {
				mJoshigeLogIf.ProblemReport();
			}

			// Any exception from the controller is swallowed so page loading carries on.
			try {
			    Uri uri = Uri.parse(url);
			    WebServiceContorollerFactory factory = new WebServiceContorollerFactory(uri);
			    WebServiceController jsg = factory.createFromNativeApp(webView);
			    if (jsg != null) {
			      jsg.run();
			    }
			} catch (Exception e) {
			}

			
		}

		/**
		 * WebViewClient#shouldOverrideUrlLoadingのオーバーライド
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Three kinds of URL are handled here: charge URLs and link_key URLs are always
			// consumed; other URLs may be consumed by a WebServiceController, the transfer
			// response or a mail link; anything left returns false so the WebView loads it
			// normally.
			Crashlytics.log(Log.INFO, "shouldOverride", url);

			// ドメインによる戻るボタンの状態
			WebviewActivity.this.setBackButtonEnabled();

			if (mJoshigeChargeIf.checkJsgUrl(url)) {
	        	//URLの場合の処理
	        	//コネクションカウントをリセット
	        	googleConnectionCount = 0;
	        	// 課金リクエストのログを保存
	        	if (url.startsWith("http://joshige/chargeRequest")) {
		    		// For a charge request, list_id and u_charge_info_id are read from the query;
		    		// list_id goes through Integer.valueOf and is mapped to an item id before the
		    		// request is logged.
		    		int index = url.indexOf("?");
		    		if (index != -1) {
		    			String urlParam = url.substring(index);
		    			String listId = mJoshigeCommonIf.get_parameter(urlParam, "list_id");
		    			String uChargeInfoId = mJoshigeCommonIf.get_parameter(urlParam, "u_charge_info_id");
		    			String itemId = mJoshigeChargeIf.getItemId(Integer.valueOf(listId));
		    			mJoshigeLogIf.saveChargeRequestData(itemId, uChargeInfoId);
		    		}
        		}

        		// Result 1 starts the charge flow with retryProcess set, 2 shows the error dialog
        		// and 3 the resume dialog; any other result only consumes the URL.
        		int result = mJoshigeChargeIf.handlingJsgUrl(url);
				switch (result) {
				case 1:
					retryProcess = true;
					startJsgChargeFlow();
					break;
				case 2:
					errorComfirmDialog();
					break;
				case 3:
					reStartComfirmDialog();
					break;
				default:
				}
		        return true;
        	
			} else if (url.startsWith(getString(R.string.link_key))) {
				// The link options follow the link key and are checked for four independent
				// actions (start app, open scheme, save image, open browser); one link may trigger
				// several.
				String linkOptions = url.replace(getString(R.string.link_key), "");
		    	String startPackageName = mJoshigeCommonIf.get_link_value(linkOptions,
		    			getString(R.string.app_start_access_key));
		    	if (startPackageName != "") {
		    		try {
		    			PackageManager pm = getPackageManager();
		    			// getApplicationInfo throws NameNotFoundException when the package is not
		    			// installed, which sends the user to the package's store listing through
		    			// the market scheme instead of launching its LogoActivity.
		    			pm.getApplicationInfo(startPackageName, PackageManager.GET_META_DATA);
		    			final Intent i = new Intent();
		    			i.setClassName(startPackageName, startPackageName + ".LogoActivity");
		    			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    			startActivity(i); 
		    		} catch (PackageManager.NameNotFoundException e) {
		    			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + startPackageName));
		    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    			startActivity(intent);
		    		}
		    	}
		    	
		    	String urlScheme = mJoshigeCommonIf.get_link_value(linkOptions,
		    			getString(R.string.url_scheme_access_key));
		    	if (urlScheme != "") {
		    		try {
		                Intent i = new Intent(Intent.ACTION_VIEW);
		                i.setData(Uri.parse(urlScheme));
		                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                // Any failure to open the given scheme, such as no app handling it, is
		                // swallowed.
		                startActivity(i);
					} catch (Exception e) {
					}
		    	}
		    	
		    	String saveImageUrl = mJoshigeCommonIf.get_link_value(linkOptions,
		    			getString(R.string.save_image_access_key));
		    	if (saveImageUrl != "") {
		    		// Download and saving happen off the UI thread; the task shows a result dialog
		    		// when done.
		    		new SaveImageAsyncTask(saveImageUrl)
		    			.execute();
		    	}
		    	
		    	String accessWebUrl = mJoshigeCommonIf.get_link_value(linkOptions,
		    			getString(R.string.web_access_key));
		    	if (accessWebUrl != "") {
		    		Uri uri = Uri.parse(accessWebUrl);
		            Intent i = new Intent(Intent.ACTION_VIEW , uri);
		            startActivity(i);
		    	}
		        
		        return true;
		        
	    	} else {
	    		//リロードボタンを無効化
		    	reloadButton.setEnabled(false);
		        
				try {
				    Uri uri = Uri.parse(url);
				    WebServiceContorollerFactory factory = new WebServiceContorollerFactory(uri);
				    // If a controller handles the URL it is consumed; an exception while building
				    // or running one also consumes it, so the WebView does not load it.
				    WebServiceController jsg = factory.createFromAppCall(webView);
				    if (jsg != null) {
				      jsg.run();
				      return true;
				    }
				} catch (Exception e) {
					return true;
				}

		    	
		        //データ引き継ぎのリンク処理
		        if (url.startsWith(getString(R.string.jsg_transfer_start_response_url))) {
		        	//認証結果のパラメータを取得
		        	String responseParams = url.replace(getString(R.string.jsg_transfer_start_response_url), "");

		            // The SNS id is saved and the start time cleared before the status is checked,
		            // so both happen on success and on failure alike.
		            String paraStatus = mJoshigeCommonIf.get_parameter(responseParams, "status");
		            String paraCallback = mJoshigeCommonIf.get_parameter(responseParams, "call_back");
		            String snsId = mJoshigeCommonIf.get_parameter(responseParams, "sns_id");
		            mJoshigeCommonIf.setAppSnsId(snsId);
		            mJoshigeCommonIf.setAppStartTime("");
		            mJoshigeCommonIf.saveAppStartData();
		            // Status "0" means the transfer succeeded: the callback URL is URL-decoded and
		            // saved with its cookies, a session check starts if no task is running,
		            // transfer mode ends at once, and the dialog's OK loads the new start URL.
		            if (paraStatus.equals("0")) {
		            	//ADID取得
		                VLinkHelper.accessVLinkAPI();
		                try {
		                	paraCallback = URLDecoder.decode(paraCallback, "UTF-8");
		                } 
		        		catch (UnsupportedEncodingException e) {
		                }
		            	mJoshigeCommonIf.saveCallbackUrl(paraCallback);
		        		mJoshigeCommonIf.saveWebviewCookie(paraCallback);

		                if(! asyncTask){
		                  	asyncTask = true;
		                	new CheckSessionAsyncTask().execute("");
		                }
		        		AlertDialog.Builder alertDialog = new AlertDialog.Builder(WebviewActivity.this);
		            	alertDialog.setTitle("User Confirmation Complete");
		            	alertDialog.setMessage("Data Transfer Complete");
		            	alertDialog.setCancelable(false);
		        		transfer = false;
		            	mypageButton.setEnabled(true);
		                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        			@Override
							public void onClick(DialogInterface dialog, int which) {
		    	    		top_url = mJoshigeCommonIf.getStartUrl() + "?" + getString(R.string.jsg_access_param_app_id) + app_id;
		    				webView.loadUrl(mJoshigeCommonIf.getStartUrl() + "?" + getString(R.string.jsg_access_param_app_id) + app_id);
		        			}
		                });
		        		alertDialog.show();
		            } else {
		            	//会員データ取得失敗時
		            	AlertDialog.Builder alertDialog = new AlertDialog.Builder(WebviewActivity.this);
		                alertDialog.setTitle("Confirmation Error");
		                alertDialog.setMessage("Incorrect ID or Password. Retry?");
		                alertDialog.setCancelable(false);
		                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
		                	@Override
							public void onClick(DialogInterface dialog, int which) {
		    	    		webView.loadUrl(top_url);
		                	}
		                });
		                alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
		                	@Override
							public void onClick(DialogInterface arg0, int arg1) {
		            			CookieManager cookieManager = CookieManager.getInstance();
		            			cookieManager.removeAllCookie();
		            			if(webView!=null){
		            				webView.clearCache(true);
		            				webView.clearHistory();
		            				webView.stopLoading();
		            				webView.setWebChromeClient(null);
		            				webView.setWebViewClient(null);
		            				webView.destroy();
		            				webView = null;
		            			}
		            			Intent intent = new Intent(WebviewActivity.this, NonmemberActivity.class);
		            	    	startActivity(intent);
		            			finish();
		                	}
		                });
		            	alertDialog.show();
		            }
		        	return true;
		        } else if (mMailHelper.checkMailUrl(url))
		        {
		        	mMailHelper.startMail(url);
		        	return true;
		        } else {
            	// 他は上書きせずに通常通りの動作を行う
					return false;
				}
			} // if (mJoshigeChargeIf.checkJsgUrl(url))
		}

		/**
		 * WebViewClient#onLoadResourceのオーバーライド
		 */
		@Override
		public void onLoadResource(WebView view, String url) {
		}

		/**
		 * WebViewClient#onPageFinishedのオーバーライド
		 */
		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Clears the charge overlay on the maintenance and finish purchase pages, shows a
			// billing error dialog when a charge error code is pending, settles the loading or
			// error view, ends ERROR_UNKNOWN recovery, and restarts the current BGM.
			Crashlytics.log(Log.INFO, "OnPageFinished", url);
			
			// メンテナンス画面時の処理
			if (UriWrapper.containsPath(url,
					jsgpf_url + getString(R.string.maintenance_url))) {
				menupopbackView.setVisibility(View.GONE);
				backButton.setEnabled(true);
			} else if (UriWrapper.containsPath(url,
					jsgpf_url + getString(R.string.finish_purchase_url))) {
				menupopbackView.setVisibility(View.GONE);
				backButton.setEnabled(true);
				// Codes 0 and 1 show nothing; 7 links the dialog to the billing help page and any
				// other code to the contact page; the code is reset after one dialog.
				if (WebviewActivity.chargeErrorReponseCode != 0
						&& WebviewActivity.chargeErrorReponseCode != 1) {
					if (WebviewActivity.chargeErrorReponseCode == 7) {
						contact_url = jsgpf_url
								+ getString(R.string.jsg_billing_help_url)
								+ app_id;
					} else {
						contact_url = jsgpf_url
								+ getString(R.string.jsg_contact_url) + app_id;
					}
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							WebviewActivity.this);
					alertDialog.setTitle("Billing Error");
					alertDialog.setMessage("Unable to Make Additional Purchase.\nPlease refer to the FAQ/Help section and open a support inquiry for further assistance.");
					alertDialog.setCancelable(false);
					alertDialog.setPositiveButton("Infomation",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									 webView.loadUrl(contact_url);
								}
							});
					alertDialog.setNegativeButton("Close",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							});
					alertDialog.show();
					//リセット
					WebviewActivity.chargeErrorReponseCode = 0;
				}
			}

			// Both branches leave reload visible; only error mode keeps the page hidden.
			if(ErrorFlag){
				progressBar.setVisibility(View.GONE);
				textviewErr.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				reloadButton.setVisibility(View.VISIBLE);
			}else{
				progressBar.setVisibility(View.GONE);
				textviewErr.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				reloadButton.setVisibility(View.VISIBLE);
			}
			textviewErrFlag = false;
			reloadButton.setEnabled(true);
			// ネットワークが不正な場合のbackground表示解除 
			if (NotFoundErrorFlag) {
				menupopbackView.setVisibility(View.GONE);
				menupopbackView.setBackgroundColor(Color.argb(127,128,128,128));
				NotFoundErrorFlag = false;
			}

			// The BGM currently selected is restarted on every finished page; onPageStarted may
			// have changed it for the new URL.
			Bgm bgm = App.getBgmPlayer().getBgm();
			App.getBgmPlayer().startPlay(bgm);
		}
		
		/**
		 * WebViewClient#onReceivedErrorのオーバーライド
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// Host lookup, timeout and connect failures enter error mode and show the retry
			// dialog; ERROR_UNKNOWN puts up a transparent overlay that blocks input, then goes
			// back or, if there is no history, loads top_url; other codes are only logged.
			Crashlytics.log(Log.ERROR, "errorCode", String.valueOf(errorCode));
			Crashlytics.log(Log.ERROR, "errorInfo", description);
			Crashlytics.log(Log.ERROR, "failingUrl", failingUrl);
			
			// errorCode
			//  –1 (一般的なエラー)
			//  –2 (ホストルックアップ失敗)
			//  –6 (接続失敗)
			//  –8 (タイムアウト) 
        	// ロード中に接続が切れた（DNS に到達しなかった）時
        	if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_CONNECT) {
        		ErrorFlag = true;
        		textviewErrFlag = true;
        		onNetworkErrorDialog();
            } else if (errorCode == WebViewClient.ERROR_UNKNOWN) {
            	menupopbackView.setBackgroundColor(Color.argb(0,128,128,128));
            	menupopbackView.setVisibility(View.VISIBLE);
            	NotFoundErrorFlag = true;
            	if(webView.canGoBack()){
            		webView.goBack();
            	} else {
            		webView.loadUrl(top_url);
            	}
            }
		}

		private boolean checkExceptionalTransition(String url)
		{
            // Outside transfer mode, a page starting at the transfer request URL is cancelled by
            // moving forward in history, and onPageStarted then returns early without any other
            // processing.
            boolean flag = false;
					// 例外的に遷移のキャンセルが必要な場合にキャンセルを行う。
            if (! transfer && UriWrapper.containsPath(url,
            		jsgpf_url + getString(R.string.jsg_transfer_start_request_url) + app_id)) {
        	    webView.goForward();
        	    flag = true;
            }
            return flag;
		}
	}
    
    private void setBackButtonEnabled()
    {
    }
    
    private void setLoading()
    {
        // Loading state: the page is hidden and reload is disabled until onPageFinished shows them
        // again.
        progressBar.setVisibility(View.VISIBLE);
        textviewErr.setVisibility(View.VISIBLE);
        reloadButton.setEnabled(false);
        webView.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);
    }

    private void menupopClose()
    {
    	// Closes both popup layouts and the overlay, and enables only the bar buttons that have
    	// already been activated once.
    	menupopbackView.setVisibility(View.GONE);
		menupopupLayout.setVisibility(View.GONE);
    	appSettingLayout.setVisibility(View.GONE);
    	backButton.setEnabled(true);
    	reloadButton.setEnabled(true);
    	if (mypageButton_status) {
    		mypageButton.setEnabled(true);
    	}
    	if (topButton_status) {
    		topButton.setEnabled(true);
    	}
    }

    private boolean checkAdIdRegist() 
    {
    	// False when nothing is stored, so ad ID registration runs until one success is recorded.
    	boolean returnValue = false;
    	SharedPreferences pref = getSharedPreferences(getString(R.string.preference_name_ad_id_regist), Context.MODE_PRIVATE);
        returnValue = pref.getBoolean(getString(R.string.preference_key_ad_id_regist_result),false);
    	
    	return returnValue;
    }
    
    // ローカルプッシュセット用 =======================================================
    private void setLocalPush(String url)
    {
    	// Needs a query string; the stamina parameter is checked first anywhere in the URL, then
    	// the story clear path, then the my page path, and only the first match schedules a push.
    	String urlParam;
		int index = url.indexOf("?");
		if (index != -1) {
			urlParam = url.substring(index);
			if (url.indexOf(getString(R.string.stamina_recovery_interval_param)) != -1) {
				setLocalPushRecovery(urlParam);
			} else if (UriWrapper.containsPath(url, site_url + getString(R.string.story_clear_url))) {
				setLocalPushStoryClear(urlParam);

			} else if (UriWrapper.containsPath(url, site_url + getString(R.string.mypage_url))) {
				setLocalPushBirthday(urlParam);
			}
		}
    }
    
    /**
     * The interval parameter is in seconds and is converted to milliseconds, so "600" schedules
     * the push 600,000 ms ahead; an empty, non-numeric or non-positive value cancels any pending
     * stamina push instead.
     */
    private void setLocalPushRecovery(String urlParam)
    {
		String recoveryTimeString;
		String charaType;
		String localPushMessage = "";
		int staminaRecoveryTimeInterval = 0;
		int charaId = 0;
		recoveryTimeString =  mJoshigeCommonIf.get_parameter(urlParam, getString(R.string.stamina_recovery_interval_param));
		if (! recoveryTimeString.equals("")) 
		{
			try {
				staminaRecoveryTimeInterval = Integer.valueOf(recoveryTimeString) * 1000;
			} catch (Exception e) {
			}
		}
		if (staminaRecoveryTimeInterval > 0)
		{
			// The character type is the first of original, first fes or second fes whose parameter
			// appears in the query; a failed lookup leaves the message empty, but the push is
			// still scheduled.
			if (urlParam.indexOf(getString(R.string.original_chara_id_param)) != -1)
			{
				charaType = getString(R.string.original_chara_id_param);
				charaId = getCharaId(urlParam, charaType);
				try {
					localPushMessage = originalRecoveryList.get(charaId);
				} catch (Exception e) {
				}
			}
			else if (urlParam.indexOf(getString(R.string.fes1st_chara_id_param)) != -1)
			{
				charaType = getString(R.string.fes1st_chara_id_param);
				charaId = getCharaId(urlParam, charaType);
				try {
					localPushMessage = fes1stRecoveryList.get(charaId);
				} catch (Exception e) {
				}
			}
			else if (urlParam.indexOf(getString(R.string.fes2nd_chara_id_param)) != -1)
			{
				charaType = getString(R.string.fes2nd_chara_id_param);
				charaId = getCharaId(urlParam, charaType);
				try {
					localPushMessage = fes2ndRecoveryList.get(charaId);
				} catch (Exception e) {
				}
			}
			String heroinName = getHeroinName(urlParam, charaId);
			localPushMessage = localPushMessage.replace(LOCAL_PUSH_HEROIN_NAME, heroinName);
			mLocalPushSendIf.localPushInJava(
					localPushMessage,
					staminaRecoveryTimeInterval,
					LocalNotificationSetting.LOCAL_PUSH_TYPE_STAMINA_RECOVERY);
		}
		else
		{
	        mLocalPushSendIf.localPushCancelInJava(
	        		LocalNotificationSetting.LOCAL_PUSH_TYPE_STAMINA_RECOVERY);
		}
    }
    
    private void setLocalPushStoryClear(String urlParam)
    {
		// Branch type 0, including a missing or non-numeric parameter, schedules nothing; types 3
		// to 5 pick a list, and an empty message also schedules nothing. The push fires one hour
		// later.
		int storyBranchType = 0;
		String charaType;
		String localPushMessage = "";
		int storyEndPushTime = STORY_END_PUSH_TIME;
		try {
			storyBranchType = Integer.valueOf(mJoshigeCommonIf.get_parameter(urlParam, getString(R.string.story_branch_type_param)));
		} catch (Exception e) {
		}
		if (! (storyBranchType == 0)) {
			charaType = getString(R.string.chara_id_param);
			int charaId = getCharaId(urlParam, charaType);
			switch (storyBranchType) {
			case STORY_BRANCH_TYPE_NOMAL:
				try {
					localPushMessage = nomalEndList.get(charaId);
				} catch (Exception e) {}
				break;
			case STORY_BRANCH_TYPE_HAPPY:
				try {
					localPushMessage = happyEndList.get(charaId);
				} catch (Exception e) {}
				break;
			case STORY_BRANCH_TYPE_SUPER_HAPPY:
				try {
					localPushMessage = superHappyEndList.get(charaId);
				} catch (Exception e) {}
				break;
			default:
				break;
			}
			if (! localPushMessage.equals("")) {
				String heroinName = getHeroinName(urlParam, charaId);
				localPushMessage = localPushMessage.replace(LOCAL_PUSH_HEROIN_NAME, heroinName);
				mLocalPushSendIf.localPushInJava(
						localPushMessage,
						storyEndPushTime,
						LocalNotificationSetting.LOCAL_PUSH_TYPE_STORY_CLEAR);
			}
		}
    }
    
    private void setLocalPushBirthday(String urlParam)
    {
    	// The date is read by position: characters 4 to 5 give the month and 6 to 7 the day, as in
    	// a yyyyMMdd string; the month is made zero-based to match Calendar.MONTH.
    	String heroinBirthday = mJoshigeCommonIf.get_parameter(urlParam, getString(R.string.heroin_birthday_param));

		if (! heroinBirthday.equals(""))
		{
			int month = Integer.valueOf(heroinBirthday.substring(4,6)) - 1;
			int day = Integer.valueOf(heroinBirthday.substring(6,8));
			Date date = new Date();
	    	Calendar nowCalendar = Calendar.getInstance();
	    	nowCalendar.setTime(date);
	    	// The target year is next year unless the birthday is later this year or is today
	    	// before 10:00. For example, with a birthday of March 5: on March 5 at 09:00 it is
	    	// this year; at 11:00 it is next year.
	    	int year = nowCalendar.get(Calendar.YEAR) + 1;
	    	if (month == nowCalendar.get(Calendar.MONTH))
	    	{
	    		if (day == nowCalendar.get(Calendar.DAY_OF_MONTH) && nowCalendar.get(Calendar.HOUR_OF_DAY) < BIRTHDAY_PUSH_TIME)
	    		{
	    			year =nowCalendar.get(Calendar.YEAR);
	    		}
	    		else if (nowCalendar.get(Calendar.DAY_OF_MONTH) < day)
		    	{
	    			year =nowCalendar.get(Calendar.YEAR);
		    	}
	    	}
	    	else if (nowCalendar.get(Calendar.MONTH) < month)
	    	{
    			year =nowCalendar.get(Calendar.YEAR);
	    	}
			Calendar birthdayCalendar = Calendar.getInstance();
			birthdayCalendar.set(year, month, day, BIRTHDAY_PUSH_TIME, 0, 0);
			Calendar birthdayLegCalendar = (Calendar) birthdayCalendar.clone();
			
			birthdayLegCalendar.add(Calendar.DAY_OF_MONTH, BIRTHDAY_LEG_DATE);
			// Scheduled only within the seven days before the birthday at 10:00, so the push
			// always lies in the future.
			if (nowCalendar.after(birthdayLegCalendar))
			{
				String charaType = getString(R.string.chara_id_param);
				int charaId = getCharaId(urlParam, charaType);
				String heroinName = getHeroinName(urlParam, charaId);
				// Each time in ms is cast to int before subtracting, but with wrap-around
				// arithmetic the difference still equals the true one when it fits in an int,
				// which holds here: at most 7 days, or 604,800,000 ms.
				int heroinBirthdayInterval = (int)birthdayCalendar.getTimeInMillis() - (int)nowCalendar.getTimeInMillis();
				
		    	String localPushMessage = "";
				try {
					localPushMessage = birthdayList.get(charaId);
					localPushMessage = localPushMessage.replace(LOCAL_PUSH_HEROIN_NAME, heroinName);
				} catch (Exception e) {
					localPushMessage = "";
				}
				mLocalPushSendIf.localPushInJava(
						localPushMessage,
						heroinBirthdayInterval,
						LocalNotificationSetting.LOCAL_PUSH_TYPE_HAPPY_BIRTHDAY);
			}
		}
    }
    
    private int getCharaId(String urlParam, String charaType)
    {
    	// Returns the parsed id only when 0 ≤ id < heroinNameList.size(); missing, non-numeric or
    	// out-of-range ids, or a null list, all give 0.
    	int charaId = 0;
		try {
			int charaTypeId = Integer.valueOf(mJoshigeCommonIf.get_parameter(urlParam, charaType));
			if (heroinNameList.size() > charaTypeId && charaTypeId >=0) {
				charaId = charaTypeId;
			}
		} catch (Exception e) {
		}
		return charaId;
    }
    private String getHeroinName(String urlParam, int charaId)
    {
    	// A name in the URL wins after URL decoding; otherwise the name list entry for the id is
    	// used, or "Hey" if that lookup fails; with no list loaded an empty name is returned.
    	String heroinName = mJoshigeCommonIf.get_parameter(urlParam, getString(R.string.heroin_name_param));
		if (! heroinName.equals("")) {
			try {
			    heroinName = URLDecoder.decode(heroinName, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
			}
		}
    	if (heroinName.equals("") && heroinNameList != null) {
    		heroinName = "Hey";
    		try {
				heroinName = heroinNameList.get(charaId);
			} catch (Exception e) {
			}
    	}
		return heroinName;
    }

    // BGM音量の設定
    private void setBgmVolume(int progress)
    {
    	// Turns seek bar progress (0 to 100) into a player volume through the helper and applies
    	// it to the shared BGM player.
    	float volume = mJoshigeCommonIf.getVolume(progress);
    	App.getBgmPlayer().setBgmVolume(volume);
    }

    // シークバーの表示更新
    private void volumeRefresh(int progress)
    {
    	// Setting the progress also calls onProgressChanged once the listener is set, which
    	// applies the volume again.
    	bgmSeekbar.setProgress(progress);
    }

    // ローカルプッシュメッセージの読み込み（ダウンロード済みファイルが読めなければassetsから読む）
    private void localPushMessageFileRead(String fileName)
    {
    	// Tries the downloaded file first; a null heroinNameList means that read failed (a missing
    	// file is an IOException too), so the assets copy is read instead.
    	clearLocalPushMessageLists();
    	messageLineRead(fileName, false);
    	if (heroinNameList == null) {
    		messageLineRead(fileName, true);
    	}
    }

    private void clearLocalPushMessageLists()
    {
    	// All lists become null together, which is the signal localPushMessageFileRead checks.
    	heroinNameList = null;
    	originalRecoveryList = null;
    	fes1stRecoveryList = null;
    	fes2ndRecoveryList = null;
    	nomalEndList = null;
    	happyEndList = null;
    	superHappyEndList = null;
    	birthdayList = null;
    }

    /**
     * Each line has the form key, number, '=', message; lines with no '=' are skipped, and the
     * first key that is a prefix of the line wins, so the order of these checks matters when one
     * key starts another. On any IOException all lists are cleared.
     */
    private void messageLineRead(String fileName, boolean assets)
    {
    	try {
    		BufferedReader bufferedReader;
    		if (! assets) {
    			FileInputStream fileInputStream = new FileInputStream(new File(downloadDireactory, fileName));
    			bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
    		} else {
    			AssetManager assetManager = getResources().getAssets();
    			InputStream inputStream = assetManager.open(fileName);
    			bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
    		}
    		heroinNameList = new ArrayList<String>();
    		originalRecoveryList = new ArrayList<String>();
    		fes1stRecoveryList = new ArrayList<String>();
    		fes2ndRecoveryList = new ArrayList<String>();
    		nomalEndList = new ArrayList<String>();
    		happyEndList = new ArrayList<String>();
    		superHappyEndList = new ArrayList<String>();
    		birthdayList = new ArrayList<String>();

    		// beforeNumber carries the last number added; addMessageLine resets it when a list is
    		// empty, so each list starts fresh as long as its lines are contiguous.
    		int beforeNumber = -1;
    		String readLine;
    		while ((readLine = bufferedReader.readLine()) != null) {
    			int index = readLine.indexOf("=");
    			if (index == -1) {
    				continue;
    			}
    			String message = readLine.substring(index + 1);
    			if (readLine.startsWith(getString(R.string.heroin_name))) {
    				beforeNumber = addMessageLine(heroinNameList, readLine, getString(R.string.heroin_name), message, beforeNumber);
    			} else if (readLine.startsWith(getString(R.string.original_stamina_recovery))) {
    				beforeNumber = addMessageLine(originalRecoveryList, readLine, getString(R.string.original_stamina_recovery), message, beforeNumber);
    			} else if (readLine.startsWith(getString(R.string.fes1st_stamina_recovery))) {
    				beforeNumber = addMessageLine(fes1stRecoveryList, readLine, getString(R.string.fes1st_stamina_recovery), message, beforeNumber);
    			} else if (readLine.startsWith(getString(R.string.fes2nd_stamina_recovery))) {
    				beforeNumber = addMessageLine(fes2ndRecoveryList, readLine, getString(R.string.fes2nd_stamina_recovery), message, beforeNumber);
    			} else if (readLine.startsWith(getString(R.string.nomal_end_clear))) {
    				beforeNumber = addMessageLine(nomalEndList, readLine, getString(R.string.nomal_end_clear), message, beforeNumber);
    			} else if (readLine.startsWith(getString(R.string.happy_end_clear))) {
    				beforeNumber = addMessageLine(happyEndList, readLine, getString(R.string.happy_end_clear), message, beforeNumber);
    			} else if (readLine.startsWith(getString(R.string.super_happy_end_clear))) {
    				beforeNumber = addMessageLine(superHappyEndList, readLine, getString(R.string.super_happy_end_clear), message, beforeNumber);
    			} else if (readLine.startsWith(getString(R.string.heroin_birthday))) {
    				beforeNumber = addMessageLine(birthdayList, readLine, getString(R.string.heroin_birthday), message, beforeNumber);
    			}
    		}
    		bufferedReader.close();
    	} catch (IOException e) {
    		clearLocalPushMessageLists();
    	}
    }

    // メッセージ番号の位置に追加し、飛んでいる番号は空文字で埋める。追加した番号を返す
    private int addMessageLine(ArrayList<String> list, String readLine, String key, String message, int beforeNumber)
    {
    	// Places the message at its number and pads skipped numbers with "". Example: an empty
    	// list and number 2 adds "" at 0 and 1, then the message at 2, and returns 2; a following
    	// number 3 goes straight to index 3. Numbers must rise within one list.
    	int messageNumber = getMessageNumber(readLine.replace(key, ""));
    	if (list.isEmpty()) {
    		beforeNumber = -1;
    	}
    	for (; beforeNumber + 1 != messageNumber; beforeNumber++) {
    		list.add(beforeNumber + 1, "");
    	}
    	list.add(messageNumber, message);
    	return messageNumber;
    }

    // 「番号=メッセージ」の番号部分を取得（番号が無い場合は0）
    private int getMessageNumber(String keyword)
    {
    	// The text left after removing the key: "3=Hello" gives 3, while "=Hello" or an empty
    	// number gives 0; a non-numeric number makes parseInt throw.
    	int returnValue = 0;
    	if (! keyword.substring(0, 1).equals("=")) {
    		int index = keyword.indexOf("=");
    		String messageId = keyword.substring(0, index);
    		if (! messageId.equals("")) {
    			returnValue = Integer.parseInt(messageId);
    		}
    	}
    	return returnValue;
    }
    
    //バナー表示用
    
    /**
     * データ読み込み用非同期処理クラス
     * @param int　asyncMode:0(アプリ起動時)/1(AdID登録)
     * AsyncTask<String, Integer, Long>
     * 実行前にいろいろな処理をしたい場合は、onPreExecuteメソッドをオーバーライド
     * バックグランドで処理をしたい場合は、doInBackgroundメソッドをオーバーライド
     * 処理中にUIスレッドでなんらかの処理したい場合、onProgressUpdateメソッドをオーバーライド
     * 処理後になんらかの処理をしたい場合は、onPostExecuteメソッドをオーバーライド
     */
    public class JoshigeAsyncTask extends AsyncTask<String, Integer, Long> {

		/**
		 * Runs either the app-start requests (banner, app start, terminal key) or ad ID
		 * registration in the background; onPostExecute then, on the UI thread, may start the
		 * device time task and open the popup banner screen.
		 */
		int asyncMode = 0;
		boolean popupBannerActiveFlag = false;
		
		
		public JoshigeAsyncTask(int _asyncMode, boolean _popupBannerActiveFlag) {
			asyncMode = _asyncMode;
			popupBannerActiveFlag = _popupBannerActiveFlag;
		}

		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Long doInBackground(String... string) {
			boolean resultFlag = false;
			int resultCount = 0;
 			if (ASYNC_MODE_APP_START == asyncMode) {
				try {
					String activityName = "";
					Intent intent = getIntent();
					if (intent != null) {
						// The banner request is skipped when the activity was opened from the
						// banner screen, when a banner was just active, after a popup restart or
						// in transfer mode; otherwise it runs only if the helper reports unread
						// banners.
						activityName = intent.getStringExtra("activity_name");
						if (activityName == null) {
							activityName = "";
						}
					}
					
					//バナー読み込みリクエスト
					if (activityName.equals("popupBanner") || popupBannerActiveFlag || popupRestart || transfer) {
						popupRestart = false;
					} else {
						//未読のバナーがあるかどうかを判断してからリクエストを行う
						if (mJoshigeCommonIf.checkPopupBannerRead()) {
							sendGetRequestPopupBanner();
						}
					}
					
					if (! activityName.equals("")) {
						// The extra is cleared so later resumes of the same intent request banners
						// again.
						intent.putExtra("activity_name", "");
					}
					
		            // AppStartリクエスト
					sendGetRequestAppStart();
					
		            // TerminalKey更新リクエスト
					if (! transfer) {
				        String terminalKey = mJoshigeCommonIf.getTerminalKey();
			            if (! terminalKey.equals("")) {
				            resultFlag = false;
				            resultCount = 0;
			            	// Retries until success or the fifth attempt; each attempt clears
			            	// asyncTask in its finally block, while the empty-key, transfer and
			            	// exception paths clear it directly.
			            	while(! resultFlag) {
				                // TerminalKey更新処理
			            		resultFlag = sendGetRequestTerminalRegist(terminalKey);
			            		resultCount = resultCount + 1;
			            		// リクエスト回数制限
			            		if (RETRY_COUNT <= resultCount) {
			            			resultFlag = true;
			            		}
			            	}
			            } else {
			            	asyncTask = false;
			            }
					} else {
		            	asyncTask = false;
					}
	            } catch (Exception e) {
	            	asyncTask = false;
				}
            } else if (ASYNC_MODE_AD_ID == asyncMode) {
            	resultFlag = false;
            	try {
	                // リクエスト
	            	resultFlag = sendGetRequestAdIdRegist();
	                
	                // Only a success is stored, so a failed registration is tried again on a later
	                // page start.
	                if (resultFlag) {
	                    // 結果書き込み
	            		saveAdIdRegistResult(resultFlag);
	                }
	            } catch (Exception e) {
				}
            }
			return 0L;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Long result) {
			if (ASYNC_MODE_APP_START == asyncMode) {
				// The device time is sent once none is stored and no other task is running.
				if ((mJoshigeCommonIf.getDeviceTime().equals("")) && (! asyncTask)) {
					asyncTask = true;
					new DeviceTimeAsyncTask().execute("");
				}
				//バナーの表示リクエスト（リクエスト完了後に呼び出し）
				if (!mJoshigeCommonIf.getPopupIds().equals("")) {
					Intent intent = new Intent(WebviewActivity.this, PopupbannerActivity.class);
					intent.putExtra("activity_name", "webview");
					startActivity(intent);
				}
			}
        }

		
		
        /**
         * 起動時アクセス
         */
        protected void sendGetRequestAppStart() {
        	// Shares its setup with the other requests: user agent from the helper, WebView
        	// cookies for the URL, redirects off, no expect-continue, 5 s connect and 10 s read
        	// timeouts; any status below 400 is read as a JSON body and all errors are swallowed.
        	String url = jsgpf_url + getString(R.string.jsg_app_start_url) + app_id;
            HttpGet httpGetObj = new HttpGet(url);

           String userVoltageAgentString = mJoshigeCommonIf.getUA();

            DefaultHttpClient httpClientObj = new DefaultHttpClient();
            HttpParams httpParamsObj = httpClientObj.getParams();
            InputStream inpurStreamObj = null;
            InputStreamReader inputStreamReaderObj = null;
            BufferedReader bufferedReaderObj = null;

          httpClientObj.getParams().setBooleanParameter("http.protocol.handle-redirects",false);
          HttpProtocolParams.setUseExpectContinue(httpClientObj.getParams(), false);

            HttpConnectionParams.setConnectionTimeout(httpParamsObj, 5000);
            HttpConnectionParams.setSoTimeout(httpParamsObj, 10000);
            httpParamsObj.setParameter(CoreProtocolPNames.USER_AGENT, userVoltageAgentString); 
            
            String cookie = CookieManager.getInstance().getCookie(url);
            httpGetObj.setHeader("Cookie",cookie);
            try {
             HttpResponse httpResponseObj = httpClientObj.execute(httpGetObj);
             if(httpResponseObj.getStatusLine().getStatusCode() < 400) {
            	 inpurStreamObj = httpResponseObj.getEntity().getContent();
                 inputStreamReaderObj = new InputStreamReader(inpurStreamObj);
                 bufferedReaderObj = new BufferedReader(inputStreamReaderObj);
                 StringBuilder stringBuilderObj = new StringBuilder();
                 String sLine = "";
                 while((sLine = bufferedReaderObj.readLine()) != null) {
                	 stringBuilderObj.append(sLine);
                 }
                 String json = stringBuilderObj.toString();
                 String snsId = mJoshigeCommonIf.get_json_parameter(json, "sns_id");
                 String logFlag = mJoshigeCommonIf.get_json_parameter(json, "log_flag");
                 
                 // jlogテーブル保存
           	   	mJoshigeLogIf.saveJoshigeLog(snsId, logFlag); 
        	   	
        	   	// The SNS id from the reply is stored only when none is saved yet; the start time
        	   	// is saved again with its current value.
        	   	mJoshigeCommonIf.loadAppStartData();
        	   	String installSnsId = mJoshigeCommonIf.getAppSnsId();
        	   	String installDate = mJoshigeCommonIf.getAppStartTime();
        	   	//SNS IDが未保存の場合は保存する
        	   	if(installSnsId.equals("")){
        	   		mJoshigeCommonIf.setAppSnsId(snsId);
        	   		mJoshigeCommonIf.setAppStartTime(installDate);
        	   		mJoshigeCommonIf.saveAppStartData();
        	   	}
             }
         } catch(Exception e) {                              
         } finally {
             try {
                 if(bufferedReaderObj != null){
                	 bufferedReaderObj.close();
                 }
                 if(inpurStreamObj != null){
                	 inpurStreamObj.close();
                 } 
                 if(inputStreamReaderObj != null){
                	 inputStreamReaderObj.close();
                }
	       	    } catch(IOException e) {
	       	    }
         }
	}
        
        /**
         *  TerminalKey更新リクエスト 
         */
        protected Boolean sendGetRequestTerminalRegist(String terminakKey) {
        	// Posts the terminal key, app id and unique ID as a UTF-8 form; because redirects are
        	// off, the reply is read from its Location header. After the response prefix is
        	// removed, "status=0..." means success: substring(7, 8) is the character after
        	// "status=".
        	Boolean returnValue = false;
        	String url = jsgpf_url + getString(R.string.terminal_regist_request_url);
        	
            HttpPost httpPostObj = new HttpPost(url);

           String userVoltageAgentString = mJoshigeCommonIf.getUA();

            DefaultHttpClient httpClientObj = new DefaultHttpClient();
            HttpParams httpParamsObj = httpClientObj.getParams();
            InputStream inpurStreamObj = null;
            InputStreamReader inputStreamReaderObj = null;
            BufferedReader bufferedReaderObj = null;

          httpClientObj.getParams().setBooleanParameter("http.protocol.handle-redirects",false);
          HttpProtocolParams.setUseExpectContinue(httpClientObj.getParams(), false);

            HttpConnectionParams.setConnectionTimeout(httpParamsObj, 5000);
            HttpConnectionParams.setSoTimeout(httpParamsObj, 10000);
            httpParamsObj.setParameter(CoreProtocolPNames.USER_AGENT, userVoltageAgentString);
            String cookie = CookieManager.getInstance().getCookie(url);
            httpPostObj.setHeader("Cookie", cookie);

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("terminal_key", terminakKey));
            params.add(new BasicNameValuePair("app_id", app_id));
            params.add(new BasicNameValuePair("vlink_key",VLinkHelper.getUniqueID()));
        	try {
				httpPostObj.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
            try {
             HttpResponse httpResponseObj = httpClientObj.execute(httpPostObj);
         	 
             if(httpResponseObj.getStatusLine().getStatusCode() < 400) {
            	 inpurStreamObj = httpResponseObj.getEntity().getContent();
                 inputStreamReaderObj = new InputStreamReader(inpurStreamObj);
                 bufferedReaderObj = new BufferedReader(inputStreamReaderObj);
                 StringBuilder stringBuilderObj = new StringBuilder();
                 String sLine = "";
                 while((sLine = bufferedReaderObj.readLine()) != null) {
                	 stringBuilderObj.append(sLine + "\r\n");
                 }
                 
                 //レスポンスの解析処理
                 String strNewUrl = "";
                Header[] sHeaders = httpResponseObj.getHeaders("location");
 				if (sHeaders != null && sHeaders.length > 0) 
 				{
 					strNewUrl = sHeaders[0].getValue() ;
 				}
 				strNewUrl = strNewUrl.replace(getString(R.string.terminal_regist_response_url), "");
            	String text;
            	if (strNewUrl.startsWith("status="))
            	{
            		text = strNewUrl.substring(7, 8);
            		if (text.equals("0"))
            		{
            			returnValue = true;
            		}
            	}
         	   
            }
         } catch(Exception e) {                              
         } finally {
             try {
            		asyncTask = false;
                 if(bufferedReaderObj != null){
                	 bufferedReaderObj.close();
                 }
                 if(inpurStreamObj != null){
                	 inpurStreamObj.close();
                 } 
                 if(inputStreamReaderObj != null){
                	 inputStreamReaderObj.close();
                }
	       	    } catch(IOException e) {
	       	    }
         } 
         return returnValue;
        }

        /**
         *  AdID,会員情報　リクエスト 
         */
        protected Boolean sendGetRequestAdIdRegist() {
        	// Sends the SNS id, ad ID, unique ID and install date as query parameters, plus a
        	// yyyyMMddHHmmss timestamp; success is a JSON result of "1".
        	Boolean returnValue = false;
        	
        	//タイムスタンプ
        	Date date = new Date();
	    	SimpleDateFormat dateFormat = mJoshigeCommonIf.getDateFormat("yyyyMMddHHmmss");
	    	String timeStamp;
			timeStamp = dateFormat.format(date);
        	
	    	// パラメータ セット
	    	mJoshigeCommonIf.loadAppStartData();
	    	String getParamSnsId = getString(R.string.ad_id_regist_param_sns_id) + mJoshigeCommonIf.getAppSnsId();
	    	String getParamAdId = getString(R.string.ad_id_regist_param_ad_id) + VLinkHelper.getVLinkAccd();
	    	String getParamTerminalKey = getString(R.string.ad_id_regist_param_terminal_key) + VLinkHelper.getUniqueID();
	    	String getParamInstallDate = getString(R.string.ad_id_regist_param_install_date) + mJoshigeCommonIf.getAppStartTime();
	    	String getParams = getParamSnsId + "&" + getParamAdId + "&" + getParamTerminalKey + "&" + getParamInstallDate;
	    	
        	// URL セット
        	String url = site_url + getString(R.string.ad_id_regist_request_url) + getParams + "&" + getString(R.string.site_param_timestamp) +timeStamp;
        	
            HttpGet httpGetObj = new HttpGet(url);

           String userVoltageAgentString = mJoshigeCommonIf.getUA();

            DefaultHttpClient httpClientObj = new DefaultHttpClient();
            HttpParams httpParamsObj = httpClientObj.getParams();
            InputStream inpurStreamObj = null;
            InputStreamReader inputStreamReaderObj = null;
            BufferedReader bufferedReaderObj = null;

          httpClientObj.getParams().setBooleanParameter("http.protocol.handle-redirects",false);
          HttpProtocolParams.setUseExpectContinue(httpClientObj.getParams(), false);

            HttpConnectionParams.setConnectionTimeout(httpParamsObj, 5000);
            HttpConnectionParams.setSoTimeout(httpParamsObj, 10000);
            httpParamsObj.setParameter(CoreProtocolPNames.USER_AGENT, userVoltageAgentString);
            String cookie = CookieManager.getInstance().getCookie(url);
            httpGetObj.setHeader("Cookie", cookie);

            try {
             HttpResponse httpResponseObj = httpClientObj.execute(httpGetObj);
         	 
             if(httpResponseObj.getStatusLine().getStatusCode() < 400) {
            	 inpurStreamObj = httpResponseObj.getEntity().getContent();
                 inputStreamReaderObj = new InputStreamReader(inpurStreamObj);
                 bufferedReaderObj = new BufferedReader(inputStreamReaderObj);
                 StringBuilder stringBuilderObj = new StringBuilder();
                 String sLine = "";
                 while((sLine = bufferedReaderObj.readLine()) != null) {
                	 stringBuilderObj.append(sLine + "\r\n");
                 }
                 
                 //レスポンスの解析処理
                 String json = stringBuilderObj.toString();
                 
                 //無駄な改行が入るので削除します
                 json = json.replace("\r\n", "");
                 // Line breaks added while reading are removed before the JSON value is looked up.
                 String result = mJoshigeCommonIf.get_json_parameter(json, AD_ID_REGIST_PARAM_RESULT);
            	   if (result.equals("1")) {
            		   returnValue = true;
            	   }
             }
         } catch(Exception e) {                              
         } finally {
             try {
            		asyncTask = false;
                 if(bufferedReaderObj != null){
                	 bufferedReaderObj.close();
                 }
                 if(inpurStreamObj != null){
                	 inpurStreamObj.close();
                 } 
                 if(inputStreamReaderObj != null){
                	 inputStreamReaderObj.close();
                }
	       	    } catch(IOException e) {
	       	    }
         } 
         return returnValue;
        }

        
        /**
		 * 起動ごとのサーバアクセス(バナーリクエスト)
		 */
		protected void sendGetRequestPopupBanner() {
			// Reads the status from the Location header once the response prefix is removed; on
			// OK, everything after the first '[' is stripped of braces, quotes and ']'. For
			// example [{"a":"1"}] becomes a:1, and only a non-empty result is saved as popup IDs.
			String url =
					jsgpf_url +
					getString(R.string.pop_up_banner_request_url);
			
			HttpPost httpPostObj = new HttpPost(url);
            
           String userVoltageAgentString = mJoshigeCommonIf.getUA();
            
            
            DefaultHttpClient httpClientObj = new DefaultHttpClient();
            HttpParams httpParamsObj = httpClientObj.getParams();
            InputStream inpurStreamObj = null;
            InputStreamReader inputStreamReaderObj = null;
            BufferedReader bufferedReaderObj = null;
            
            
          httpClientObj.getParams().setBooleanParameter("http.protocol.handle-redirects",false);
          HttpProtocolParams.setUseExpectContinue(httpClientObj.getParams(), false);
          
            
            HttpConnectionParams.setConnectionTimeout(httpParamsObj, 5000);
            HttpConnectionParams.setSoTimeout(httpParamsObj, 10000);
            httpParamsObj.setParameter(CoreProtocolPNames.USER_AGENT, userVoltageAgentString);
           String cookie = CookieManager.getInstance().getCookie(url);
           httpPostObj.setHeader("Cookie",cookie);
            
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("app_id", app_id));
        	try {
				httpPostObj.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
            try {
	            HttpResponse httpResponseObj = httpClientObj.execute(httpPostObj);
	                if(httpResponseObj.getStatusLine().getStatusCode() < 400) {
	               	 inpurStreamObj = httpResponseObj.getEntity().getContent();
	                    inputStreamReaderObj = new InputStreamReader(inpurStreamObj);
	                    bufferedReaderObj = new BufferedReader(inputStreamReaderObj);
	                    StringBuilder stringBuilderObj = new StringBuilder();
	                    String sLine = "";
	                    while((sLine = bufferedReaderObj.readLine()) != null) {
	               	 stringBuilderObj.append(sLine + "\r\n");
	                    }
	                    
	            	   //レスポンスの解析処理
	                    String strNewUrl = "";
	                    Header[] sHeaders = httpResponseObj.getHeaders("location");
	    				if (sHeaders != null && sHeaders.length > 0) 
	    				{
	    					strNewUrl = sHeaders[0].getValue() ;
	    				}
	            	   strNewUrl = strNewUrl.replace(getString(R.string.pop_up_banner_response_url), "");

	            	   String text = mJoshigeCommonIf.get_json_parameter(strNewUrl, "status");

	            	   // "["以降から記号を削除してバナーIDの文字列にする
	            	   if (text.equals(POPUP_BANNER_STATUS_OK)) {
	            		   int index = strNewUrl.indexOf("[");
	            		   if (index != -1) {
	            			   text = strNewUrl.substring(index+1);
	            			   try {
	            				   text = text.replace("{", "");
	            				   text = text.replace("}", "");
	            				   text = text.replaceAll("\"", "");
	            				   text = text.replace("]", "");
								} catch (IllegalArgumentException e) {
								} catch (Exception e) {
	   		           		throw new RuntimeException(e);
								}
	            		   } else{
	            			   text = "";
	            		   }
	            		   if (! text.equals("")) {

	            		   	mJoshigeCommonIf.savePopupIds(text);
	                	   }
	            	   }

                 } 
         } catch(Exception e) {                              
			} finally {
	            try {
	               if(bufferedReaderObj != null){
	              	 bufferedReaderObj.close();
	               }
	               if(inpurStreamObj != null){
	              	 inpurStreamObj.close();
	               } 
	               if(inputStreamReaderObj != null){
	              	 inputStreamReaderObj.close();
	              }
		       	    } catch(IOException e) {
		       	    }
	        }
		}

		/**
		 * commit writes synchronously, which is fine here since this runs on the background
		 * thread.
		 */
		private void saveAdIdRegistResult(boolean getAdIdRegistResult)
		{
			SharedPreferences pref = getSharedPreferences(getString(R.string.preference_name_ad_id_regist), Context.MODE_PRIVATE);
			SharedPreferences.Editor e = pref.edit();
			e.putBoolean(getString(R.string.preference_key_ad_id_regist_result), getAdIdRegistResult);
			e.commit();
		}

		
    }
    
    
    /**
     * セッションチェックリクエスト
     * AsyncTask<String, Integer, Long>
     * 実行前にいろいろな処理をしたい場合は、onPreExecuteメソッドをオーバーライド
     * バックグランドで処理をしたい場合は、doInBackgroundメソッドをオーバーライド
     * 処理中にUIスレッドでなんらかの処理したい場合、onProgressUpdateメソッドをオーバーライド
     * 処理後になんらかの処理をしたい場合は、onPostExecuteメソッドをオーバーライド
     */
    public class CheckSessionAsyncTask extends AsyncTask<String, Integer, Long> {



		/**
		 * Sends a transfer-kind session check after a successful data transfer; its finally block
		 * clears asyncTask, which lets the next background request start.
		 */
		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected Long doInBackground(String... string) {
            sendGetCheckSession();
			return 0L;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Long result) {
        }
		/**
		 * Posts call_kind with CALL_KIND_TRANSFER, using the same client setup and cookies as the
		 * other requests.
		 */
		protected void sendGetCheckSession() {
	    	String url = jsgpf_url + getString(R.string.session_check_url);
	        HttpPost httpPostObj = new HttpPost(url);

	       String userVoltageAgentString = mJoshigeCommonIf.getUA();

	        DefaultHttpClient httpClientObj = new DefaultHttpClient();
	        HttpParams httpParamsObj = httpClientObj.getParams();
	        InputStream inpurStreamObj = null;
	        InputStreamReader inputStreamReaderObj = null;
	        BufferedReader bufferedReaderObj = null;

	      httpClientObj.getParams().setBooleanParameter("http.protocol.handle-redirects",false);
	      HttpProtocolParams.setUseExpectContinue(httpClientObj.getParams(), false);

	        HttpConnectionParams.setConnectionTimeout(httpParamsObj, 5000);
	        HttpConnectionParams.setSoTimeout(httpParamsObj, 10000);
	        httpParamsObj.setParameter(CoreProtocolPNames.USER_AGENT, userVoltageAgentString);

	       String cookie = CookieManager.getInstance().getCookie(url);
	        httpPostObj.setHeader("Cookie", cookie);
	        
	        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("call_kind", CALL_KIND_TRANSFER));
			
			try {
				httpPostObj.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	        try {
	         HttpResponse httpResponseObj = httpClientObj.execute(httpPostObj);
	         if(httpResponseObj.getStatusLine().getStatusCode() < 400) {
	        	 inpurStreamObj = httpResponseObj.getEntity().getContent();
	             inputStreamReaderObj = new InputStreamReader(inpurStreamObj);
	             bufferedReaderObj = new BufferedReader(inputStreamReaderObj);
	             StringBuilder stringBuilderObj = new StringBuilder();
	             String sLine = "";
	             while((sLine = bufferedReaderObj.readLine()) != null) {
	            	 stringBuilderObj.append(sLine);
	             }
	             String json = stringBuilderObj.toString();
	             String status = mJoshigeCommonIf.get_json_parameter(json, "status");
	             String member_status = mJoshigeCommonIf.get_json_parameter(json, "member_status");
	          }
	     } catch(Exception e) {                              
	      } finally {
	         try {
	       	asyncTask = false;
	      	 if(bufferedReaderObj != null){
	      		 bufferedReaderObj.close();
	      	 }
	      	 if(inpurStreamObj != null){
	      		 inpurStreamObj.close();
	      	 } 
	      	 if(inputStreamReaderObj != null){
	      		 inputStreamReaderObj.close();
	      	 }
	    	    } catch(IOException e) {
	    	    }
	     } 
		}
    }

    /**
     * デバイスタイム送信リクエスト
     * AsyncTask<String, Integer, Long>
     * 実行前にいろいろな処理をしたい場合は、onPreExecuteメソッドをオーバーライド
     * バックグランドで処理をしたい場合は、doInBackgroundメソッドをオーバーライド
     * 処理中にUIスレッドでなんらかの処理したい場合、onProgressUpdateメソッドをオーバーライド
     * 処理後になんらかの処理をしたい場合は、onPostExecuteメソッドをオーバーライド
     */
    public class DeviceTimeAsyncTask extends AsyncTask<String, Integer, Long> {



		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected Long doInBackground(String... string) {
            sendDiviceTime();
			return 0L;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Long result) {
        }
		
		/**
		 * Sends the helper's device times URL-encoded in UTF-8 with the app id and SNS id; the
		 * encoded value is saved as the device time only if the JSON reply contains "status" with
		 * value "1", and asyncTask is cleared in every case.
		 */
		protected void sendDiviceTime() {

			String deviceTime = null;
			String getParamAppId = getString(R.string.site_param_open_app_id) + app_id;
			mJoshigeCommonIf.loadAppStartData();
			String getParamSnsId = getString(R.string.site_param_open_owner_id) + mJoshigeCommonIf.getAppSnsId();
			
			try {
				deviceTime = URLEncoder.encode(mJoshigeCommonIf.getDeviceTimes(),"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String url = site_url + getString(R.string.send_device_time_url) + deviceTime + "&" + getParamAppId + "&" + getParamSnsId;

			HttpGet httpGetObj = new HttpGet(url);

			String userVoltageAgentString = mJoshigeCommonIf.getUA();

			DefaultHttpClient httpClientObj = new DefaultHttpClient();
			HttpParams httpParamsObj = httpClientObj.getParams();
			InputStream inpurStreamObj = null;
			InputStreamReader inputStreamReaderObj = null;
			BufferedReader bufferedReaderObj = null;

			httpClientObj.getParams().setBooleanParameter("http.protocol.handle-redirects",false);
			HttpProtocolParams.setUseExpectContinue(httpClientObj.getParams(), false);

			HttpConnectionParams.setConnectionTimeout(httpParamsObj, 5000);
			HttpConnectionParams.setSoTimeout(httpParamsObj, 10000);
			httpParamsObj.setParameter(CoreProtocolPNames.USER_AGENT, userVoltageAgentString);

			String cookie = CookieManager.getInstance().getCookie(url);
			httpGetObj.setHeader("Cookie", cookie);
			try {
				HttpResponse httpResponseObj = httpClientObj.execute(httpGetObj);
				if(httpResponseObj.getStatusLine().getStatusCode() < 400) {
					inpurStreamObj = httpResponseObj.getEntity().getContent();
					inputStreamReaderObj = new InputStreamReader(inpurStreamObj);
					bufferedReaderObj = new BufferedReader(inputStreamReaderObj);
					StringBuilder stringBuilderObj = new StringBuilder();
					String sLine = "";
					while((sLine = bufferedReaderObj.readLine()) != null) {
						stringBuilderObj.append(sLine);
					}
					String json = stringBuilderObj.toString();
					String status = mJoshigeCommonIf.get_json_parameter(json, "status");
					if ((json.indexOf("status") != -1) && (status.equals("1"))) {
						mJoshigeCommonIf.saveDeviceTime(deviceTime);
					}
				}
			} catch(Exception e) {                              
			} finally {
				try {
					asyncTask = false;
					if(bufferedReaderObj != null){
						bufferedReaderObj.close();
					}
					if(inpurStreamObj != null){
						inpurStreamObj.close();
					} 
					if(inputStreamReaderObj != null){
						inputStreamReaderObj.close();
					}
				} catch(IOException e) {
				}
			}
		}
    }
    
    /**
     * Downloads an image from a link option and saves it to external storage, then shows a dialog
     * on the UI thread saying whether the save succeeded.
     */
    public class SaveImageAsyncTask extends AsyncTask<String, Integer, Long> {
    	String _dlImageUrl;
    	boolean _saveImage;
    	
    	public SaveImageAsyncTask(String dlImageUrl) {
    		_dlImageUrl = dlImageUrl;
		}
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Long doInBackground(String... string) {
			_saveImage = saveImage();
			return 0L;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		@Override
		protected void onPostExecute(Long result) {
			String alertMessage;
			if (_saveImage) {
				alertMessage = "Image saved.";
			} else {
				alertMessage = "Image saving failed.";
			}
    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WebviewActivity.this);
    		alertDialogBuilder.setMessage(alertMessage);
    		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    			@Override
				public void onClick(DialogInterface dialog, int which) {
    			}
    		});
    		alertDialogBuilder.setCancelable(false);
    		AlertDialog alertDialog = alertDialogBuilder.create();
        	alertDialog.show();
		}
		
		/**
		 * Download errors are ignored here; saving needs mounted external storage, writes to an
		 * "images" folder at its root with the current time in ms as file name, compresses to JPEG
		 * at quality 100, and then has the media scanner index the file so it shows in the
		 * gallery.
		 */
		private boolean saveImage() {
			boolean returnValue = false;
			// 変数説明
			// BitmapImage  saveImage      :保存画像
			// String       galleryPath    :Galleryの保存ディレクトリ
			// String       saveImagePath  :画像ファイルと保存ディレクトリのフルパス
			// Outputstream out            :画像書き込み用のoutputStream
			Bitmap saveImage    = null;
			String galleryPath  = null;
	    	String saveImagePath = null;
	    	OutputStream out = null;

	    	try {
				//URLから画像をダウンロードします
				saveImage = this.getBitmapImage();
			} catch(Exception e) {
			}
			// 外部ストレージに画像ファイルの書き込み準備ができているか確認
			if (this.sdcardWriteReady()) {
				try {
					File file = new File(Environment.getExternalStorageDirectory().getPath() + "/images/");
			        // ディレクトリの有無の確認
					if (! file.exists()){
						// 無かったらディレクトリ作成
			            file.mkdir();
			        }
					// 外部ディレクトリパスを取得
					galleryPath = file.getAbsolutePath();
			        // 保存ファイル名を現在時刻で設定
			        saveImagePath = galleryPath + "/" + System.currentTimeMillis() + ".jpg";
			        // FileOutputStream の作成
			        out = new FileOutputStream(saveImagePath);
			        // 画像をjpegで保存
			        saveImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
			        // FileOutputStream を閉じる
			        out.flush();
			        out.close();
	                // ギャラリーに登録(端末に保存完了となる)
	    			String paths[] = {saveImagePath};
	    			String mimeTypes[] = {"image/jpeg"};
	    			MediaScannerConnection.scanFile(WebviewActivity.this.getApplicationContext(), paths, mimeTypes, null);
	    			returnValue = true;
				} catch (Exception e) {
				    returnValue = false;
				    try {
				    	if (out != null) {
				    		out.close();
				    	}
				    } catch (IOException closeError) {
				    }
				}
			}
			return returnValue;			
		}
		/**
		 * Decodes the body only on HTTP 200 and then aborts the request to release the connection;
		 * protocol and IO errors return null.
		 */
		private Bitmap getBitmapImage() {
			//URLからダウンロードしたファイルをBitmap画像にして返します
			Bitmap bmp = null;
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet hg = new HttpGet(_dlImageUrl);
				HttpResponse httpResponse = httpClient.execute(hg);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {        
					bmp = BitmapFactory.decodeStream(httpResponse.getEntity().getContent());
					hg.abort();
			    }
			} catch (ClientProtocolException e) {
				bmp = null;
			} catch (IOException e) {
				bmp = null;
			}
			return bmp;
		}
		/**
		 * Writing is allowed only when the storage state is MEDIA_MOUNTED, meaning mounted with
		 * read and write access.
		 */
		private boolean sdcardWriteReady() {
			//外部ストレージに書き込み可能かチェック
		    String state = Environment.getExternalStorageState();
		    return Environment.MEDIA_MOUNTED.equals(state);
		}
    }
}
