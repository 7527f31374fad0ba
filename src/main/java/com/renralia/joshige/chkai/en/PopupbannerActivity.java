/*
 * Shows a queue of popup banners, one at a time, in a WebView laid over the screen, and can open a
 * second overlay WebView from special links inside a banner. onCreate wires up the views, and
 * findWebViews parses the stored comma-separated popup ids into a list. onResume, and the end of
 * each close animation, call popupWebview, which POSTs the next id and sizes the popup from the
 * display width. When the list runs out, the read time is saved, the stored ids are cleared, and
 * the activity finishes or hands over to WebviewActivity. Several static flags on WebviewActivity
 * are set along the way, so that activity can tell how the popup flow ended.
 */
package com.renralia.joshige.chkai.en;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renralia.joshige.chkai.en.util.JsgCommonHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Both WebViews turn JavaScript on in findWebViews, which is why the lint warning is suppressed
 * for the whole class.
 */
@SuppressLint("SetJavaScriptEnabled")
public class PopupbannerActivity extends BaseActivity{

	// Joshige Common IF
	private JsgCommonHelper mJoshigeCommonIf;
	/**
	 * Base URL chosen in onCreate from debug_flag; popupWebview adds the banner display path to it
	 * for every POST.
	 */
	private String jsgpf_url;

	// 各種リソース
	private WebView popupBannerWebView;
	/**
	 * Outer frame of the banner popup; onResume only loads a banner while this is not VISIBLE, so
	 * resuming never skips ahead in the queue.
	 */
	private RelativeLayout popupBannerLayout;
	private RelativeLayout popupWebViewLayout;
	private RelativeLayout popupBannerBackLayout;
	private LinearLayout menuBarLayout;
	private LinearLayout menuBarImageLayout;


	private ImageView menuBarImage;
	private Button popupBannerCloseButton;
	private Button jsgWebViewCloseButton;
	private Button backButton;
	private Button reloadButton;
	private Button mypageButton;
	private Button roomButton;
	private Button menuButton;
	private ImageView backImage;
	/**
	 * VISIBLE between onPageStarted and onPageFinished; the banner touch listener swallows all
	 * touches while it is shown.
	 */
	private View popupBannerLoadView;
	private View jsgAnnounceLoadView;
	/**
	 * One animation instance is shared by both close buttons; onAnimationEnd works out which
	 * overlay closed by checking jsgAnnounceLayout's visibility.
	 */
	private Animation scaleAnimation;
	private ProgressBar popupBannerProgressBar;
	private ProgressBar jsgWebViewProgressBar;

	/**
	 * Second overlay, opened by link-key URLs in the banner; it must stay VISIBLE until its close
	 * animation ends, or that end is taken as a banner close.
	 */
	private RelativeLayout jsgAnnounceLayout;
	private WebView  jsgAnnounceWebView;
	private RelativeLayout jsgAnnounceWebViewLayout;

	// 横幅
	private float displayWidth = 0;
	// high
	private static final int HIGH_STATUS_BAR_HEIGHT = 38;
	// medium
	private static final int MEDIUM_STATUS_BAR_HEIGHT = 25;
	// low
	private static final int LOW_STATUS_BAR_HEIGHT = 19;
	// xhigh
	private static final int XHIGH_STATUS_BAR_HEIGHT = 50;

	// 縦幅
	private float displayHeight = 0;
	// ステータスバーを除く縦幅
	private float fullViewHeight = 0;

	// ポップアップレイアウトサイズ
	private float popupLayoutWidth = 0;
	/**
	 * The popup geometry fields are computed by popupWebview and reused unchanged by the
	 * popup-size link branch, so the second overlay sits exactly over the banner.
	 */
	private float popupLayoutHeight = 0;

	// ポップアップWebViewの高さ
	private float popupWebviewLayoutHeight = 0;

	// ポップアップレイアウトポジション
	private float popupLayoutTopMargin = 0;
	private float popupLayoutLeftMargin = 0;
	/**
	 * Top margin of the inner WebView layout inside the popup; the full-screen link branch also
	 * subtracts three times this value from the overlay height.
	 */
	private float popupWebviewTopMargin = 0;

	// 閉じるボタンレイアウトサイズ
	private float closeButtonWidth = 0;
	/**
	 * Close button size, scaled from the 320-wide base by popupWebview and reused for the announce
	 * overlay's close button.
	 */
	private float closeButtonHeight = 0;

	// ポップアップバナーするループ用
	private int popupBannerListNumber = 0;
	/**
	 * Number of entries in popupIdList; an id is still pending while popupBannerCount-1 >=
	 * popupBannerListNumber.
	 */
	private int popupBannerCount = 0;
	/**
	 * Popup ids in display order; popupBannerListNumber indexes the next one to POST.
	 */
	private ArrayList<String> popupIdList = null;

