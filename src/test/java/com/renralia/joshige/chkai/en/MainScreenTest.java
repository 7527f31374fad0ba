/*
 * Robolectric tests of WebviewActivity, the main web screen, against the platform test server.
 * They cover start-up calls, menu popup, options menu, back key, app settings, page-driven BGM and
 * network errors. Each test resets TestHost, signs in member 777 and builds the activity through
 * to resumed. It then clicks views by id or calls the WebViewClient callbacks directly with chosen
 * URLs, as the WebView would. Results are read from the last loaded URL, started activities,
 * scheduled alarms, the media players TestHost.players records, and the calls the server logged.
 */
package com.renralia.joshige.chkai.en;

import static com.renralia.joshige.chkai.en.TestHost.app;
import static com.renralia.joshige.chkai.en.TestHost.client;
import static com.renralia.joshige.chkai.en.TestHost.server;
import static com.renralia.joshige.chkai.en.TestHost.str;
import static com.renralia.joshige.chkai.en.TestHost.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SeekBar;

import com.renralia.joshige.chkai.en.bgm.Bgm;
import com.renralia.joshige.chkai.en.notification.LocalNotificationSetting;
import com.renralia.joshige.chkai.en.util.JsgCommonHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final String site = str(R.string.site_url);
    private final String jsgpf = str(R.string.joshige_url);
    /**
     * Kept so tests can pause, stop, restart and resume the same activity instance.
     */
    private ActivityController<WebviewActivity> controller;
    private WebviewActivity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.member("777");
        controller = Robolectric.buildActivity(WebviewActivity.class, new Intent()).setup();
        activity = controller.get();
        webView = webView(activity);
        client = client(webView);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void startUpLoadsStartUrlAndRegistersWithThePlatform() {
        assertEquals(site + "top?app_id=101", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getUserAgentString().contains("; AppId/101; "));
        // appStart carries the member's sns_id as a cookie; terminalRegist sends a nonempty
        // terminal key and deviceTime is called once.
        assertEquals("sns_id=777", server.calls("appStart").get(0).cookie);
        assertFalse(server.calls("terminalRegist").get(0).params.get("terminal_key").equals(""));
        assertEquals("101", server.calls("popupBanner").get(0).params.get("app_id"));
        assertEquals(1, server.calls("deviceTime").size());
        // A page outside the site gets no cookie set for its URL.
        client.onPageStarted(webView, "http://elsewhere.example/page", null);
        assertNull(CookieManager.getInstance().getCookie("http://elsewhere.example/page"));

        JsgCommonHelper common = new JsgCommonHelper(app());
        common.loadAppStartData();
        assertEquals("777", common.getAppSnsId());
        // Popup ids come from the banner response; the banner screen is started with activity_name
        // webview.
        assertEquals("11,12", common.getPopupIds());
        Intent popup = shadowOf(app()).getNextStartedActivity();
        assertEquals(PopupbannerActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("webview", popup.getStringExtra("activity_name"));
    }

    @Test
    public void returnFromBannersSkipsOneBannerRequestOnly() {
        Intent popup = shadowOf(app()).getNextStartedActivity();
        // Creating the banner screen sets popupBannerActive; the next resume skips one banner
        // request and clears the flag, so the following resume asks again and the count reaches 2.
        Robolectric.buildActivity(PopupbannerActivity.class, popup).create();
        controller.pause().resume();
        assertEquals(1, server.calls("popupBanner").size());
        assertFalse(WebviewActivity.popupBannerActive);
        controller.pause().resume();
        assertEquals(2, server.calls("popupBanner").size());
    }

    @Test
    public void menuPopupOpensPlatformPagesAndMovie() {
        click(R.id.menuButton);
        assertEquals(View.VISIBLE, visibility(R.id.menupopupLayout));
        // mypage starts disabled in the popup; rules and transfer load platform pages with app_id
        // 101 and close the popup.
        assertFalse(activity.findViewById(R.id.mypageButton).isEnabled());
        click(R.id.rulesButton);
        assertEquals(View.GONE, visibility(R.id.menupopupLayout));
        assertEquals(jsgpf + "rules?app_id=101", shadowOf(webView).getLastLoadedUrl());

        click(R.id.menuButton);
        click(R.id.transferButton);
        assertEquals(jsgpf + "transfer/top?app_id=101", shadowOf(webView).getLastLoadedUrl());

        shadowOf(app()).clearNextStartedActivities();
        click(R.id.menuButton);
        click(R.id.playMovieButton);
        assertEquals(MoviePlayerActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // The movie button starts MoviePlayerActivity in member play mode.
        assertEquals(str(R.string.playmode_member), MoviePlayerActivity.playMode);

        click(R.id.mypageButton);
        assertEquals(site + "mypage", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void optionsMenuReloadsAndExits() {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Item 0 is Reload; while the menu popup is open, onPrepareOptionsMenu hides item 1, and
        // clicking item 1 finishes the activity.
        assertEquals("Reload", menu.findItem(0).getTitle().toString());
        click(R.id.menuButton);
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(1).isVisible());
        shadowOf(activity).clickMenuItem(0);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyGoesBackInHistoryOrReturnsFromTransferToNonmember() {
        // With history, back calls goBack once; without history it neither starts an activity nor
        // finishes.
        shadowOf(webView).setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        shadowOf(webView).setCanGoBack(false);
        shadowOf(app()).clearNextStartedActivities();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // With the static transfer flag set, the back button starts NonmemberActivity and finishes
        // the main screen.
        WebviewActivity.transfer = true;
        click(R.id.backButton);
        assertEquals(NonmemberActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appSettingsSaveLocalPushSwitchAndBgmVolume() {
        List<ShadowMediaPlayer> players = TestHost.players;

        click(R.id.menuButton);
        click(R.id.appSettingButton);
        assertEquals(View.VISIBLE, visibility(R.id.appSettingLayout));
        // The on button switches pushes off; the mypage stamina URL then schedules no alarm.
        click(R.id.localPushOnButton);
        assertEquals(View.VISIBLE, visibility(R.id.localPushOffButton));
        assertFalse(LocalNotificationSetting.getInstance().isValid());
        client.onPageStarted(webView, site + "mypage?stamina_recovery_interval=600&original_chara_id=1", null);
        assertTrue(shadowOf(TestHost.alarms()).getScheduledAlarms().isEmpty());

        SeekBar volume = (SeekBar) activity.findViewById(R.id.bgmVolumeBar);
        // The volume is applied only when tracking stops: progress 40 out of the default max 100
        // gives 0.4.
        volume.setProgress(40);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals(0.4f, players.get(0).getLeftVolume(), 0.001f);
        click(R.id.backSupportButton);
        assertEquals(View.VISIBLE, visibility(R.id.menupopupLayout));
        // Pausing saves the settings; a new activity reads back progress 40 and the off state.
        controller.pause();

        assertFalse(app().getSharedPreferences(str(R.string.preference_name_local_push), 0)
                .getBoolean(str(R.string.preference_key_local_push_flag), true));
        WebviewActivity again = Robolectric.buildActivity(WebviewActivity.class, new Intent()).setup().get();
        assertEquals(40, ((SeekBar) again.findViewById(R.id.bgmVolumeBar)).getProgress());
        assertEquals(View.VISIBLE, again.findViewById(R.id.localPushOffButton).getVisibility());
    }

    @Test
    public void switchingPushesOffCancelsTheScheduledOnesWhenLeaving() {
        // The stamina recovery URL and the story clear URL each schedule one alarm, giving 2.
        client.onPageStarted(webView, site + "mypage?stamina_recovery_interval=600&original_chara_id=1", null);
        client.onPageStarted(webView, site + "story/clear?story_branch_type=3&chara_id=0", null);
        assertEquals(2, shadowOf(TestHost.alarms()).getScheduledAlarms().size());
        click(R.id.menuButton);
        click(R.id.appSettingButton);
        click(R.id.localPushOnButton);
        // Switching pushes off and then leaving cancels both alarms.
        controller.pause();
        assertTrue(shadowOf(TestHost.alarms()).getScheduledAlarms().isEmpty());
    }

    @Test
    public void bgmFollowsPagesAndStopsInBackground() {
        List<ShadowMediaPlayer> players = TestHost.players;
        // TestHost.players lists every MediaPlayer made in order; each new track adds one, so
        // index shows the sequence.
        assertEquals(R.raw.bgm_base, players.get(0).getSourceResId());
        // The battle stage sets BATTLE when the page starts; a second player with bgm_battle is
        // playing once the result page finishes.
        client.onPageStarted(webView, site + "battle/stage?id=1", null);
        assertEquals(Bgm.BATTLE, App.getBgmPlayer().getBgm());
        client.onPageFinished(webView, site + "battle/stage?id=1");
        client.onPageStarted(webView, site + "battle/result", null);
        client.onPageFinished(webView, site + "battle/result");
        assertEquals(2, players.size());
        assertEquals(R.raw.bgm_battle, players.get(1).getSourceResId());
        assertTrue(players.get(1).isReallyPlaying());

        // The story page ends the battle player without creating another, so the count stays 2.
        client.onPageStarted(webView, site + "story/read?story_id=3", null);
        client.onPageFinished(webView, site + "story/read?story_id=3");
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        assertEquals(2, players.size());

        client.onPageStarted(webView, site + "shop/list", null);
        client.onPageFinished(webView, site + "shop/list");
        assertEquals(R.raw.bgm_shop, players.get(2).getSourceResId());
        // Stopping the activity ends the shop player; restarting creates a fourth player on the
        // same shop track.
        controller.pause().stop();
        assertEquals(ShadowMediaPlayer.State.END, players.get(2).getState());
        controller.restart().resume();
        assertEquals(R.raw.bgm_shop, players.get(3).getSourceResId());
    }

    @Test
    public void networkErrorsShowDialogOrGoBack() {
        // -6 is WebViewClient's connect error, which shows a retry dialog whose positive button
        // reloads.
        client.onReceivedError(webView, -6, "connect failed", site + "mypage");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Check your signal and try again.", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // -1 with no history loads the top page and shows the back view; with history it goes back
        // instead, and the next page finish hides the back view.
        client.onReceivedError(webView, -1, "error", site + "mypage");
        assertEquals(site + "top?app_id=101", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, visibility(R.id.menupopbackView));
        shadowOf(webView).setCanGoBack(true);
        client.onReceivedError(webView, -1, "error", site + "mypage");
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        client.onPageFinished(webView, site + "mypage");
        assertEquals(View.GONE, visibility(R.id.menupopbackView));
    }
}
