/*
 * Drives PopupbannerActivity as opened from the main screen. The PostingWebView shadow records
 * each banner load, a POST of popup_id to popupBanner/display, so the test can read it back. Setup
 * saves two pending ids, 11 and 12; the first banner is posted at start, and each close posts the
 * next until none remain. Then the activity finishes and the saved ids are cleared. close() clicks
 * a button and then advances the main looper clock by 600 ms, so any work the click schedules
 * within that span has run before the asserts.
 */
package com.renralia.joshige.chkai.en;

import static com.renralia.joshige.chkai.en.TestHost.app;
import static com.renralia.joshige.chkai.en.TestHost.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renralia.joshige.chkai.en.TestHost.PostingWebView;
import com.renralia.joshige.chkai.en.util.JsgCommonHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class PopupbannerTest {
    private final String display = str(R.string.joshige_url) + "popupBanner/display";
    private final JsgCommonHelper common = new JsgCommonHelper(app());
    private PopupbannerActivity activity;
    private WebView banner;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        // Saved before the activity is built, since the first banner is posted while the activity
        // starts.
        common.savePopupIds("11,12");
        Intent intent = new Intent(app(), PopupbannerActivity.class).putExtra("activity_name", "webview");
        activity = Robolectric.buildActivity(PopupbannerActivity.class, intent).setup().get();
        banner = (WebView) activity.findViewById(R.id.popupBannerWebView);
        // All link and error callbacks below go through this client, the one the activity set on
        // the banner WebView.
        client = shadowOf(banner).getWebViewClient();
    }

    private void close(int buttonId) {
        activity.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void bannersShowInTurnAndTheLastCloseSavesReadDate() {
        assertEquals(display, PostingWebView.of(banner).postedUrl);
        assertEquals("popup_id=11", PostingWebView.of(banner).postedData);
        close(R.id.popupBannerCloseButton);
        assertEquals("popup_id=12", PostingWebView.of(banner).postedData);
        assertFalse(activity.isFinishing());

        close(R.id.popupBannerCloseButton);
        assertTrue(activity.isFinishing());
        // reset set startNotify to true, so it is the last close that turns it off.
        assertEquals("", common.getPopupIds());
        assertFalse(common.checkPopupBannerRead());
        assertFalse(WebviewActivity.startNotify);
    }

    @Test
    public void bannerLinksOpenBrowserOrAnnounceViews() {
        assertTrue(client.shouldOverrideUrlLoading(banner, "jsglink://@web=http://example.com/campaign"));
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Uri.parse("http://example.com/campaign"), browser.getData());

        WebView announce = (WebView) activity.findViewById(R.id.jsgAnnounceWebView);
        // full_popup and, below, size_popup both load into the same announce WebView and show its
        // layout. Closing that layout brings the banner layout back.
        client.shouldOverrideUrlLoading(banner, "jsglink://@full_popup=http://localhost:18080/jsgpf/news/1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.jsgAnnounceLayout).getVisibility());
        assertEquals("http://localhost:18080/jsgpf/news/1", shadowOf(announce).getLastLoadedUrl());
        close(R.id.jsgWebViewCloseButton);
        assertEquals(View.GONE, activity.findViewById(R.id.jsgAnnounceLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.popupbannerLayout).getVisibility());

        client.shouldOverrideUrlLoading(banner, "jsglink://@size_popup=http://localhost:18080/jsgpf/news/2");
        assertEquals("http://localhost:18080/jsgpf/news/2", shadowOf(announce).getLastLoadedUrl());
        // The banner's own page URL is not intercepted, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(banner, "http://localhost:18080/jsgpf/banner/11"));
    }

    @Test
    public void networkErrorOffersOnlyExitAndBackKeyDoesNothing() {
        // The back key returns false and does not finish the activity, so a banner cannot be
        // dismissed that way.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());

        // A connection error while loading display hides the banner's WebView layout and shows a
        // dialog.
        client.onReceivedError(banner, WebViewClient.ERROR_CONNECT, "connect", display);
        assertEquals(View.GONE, activity.findViewById(R.id.popupWebViewLayout).getVisibility());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connection Error", shadowOf(error).getTitle());
        // Set to false first so the assert below proves that the dialog's button turned it back
        // on.
        WebviewActivity.startNotify = false;
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(WebviewActivity.startNotify);
    }
}
