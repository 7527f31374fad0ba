package com.renralia.joshige.chkai.en;

import static com.renralia.joshige.chkai.en.TestHost.app;
import static com.renralia.joshige.chkai.en.TestHost.client;
import static com.renralia.joshige.chkai.en.TestHost.server;
import static com.renralia.joshige.chkai.en.TestHost.str;
import static com.renralia.joshige.chkai.en.TestHost.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renralia.joshige.chkai.en.adv.VLinkHelper;
import com.renralia.joshige.chkai.en.util.JsgCommonHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.URLEncoder;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PageLinksTest {
    private final String site = str(R.string.site_url);
    private WebviewActivity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        webView = webView(activity);
        client = client(webView);
        // Without this, anything the activity started while loading would be what next() returns
        // first.
        shadowOf(app()).clearNextStartedActivities();
    }

    private Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void linkKeyUrlsOpenBrowserSchemeOtherAppOrMarket() {
        TestHost.member("601");
        open(new Intent());
        // Everything after @web= is used as is, query included, as the data of an ACTION_VIEW
        // Intent.
        assertTrue(client.shouldOverrideUrlLoading(webView, "jsglink://@web=http://example.com/news?id=3"));
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://example.com/news?id=3"), browser.getData());

        client.shouldOverrideUrlLoading(webView, "jsglink://@url_scheme=otherapp://open/1");
        assertEquals(Uri.parse("otherapp://open/1"), next().getData());

        // While the package is not installed, the link falls back to its market details page. Once
        // it is installed, the same link starts that package's LogoActivity.
        client.shouldOverrideUrlLoading(webView, "jsglink://@app_start=com.example.other");
        assertEquals(Uri.parse("market://details?id=com.example.other"), next().getData());
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app().getPackageManager()).installPackage(other);
        client.shouldOverrideUrlLoading(webView, "jsglink://@app_start=com.example.other");
        assertEquals("com.example.other.LogoActivity", next().getComponent().getClassName());
    }

    @Test
    public void saveImageLinkDownloadsIntoPictures() {
        TestHost.member("602");
        open(new Intent());
        // Marked mounted so the download has somewhere to write; the file is expected in an images
        // folder at the root of external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        client.shouldOverrideUrlLoading(webView, "jsglink://@save_image=http://localhost:18080/image/card7.png");
        // idle lets the queued main-thread work finish, which is where the confirmation dialog
        // appears.
        TestHost.idle();
        assertEquals(1, server.calls("card7.png").size());
        assertEquals("Image saved.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "images").list().length);
    }

    @Test
    public void mailLinkGoesToMailApp() {
        TestHost.member("603");
        open(new Intent());
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:support@example.com?subject=Help"));
        Intent mail = next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com?subject=Help", mail.getDataString());
        // An ordinary site page returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, site + "mypage"));
    }

    @Test
    public void deviceTimeIsSentOncePerPageWithoutIt() {
        TestHost.member("604");
        open(new Intent());
        // Confirms the helper yields some device time before the server record is cleared.
        assertFalse(new JsgCommonHelper(app()).getDeviceTime().equals(""));
        server.calls.clear();
        // A URL that already carries device_time triggers no deviceTime call.
        client.onPageStarted(webView, site + "mypage?device_time=2026-12-17", null);
        assertEquals(0, server.calls("deviceTime").size());
        client.onPageStarted(webView, site + "mypage", null);
        Map<String, String> sent = server.calls("deviceTime").get(0).params;
        // Only the length, 19 characters, is checked, since the value comes from the current
        // clock. 101 is the same app id that start URLs carry as app_id=101.
        assertEquals(19, sent.get("device_time").length());
        assertEquals("101", sent.get("opensocial_app_id"));
        assertEquals("604", sent.get("opensocial_owner_id"));
    }

    @Test
    public void adIdIsRegisteredOnceWhenAllIdsAreKnown() {
        TestHost.member("605");
        JsgCommonHelper common = new JsgCommonHelper(app());
        // Saved before open() so that an install_date exists when the pages load.
        common.setAppStartTime("20261201090000");
        common.saveAppStartData();
        open(new Intent());
        assertFalse(VLinkHelper.getVLinkAccd().equals(""));

        client.onPageStarted(webView, site + "top", null);
        client.onPageStarted(webView, site + "gacha", null);
        // Two page loads, yet only one adIdRegist call is made.
        assertEquals(1, server.calls("adIdRegist").size());
        Map<String, String> sent = server.calls("adIdRegist").get(0).params;
        assertEquals("605", sent.get("sns_id"));
        assertEquals(VLinkHelper.getVLinkAccd(), sent.get("ad_id"));
        assertEquals(VLinkHelper.getUniqueID(), sent.get("terminal_key"));
        assertEquals("20261201090000", sent.get("install_date"));
    }

    @Test
    public void transferResponseSavesMemberOrOffersRetry() throws Exception {
        // This static flag puts the activity in transfer mode; reset clears it between tests.
        WebviewActivity.transfer = true;
        open(new Intent());
        String response = str(R.string.jsg_transfer_start_response_url);

        // status=1 makes the activity offer a retry; the negative button instead sends the user to
        // the nonmember screen.
        client.shouldOverrideUrlLoading(webView, response + "?status=1&call_back=&sns_id=");
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Incorrect ID or Password. Retry?", shadowOf(retry).getMessage());
        retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestHost.idle();
        assertEquals(NonmemberActivity.class.getName(), next().getComponent().getClassName());

        open(new Intent());
        // The session cookie is set before the success response because the test expects it to be
        // copied into the login preferences.
        CookieManager.getInstance().setCookie(site, "sns_id=606");
        String start = site + "top";
        assertTrue(client.shouldOverrideUrlLoading(webView,
                response + "?status=0&call_back=" + URLEncoder.encode(start, "UTF-8") + "&sns_id=606"));
        JsgCommonHelper common = new JsgCommonHelper(app());
        common.loadAppStartData();
        assertEquals("606", common.getAppSnsId());
        assertEquals(start, common.getStartUrl());
        assertEquals("sns_id=606", app().getSharedPreferences(str(R.string.preference_name_login), 0).getString("Cookie", ""));
        // The success path also calls sessionCheck with call_kind 1 and clears the transfer flag.
        assertEquals("1", server.calls("sessionCheck").get(0).params.get("call_kind"));
        assertFalse(WebviewActivity.transfer);

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Data Transfer Complete", shadowOf(done).getMessage());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        // Confirming the completion dialog loads the call_back URL with app_id=101 appended.
        assertEquals(start + "?app_id=101", shadowOf(webView).getLastLoadedUrl());
    }
}