	/**
	 * Raw id string read from the helper; an empty string becomes a one-entry list holding "".
	 */
	private String popupIds = "";

	/**
	 * Caller tag from the intent's activity_name extra; "attention" and "webview" pick different
	 * behaviour on finish, pause and error.
	 */
	private String activityName = "";

/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// findViewById only works after setContentView, and findWebViews must run before the first
		// onResume, because popupWebview reads popupIdList and both WebViews.
		super.onCreate(savedInstanceState);

		// Joshige Common IF
		if(getString(R.string.debug_flag).equals("1")){
			jsgpf_url = getString(R.string.joshige_test_url);
		}else{
			jsgpf_url = getString(R.string.joshige_url);
		}
		mJoshigeCommonIf = new JsgCommonHelper(this);
		// Marks the banner flow as running; onPause reads this flag to decide whether to set
		// popupRestart.
		WebviewActivity.popupBannerActive = true;

		// Viewのインスタンスを生成
		setContentView(R.layout.activity_popupbanner);

		// ポップアップレイアウト
		popupBannerLayout = (RelativeLayout) findViewById(R.id.popupbannerLayout);
		// Starts hidden so that the first onResume sees it as not VISIBLE and loads the first
		// banner.
		popupBannerLayout.setVisibility(View.GONE);

		scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_anim);
		// Runs when either close button's animation finishes: it either advances the banner queue
		// or hides the announce overlay.
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE here means the banner's close button started the animation, since the
				// announce close leaves its layout VISIBLE until this point.
				if(jsgAnnounceLayout.getVisibility() == View.GONE){
					String popupID = "";
					// popupWebview has already moved the index past the banner just shown; with
					// ids "a,b", the first close sees 1 >= 1 and picks "b", and the second sees 1
					// >= 2 as false and leaves popupID empty.
					if(popupBannerCount-1 >= popupBannerListNumber){
						popupID = popupIdList.get(popupBannerListNumber);
					}
					popupBannerLayout.setVisibility(View.GONE);
					// WebViewデータの初期化
					clearWebView(popupBannerWebView);
					// An empty id, whether the queue is used up or the stored id string was empty,
					// ends the flow instead of loading another banner.
					if(!popupID.equals("")){
						popupWebview();
					}else{
						long now = System.currentTimeMillis();
						String readdate = String.valueOf(now);
						// The read time is stored as epoch milliseconds in text form, and the ids
						// are cleared so the same banners are not queued again.
						mJoshigeCommonIf.savePopupReadDate(readdate);
						mJoshigeCommonIf.savePopupIds("");
						// When started from the attention screen, WebviewActivity is launched with
						// the "popupBanner" tag before this activity closes.
						if(activityName.equals("attention")){
							Intent intent = new Intent(PopupbannerActivity.this, WebviewActivity.class);
							intent.putExtra("activity_name", "popupBanner");
							startActivity(intent);
							finish();
						}else{
							// startNotify is reset only when no restart was flagged by onPause.
							if(!WebviewActivity.popupRestart) WebviewActivity.startNotify = false;
							finish();
						}
					}
				}else{
					// Only the announce overlay closes; the banner below it stays up and the queue
					// does not advance.
					jsgAnnounceLayout.setVisibility(View.GONE);
					// WebViewデータの初期化
					clearWebView(jsgAnnounceWebView);
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		popupWebViewLayout = (RelativeLayout) findViewById(R.id.popupWebViewLayout);

		// WebViewやProgressBar等のインスタンス取得
		findWebViews();

		// リソースの取得
		backImage = (ImageView) findViewById(R.id.popupBannerBackImage);
		menuBarImageLayout = (LinearLayout)findViewById(R.id.menuBarImageLayout);
		menuBarImage = (ImageView)findViewById(R.id.menuBar);
		// メニューバー
		menuBarLayout = (LinearLayout) findViewById(R.id.menuBarLayout);
		// 戻る
		backButton = (Button) findViewById(R.id.backButton);
		// リロード
		reloadButton = (Button) findViewById(R.id.reloadButton);
		// マイページ
		mypageButton = (Button) findViewById(R.id.mypageButton);
		// 部屋一覧
		roomButton = (Button) findViewById(R.id.roomButton);
		// メニュー
		menuButton = (Button) findViewById(R.id.menuButton);

		// タブレットの場合、バック画像をリサイズ
		if(mJoshigeCommonIf.checkIsTablet()){
			// On tablets the background image, menu bar and its buttons get explicit sizes based
			// on two thirds of the display width.
			resizeTabletBackground();
		}

		// 背景レイアウト
		popupBannerBackLayout = (RelativeLayout) findViewById(R.id.popupBannerBackLayout);
		// The background layout stays hidden unless onResume sees the "attention" caller.
		popupBannerBackLayout.setVisibility(View.GONE);

		// ローディングView
		popupBannerLoadView = findViewById(R.id.popupBannerLoadView);
		// 閉じるボタン
		popupBannerCloseButton = (Button) findViewById(R.id.popupBannerCloseButton);
		// The close button starts the shared scale animation; the next banner is loaded only when
		// that animation ends.
		popupBannerCloseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PopupBannerCloseButton_OnClick();
			}
		});
		// ProgressBar
		popupBannerProgressBar = (ProgressBar) findViewById(R.id.popupBannerProgressBar);

		jsgAnnounceLayout = (RelativeLayout) findViewById(R.id.jsgAnnounceLayout);
		jsgAnnounceLayout.setVisibility(View.GONE);
		jsgWebViewCloseButton = (Button) findViewById(R.id.jsgWebViewCloseButton);
		// Closing the announce overlay uses the same animation, and the listener tells the two
		// cases apart by jsgAnnounceLayout's visibility.
		jsgWebViewCloseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				JsgWebViewCloseButton_OnClick();
			}
		});
		jsgAnnounceWebViewLayout = (RelativeLayout) findViewById(R.id.jsgAnnounceWebViewLayout);
		jsgWebViewProgressBar = (ProgressBar) findViewById(R.id.jsgWebViewProgressBar);
		jsgAnnounceLoadView = findViewById(R.id.jsgAnnounceLoadView);
	}

	/**
	 * 当アクティビティ開始時のハンドラ
	 */
	@Override
	public void onResume(){
		super.onResume();

		// The intent is read on every resume, and activityName keeps the last value for onPause,
		// the animation listener and the error dialog.
		activityName = getIntent().getStringExtra("activity_name");
		if(activityName.equals("attention")){
			popupBannerBackLayout.setVisibility(View.VISIBLE);
		}
		// A banner already on screen after a pause is left as it is; otherwise the next queued id
		// is loaded.
		if(popupBannerLayout.getVisibility() != View.VISIBLE) popupWebview();
	}

	/**
	 * 当アクティビティPAUSE時のハンドラ
	 */
	@Override
	public void onPause(){
		super.onPause();

		// Leaving while a banner flow started from the webview caller is active records that the
		// popup should be restarted.
		if(activityName.equals("webview") && WebviewActivity.popupBannerActive){
			WebviewActivity.popupRestart = true;
		}
	}

	/**
	 * 当アクティビティ終了時のハンドラ
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();

		// WebViewクリア
		if(popupBannerWebView != null){
			// Each WebView is stopped, its clients are detached, and it is destroyed, then the
			// field is nulled so later null checks skip it.
			popupBannerWebView.clearCache(true);
			popupBannerWebView.clearHistory();
			popupBannerWebView.stopLoading();
			popupBannerWebView.setWebChromeClient(null);
			popupBannerWebView.setWebViewClient(null);
			popupBannerWebView.destroy();
			popupBannerWebView = null;
		}

		// WebViewクリア
		if(jsgAnnounceWebView != null){
			jsgAnnounceWebView.clearCache(true);
			jsgAnnounceWebView.clearHistory();
			jsgAnnounceWebView.stopLoading();
			jsgAnnounceWebView.setWebChromeClient(null);
			jsgAnnounceWebView.setWebViewClient(null);
			jsgAnnounceWebView.destroy();
			jsgAnnounceWebView = null;
		}
	}

	/**
	 * 戻るキーを無効にする
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ){
		// Only the back key bypasses super and returns false; every other key gets the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// アプリの強制終了もしくはバックグラウンド移行のみ許可する
			return false;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	public void findWebViews(){

		// Splits on commas only when one is present: "a,b" gives [a, b] and a count of 2, while
		// "a" or "" gives a one-entry list. String.split drops trailing empty parts, so "a,b,"
		// also gives 2 entries.
		popupIds = mJoshigeCommonIf.getPopupIds();
		if(-1 != popupIds.indexOf(',')){
			String[] tmp_popupIdList = popupIds.split(",");
			popupIdList = new ArrayList<String>(Arrays.asList(tmp_popupIdList));
			popupBannerCount = popupIdList.size();
		}else{
			popupIdList = new ArrayList<String>();
			popupIdList.add(popupIds);
			popupBannerCount = popupIdList.size();
		}

		// WebViewをセットしてLayoutを取得
		popupBannerWebView = (WebView) findViewById(R.id.popupBannerWebView);
		// The banner client shows the loading view, handles network errors and intercepts link-key
		// URLs.
		popupBannerWebView.setWebViewClient(new CustomPopupBannerWebViewClient());

		// Returning true while the loading view is shown consumes the touch, so the page can't be
		// used mid-load; false lets the WebView handle it.
		popupBannerWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(popupBannerLoadView.getVisibility() == View.VISIBLE){
					return true;
				}
				return false;
			}
		});

		jsgAnnounceWebView = (WebView) findViewById(R.id.jsgAnnounceWebView);
		jsgAnnounceWebView.setWebViewClient(new CustomJsgAnnounceWebViewClient());

		jsgAnnounceWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(jsgAnnounceLoadView.getVisibility() == View.VISIBLE){
					return true;
				}
				return false;
			}
		});

		// Both WebViews share one private app directory as their storage database path, with DOM
		// storage enabled.
		String databasePath = this.getApplicationContext().getDir("localstorage", Context.MODE_PRIVATE).getPath();
		popupBannerWebView.getSettings().setDomStorageEnabled(true);
		popupBannerWebView.getSettings().setDatabasePath(databasePath);
		jsgAnnounceWebView.getSettings().setDomStorageEnabled(true);
		jsgAnnounceWebView.getSettings().setDatabasePath(databasePath);

		// User-Agent取得
		String ua = mJoshigeCommonIf.getUA();

		String ua1 = popupBannerWebView.getSettings().getUserAgentString();
		String ua2 = jsgAnnounceWebView.getSettings().getUserAgentString();

		// The helper's UA string is appended to each WebView's default user agent rather than
		// replacing it.
		popupBannerWebView.getSettings().setUserAgentString(ua1+ua);
		jsgAnnounceWebView.getSettings().setUserAgentString(ua2+ua);

		// ネイティブ処理JS仮
		popupBannerWebView.getSettings().setJavaScriptEnabled(true);
		jsgAnnounceWebView.getSettings().setJavaScriptEnabled(true);

		// キャッシュをクリア
		popupBannerWebView.clearCache(true);
		jsgAnnounceWebView.clearCache(true);

		// スクロールバーをオーバーレイ
		popupBannerWebView.setVerticalScrollbarOverlay(true);
		jsgAnnounceWebView.setVerticalScrollbarOverlay(true);

		// 仮想キーボードが正常に動作しない端末の制御
		// SC-04E
		if ("SC-04E".equals(Build.MODEL)) {
			popupBannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			jsgAnnounceWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// L-05E も同様
		else if("L-05E".equals(Build.MODEL)){
			popupBannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			jsgAnnounceWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Scales the tablet background to two thirds of the display width and the menu bar with its
	 * buttons by 1.25 times that factor. For example, a 1200-wide display gives size_x 800, a
	 * background of 800x1422, a factor of 3.125, a menu bar 1000x137, buttons 140x126, and margins
	 * f 49/5 and v 40/9 after the int casts.
	 */
	private void resizeTabletBackground(){
		float bg_w_size  = 320;
		float bg_h_size  = 569;
		float menuBar_w_size  = 320;
		float menuBar_h_size  = 44;
		float button_w_size = 45;
		float button_h_size = 40.5f;
		float button_f_x = 15.8f;
		float button_f_y = 1.75f;
		float button_v_x = 13f;
		float button_v_y = 3f;

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Uses the deprecated Display.getWidth, which gives the width in pixels.
		float size_x = ((float)display.getWidth() / 3) * 2;
		float resize_w_f = size_x / bg_w_size;
		float resize_h_f = (bg_h_size *  resize_w_f);
		// Equals (size_x / 320) * 1.25, so the menu bar and buttons grow a quarter more than the
		// background.
		float resize_size = (size_x / 320 / 4) * 5;
		bg_w_size = size_x;
		bg_h_size = resize_h_f;
		menuBar_w_size = menuBar_w_size*resize_size;
		menuBar_h_size = menuBar_h_size*resize_size;
		button_w_size = button_w_size*resize_size;
		button_h_size = button_h_size * resize_size;
		button_f_x = button_f_x * resize_size;
		button_v_x = button_v_x * resize_size;
		button_f_y = button_f_y * resize_size;
		button_v_y = button_v_y * resize_size;

		//-----------------------------------------------
		//アクティブ背景画像
		//-----------------------------------------------
		// LayoutParamsを取得
		RelativeLayout.LayoutParams bgLayoutParams = new RelativeLayout.LayoutParams((int)bg_w_size, (int)bg_h_size);
		bgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bgLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// レイアウトを設定
		backImage.setLayoutParams(bgLayoutParams);

		//-----------------------------------------------
		//メニューバーエリア（フレーム）
		//-----------------------------------------------
		// LayoutParamsを取得
		RelativeLayout.LayoutParams memuplayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,(int)menuBar_h_size);
		memuplayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// レイアウトを設定
		menuBarImageLayout.setLayoutParams(memuplayoutParams);

		//-----------------------------------------------
		//メニューバーエリア
		//-----------------------------------------------
		// LayoutParamsを取得
		RelativeLayout.LayoutParams menuLayoutParams = new RelativeLayout.LayoutParams((int)menuBar_w_size,(int)menuBar_h_size);
		menuLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		menuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// レイアウトを設定
		menuBarLayout.setLayoutParams(menuLayoutParams);

		//-----------------------------------------------
		//メニューバー背景画像
		//-----------------------------------------------
		// LayoutParamsを取得
		LinearLayout.LayoutParams menuImageParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		// レイアウトを設定
		menuBarImage.setLayoutParams(menuImageParams);

		//-----------------------------------------------
		// 戻るボタン
		//-----------------------------------------------
		// LayoutParamsを取得
		LinearLayout.LayoutParams leftButtonLayoutParams = new LinearLayout.LayoutParams((int)button_w_size,(int)button_h_size);
		leftButtonLayoutParams.setMargins((int)button_f_x,(int)button_f_y,0,0);
		// レイアウトを設定
		backButton.setLayoutParams(leftButtonLayoutParams);

		//-----------------------------------------------
		// リロードボタン
		//-----------------------------------------------
		// LayoutParamsを取得
		LinearLayout.LayoutParams reloadButtonLayoutParams = new LinearLayout.LayoutParams((int)button_w_size,(int)button_h_size);
		// Only the reload button uses the v margins; back, mypage, room and menu all use the f
		// margins.
		reloadButtonLayoutParams.setMargins((int)button_v_x,(int)button_v_y,0,0);
		// レイアウトを設定
		reloadButton.setLayoutParams(reloadButtonLayoutParams);

		//-----------------------------------------------
		// マイページボタン
		//-----------------------------------------------
		// LayoutParamsを取得
		LinearLayout.LayoutParams centerButton1LayoutParams = new LinearLayout.LayoutParams((int)button_w_size,(int)button_h_size);
		centerButton1LayoutParams.setMargins((int)button_f_x,(int)button_f_y,0,0);
		// レイアウトを設定
		mypageButton.setLayoutParams(centerButton1LayoutParams);

		//-----------------------------------------------
		// ルームボタン
		//-----------------------------------------------
		// LayoutParamsを取得
		LinearLayout.LayoutParams centerButton2LayoutParams = new LinearLayout.LayoutParams((int)button_w_size,(int)button_h_size);
		centerButton2LayoutParams.setMargins((int)button_f_x,(int)button_f_y,0,0);
		// レイアウトを設定
		roomButton.setLayoutParams(centerButton2LayoutParams);

		//-----------------------------------------------
		// メニューボタン
		//-----------------------------------------------
		// LayoutParamsを取得
		LinearLayout.LayoutParams rightButtonLayoutParams = new LinearLayout.LayoutParams((int)button_w_size,(int)button_h_size);
		rightButtonLayoutParams.setMargins((int)button_f_x,(int)button_f_y,0,0);
		// レイアウトを設定
		menuButton.setLayoutParams(rightButtonLayoutParams);

	}

	/**
	 * Hiding the inner WebView layout first leaves only the frame to animate; the queue advances
	 * in onAnimationEnd.
	 */
	private void PopupBannerCloseButton_OnClick(){
			popupWebViewLayout.setVisibility(View.GONE);
			scaleAnimation.setDuration(500);
			popupBannerLayout.startAnimation(scaleAnimation);
	}

	/**
	 * jsgAnnounceLayout stays VISIBLE during the animation, and that is what makes onAnimationEnd
	 * treat this as an announce close.
	 */
	private void JsgWebViewCloseButton_OnClick(){
			jsgAnnounceWebViewLayout.setVisibility(View.GONE);

			scaleAnimation.setDuration(500);
			jsgAnnounceLayout.startAnimation(scaleAnimation);
	}

	/**
	 * Loads the queued id at popupBannerListNumber, lays out the popup from a 320-wide base scaled
	 * to the display width, shows it, and advances the index. It throws if the index is past
	 * popupIdList, so callers check the count first.
	 */
	private void popupWebview(){

		// リクエストURL/parametersの指定　パラメータはPOST
		String param = getString(R.string.pop_up_banner_display_param) + popupIdList.get(popupBannerListNumber);
		String pop_url = jsgpf_url+getString(R.string.pop_up_banner_display_url);
		// The parameter string plus the id is sent as a POST body, using the platform default
		// charset.
		popupBannerWebView.postUrl(pop_url, param.getBytes());

		// 今表示しているデイスプレイを取得
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		displayWidth = display.getWidth();
		displayHeight = display.getHeight();

		// ステータスバーの高さを除く
		float statusBarHeight = getStatuBarHeight();
		// fullViewHeight is the height the popup may use; the full-screen link branch also uses
		// it.
		fullViewHeight = displayHeight - statusBarHeight;

		// 仮の値
		popupLayoutWidth = 267;
		popupLayoutHeight = 355;
		popupWebviewLayoutHeight = 304;
		closeButtonWidth = 94;
		closeButtonHeight = 34;
		// 基準の横幅
		float resetSize = 320;

		// 比率算出
		float widthResizeRate = displayWidth / resetSize;

		// タブレットの場合、Webviewをリサイズ
		if(mJoshigeCommonIf.checkIsTablet()){
			// On tablets the page starts zoomed by the width ratio; for example, a width of 800
			// gives a ratio of 2.5 and an initial scale of 250 percent.
			popupBannerWebView.getSettings().setSupportZoom(true);
			popupBannerWebView.setInitialScale((int)(widthResizeRate*100));
		}

		// 基準サイズを比率で変更
		popupLayoutWidth = popupLayoutWidth*widthResizeRate;
		popupLayoutHeight = popupLayoutHeight*widthResizeRate;
		popupWebviewLayoutHeight = popupWebviewLayoutHeight*widthResizeRate;
		closeButtonWidth = closeButtonWidth*widthResizeRate;
		closeButtonHeight = closeButtonHeight*widthResizeRate;

		// If the scaled popup is taller than the usable height, the WebView area shrinks by the
		// excess. With width 640 the popup is 710 tall; on a usable height of 600 it becomes 600
		// and the WebView drops from 608 to 498.
		if(fullViewHeight < popupLayoutHeight){
			//ステータスバーを除いたポップアップの量（はみ出す量）
			float extraHeight = popupLayoutHeight - fullViewHeight;
			// レイアウトのサイズ調整
			popupLayoutHeight = fullViewHeight;
			// webview内層レイアウトをはみでた分小さくする
			popupWebviewLayoutHeight = popupWebviewLayoutHeight - extraHeight;
		}

		// ステータスバーを除いたポップアップレイアウトの上下の差分
		float topGap = fullViewHeight - popupLayoutHeight;
		// ポップアップの位置を調整
		popupLayoutTopMargin = topGap / 3;
		// ポップアップの左右
		popupLayoutLeftMargin = (displayWidth - popupLayoutWidth) / 2;
		// Webviewの位置を調整
		float webviewTopGap = popupLayoutHeight - popupWebviewLayoutHeight;
		// Example with width 640 and usable height 1000: the top margin is (1000-710)/3 = 96 after
		// the cast, the left margin is (640-534)/2 = 53, and the WebView margin is (710-608)/3 =
		// 34.
		popupWebviewTopMargin = webviewTopGap / 3;

		RelativeLayout.LayoutParams popupParam = new RelativeLayout.LayoutParams((int)popupLayoutWidth,(int)popupLayoutHeight);
		popupParam.setMargins((int)popupLayoutLeftMargin,(int)popupLayoutTopMargin,0,0);
		popupBannerLayout.setLayoutParams(popupParam);

		// Webview内層レイアウト
		RelativeLayout.LayoutParams popupWebviewParam = new RelativeLayout.LayoutParams((int)popupLayoutWidth,(int)popupWebviewLayoutHeight);
		popupWebviewParam.setMargins(0,(int)popupWebviewTopMargin,0,0);
		popupWebViewLayout.setLayoutParams(popupWebviewParam);

		// ポップアップを表示
		popupWebViewLayout.setVisibility(View.VISIBLE);
		// The index is incremented after the popup is made VISIBLE, so onAnimationEnd always sees
		// the index of the next id.
		popupBannerLayout.setVisibility(View.VISIBLE);

		// 次へループ
		popupBannerListNumber++;

		// 閉じるボタン
		RelativeLayout.LayoutParams closeButtonParam = new RelativeLayout.LayoutParams((int)closeButtonWidth,(int)closeButtonHeight);
		closeButtonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		closeButtonParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		popupBannerCloseButton.setLayoutParams(closeButtonParam);
		// Both close buttons get the same LayoutParams object; the link branches later give the
		// announce button its own.
		jsgWebViewCloseButton.setLayoutParams(closeButtonParam);
	}

	// WebViewクリア
	private void clearWebView(WebView webview){
		// Clears cache and history, stops loading and blanks the view, so a reused WebView doesn't
		// show the previous page.
		if(webview != null){
			webview.clearCache(true);
			webview.clearHistory();
			webview.stopLoading();
			webview.clearView();
		}
	}

	/**
	 * The banner WebView's client toggles the loading cover, shows the error dialog on network
	 * failures and handles link-key URLs.
	 */
	class CustomPopupBannerWebViewClient extends WebViewClient {

		public CustomPopupBannerWebViewClient() {
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The loading view also acts as the touch blocker checked by the banner touch
			// listener.
			popupBannerLoadView.setVisibility(View.VISIBLE);
			popupBannerProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			popupBannerLoadView.setVisibility(View.GONE);
			popupBannerProgressBar.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Only connect, timeout, IO and unknown errors trigger the dialog; other error codes
			// leave the page as it is.
			if ( errorCode == WebViewClient.ERROR_CONNECT
					|| errorCode == WebViewClient.ERROR_TIMEOUT
					|| errorCode == WebViewClient.ERROR_IO
					|| errorCode == WebViewClient.ERROR_UNKNOWN ){
				// WebViewデータの初期化
				clearWebView(popupBannerWebView);
				popupWebViewLayout.setVisibility(View.GONE);

				onNetworkErrorDialog();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A URL that starts with link_key is handled here and returns true, so the WebView
			// never loads it; any other URL returns false and loads in place. Values are checked
			// in this order: browser link, full-screen popup, then popup-size popup. If none is
			// present, nothing happens.
			boolean ret = true;
			// リンクキーである事を定義
			if(url.startsWith(getString(R.string.link_key))){
				// リンクキーの文字列をUrlから消去
		        String str_link_opt = url.replace(getString(R.string.link_key), "");
		        // ブラウザ起動リンクを取得
		        String str_link_browser =mJoshigeCommonIf.get_link_value(str_link_opt,getString(R.string.web_access_key));
		        //ポップアップメニュー起動
		        String str_link_jsg_fullscreen_popup =mJoshigeCommonIf.get_link_value	(str_link_opt,getString(R.string.full_size_new_popup_access_key));
		        String str_link_jsg_popup =mJoshigeCommonIf.get_link_value	(str_link_opt,getString(R.string.popup_size_new_popup_access_key));

		       // 表示対象がある場合
		        if( str_link_browser != "" ){
		        	// URLを解析
		        	Uri uri = Uri.parse(str_link_browser);
					// ブラウザを起動
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);
					// The link value is handed to the system as an ACTION_VIEW intent, outside
					// this activity.
					startActivity(intent);
		        //新規ポップアップ(フルスクリーン)表示
		        }else if(str_link_jsg_fullscreen_popup != "" ){

					// The full-screen overlay covers the display width and the height below the
					// status bar, using values that popupWebview must already have set.
					RelativeLayout.LayoutParams popupParam = new RelativeLayout.LayoutParams((int)displayWidth,(int)fullViewHeight);
					jsgAnnounceLayout.setLayoutParams(popupParam);

					// Reserves three times the banner's WebView top margin; with a margin of 34
					// and a usable height of 1000, the WebView area is 898.
					float webviewLayoutHeight = fullViewHeight - (popupWebviewTopMargin * 3);

					// Webview内層レイアウト
					RelativeLayout.LayoutParams popupWebviewParam = new RelativeLayout.LayoutParams((int)displayWidth,(int)webviewLayoutHeight);
					popupWebviewParam.setMargins(0,(int)popupWebviewTopMargin,0,0);
					jsgAnnounceWebViewLayout.setLayoutParams(popupWebviewParam);

					// 閉じるボタン
					RelativeLayout.LayoutParams popupWebviewCloseButtonParam = new RelativeLayout.LayoutParams((int)closeButtonWidth,(int)closeButtonHeight);
					popupWebviewCloseButtonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					popupWebviewCloseButtonParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
					jsgWebViewCloseButton.setLayoutParams(popupWebviewCloseButtonParam);

					// リンクURLから新規ポップアップを表示
					jsgAnnounceWebView.loadUrl(str_link_jsg_fullscreen_popup);

					// 表示するポップアップメニューを VISIBLE にする
		        	jsgAnnounceWebViewLayout.setVisibility( View.VISIBLE );
		        	jsgAnnounceLayout.setVisibility( View.VISIBLE );
		        //新規ポップアップ(ポップアップサイズ)表示
		        }else if(str_link_jsg_popup != "" ){

					// The popup-size overlay reuses the banner's size and margins, so it covers
					// the banner exactly.
					RelativeLayout.LayoutParams popupParam = new RelativeLayout.LayoutParams((int)popupLayoutWidth,(int)popupLayoutHeight);
					popupParam.setMargins((int)popupLayoutLeftMargin,(int)popupLayoutTopMargin,0,0);
					jsgAnnounceLayout.setLayoutParams(popupParam);

					// Webview内層レイアウト
					RelativeLayout.LayoutParams popupWebviewParam = new RelativeLayout.LayoutParams((int)popupLayoutWidth,(int)popupWebviewLayoutHeight);
					popupWebviewParam.setMargins(0,(int)popupWebviewTopMargin,0,0);
					jsgAnnounceWebViewLayout.setLayoutParams(popupWebviewParam);

					// 閉じるボタン
					RelativeLayout.LayoutParams popupWebviewCloseButtonParam = new RelativeLayout.LayoutParams((int)closeButtonWidth,(int)closeButtonHeight);
					popupWebviewCloseButtonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					popupWebviewCloseButtonParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
					jsgWebViewCloseButton.setLayoutParams(popupWebviewCloseButtonParam);

			    	// The same 320 reference width as popupWebview.
			    	float widthResizeRate = displayWidth / 320;

			    	// タブレットの場合、Webviewをリサイズ
			    	if(mJoshigeCommonIf.checkIsTablet()){
			    		// Applies the same tablet zoom as popupWebview, this time to the announce
			    		// WebView.
			    		jsgAnnounceWebView.getSettings().setSupportZoom(true);
			    		jsgAnnounceWebView.setInitialScale((int)(widthResizeRate*100));
			    	}

					// リンクURLから新規ポップアップを表示
					jsgAnnounceWebView.loadUrl(str_link_jsg_popup);
		        	jsgAnnounceWebViewLayout.setVisibility( View.VISIBLE );
		        	jsgAnnounceLayout.setVisibility( View.VISIBLE );
		        }
			}else{
				ret = false;
			}

			return ret;
		}
	}

	/**
	 * The announce client toggles its own loading cover and error dialog; with no URL override,
	 * links open inside the overlay.
	 */
	class CustomJsgAnnounceWebViewClient extends WebViewClient {

		public CustomJsgAnnounceWebViewClient() {
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			jsgWebViewProgressBar.setVisibility(View.VISIBLE);
			jsgAnnounceLoadView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			jsgWebViewProgressBar.setVisibility(View.GONE);
			jsgAnnounceLoadView.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Same four error codes as the banner client; only the overlay's inner layout is
			// hidden before the dialog.
			if ( errorCode == WebViewClient.ERROR_CONNECT
					|| errorCode == WebViewClient.ERROR_TIMEOUT
					|| errorCode == WebViewClient.ERROR_IO
					|| errorCode == WebViewClient.ERROR_UNKNOWN ){
				// WebViewデータの初期化
				clearWebView(jsgAnnounceWebView);
				jsgAnnounceWebViewLayout.setVisibility(View.GONE);

				onNetworkErrorDialog();
			}
		}
	}

	/**
	 * Takes the status bar height from the top of the decor view's visible frame, and falls back
	 * to a fixed value chosen by screen density when that reads 0.
	 */
	private int getStatuBarHeight(){
		int statusBarHeight = 0;

		Window window = this.getWindow();
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);

		if (window != null){
			Rect frame = new Rect();
			View startDecorView = window.getDecorView();
			startDecorView.getWindowVisibleDisplayFrame(frame);
			// frame.top is the distance from the screen top to the visible area, which is where
			// the status bar ends.
			statusBarHeight = frame.top;
		}
		// windowで取得できない場合は、DensityDpiで判断
		if(statusBarHeight == 0){
			// Fallback example: a densityDpi of 240 gives 38, 320 gives 50, and any density
			// without its own case gives 25.
			DisplayMetrics metrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(metrics);
			int	metricsDensityDpi = metrics.densityDpi;
			switch(metricsDensityDpi){
				case DisplayMetrics.DENSITY_LOW: // 120
					statusBarHeight = LOW_STATUS_BAR_HEIGHT;
					break;
				case DisplayMetrics.DENSITY_MEDIUM: //160
					statusBarHeight = MEDIUM_STATUS_BAR_HEIGHT;
					break;
				case DisplayMetrics.DENSITY_HIGH: //240
					statusBarHeight = HIGH_STATUS_BAR_HEIGHT;
					break;
				// Any density not listed falls back to the medium height.
				case DisplayMetrics.DENSITY_XHIGH: //320
					statusBarHeight = XHIGH_STATUS_BAR_HEIGHT;
					break;
				// 同等のステータスバーの高さを設定
				default:
					statusBarHeight = MEDIUM_STATUS_BAR_HEIGHT;
					break;
			}
		}

		return statusBarHeight;
	}

	/**
	 * Shown by either WebView client on a network error; it can't be cancelled, so the user has to
	 * press its only button.
	 */
	private void onNetworkErrorDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setIcon(R.drawable.icon_push);

		alertDialog.setTitle("Connection Error");

		alertDialog.setMessage("Check your signal and try again.");

		alertDialog.setCancelable(false);

		alertDialog.setPositiveButton(
			"App Exit",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The activity always finishes; for the webview caller it also sets
					// startNotify and moves the whole task to the back.
					finish();
					if(activityName.equals("webview")){
						WebviewActivity.startNotify = true;
						moveTaskToBack(true);
					}
				}
			}
		);

		alertDialog.show();
	}
}
