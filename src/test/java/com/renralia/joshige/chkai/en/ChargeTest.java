/*
 * Robolectric tests of the purchase flow started from the main web screen. A platform URL caught
 * by the WebViewClient makes WebviewActivity start ChargeActivity for a result; ChargeActivity
 * works with whichever billing binder the test bound, and its result is posted to the page's
 * callback URL through the WebView. Each test starts from TestHost.reset with member 801 and a
 * fresh main screen, then plays the host's part by hand. It launches the requested activity, feeds
 * the buy screen's result back with callOnActivityResult, and delivers ChargeActivity's result to
 * the main screen. The charge state saved between requests is read back through state().
 */
package com.renralia.joshige.chkai.en;

import static com.renralia.joshige.chkai.en.TestHost.app;
import static com.renralia.joshige.chkai.en.TestHost.client;
import static com.renralia.joshige.chkai.en.TestHost.idle;
import static com.renralia.joshige.chkai.en.TestHost.server;
import static com.renralia.joshige.chkai.en.TestHost.str;
import static com.renralia.joshige.chkai.en.TestHost.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.vending.billing.BillingStandInService;
import com.android.vending.billing.IInAppBillingService;
import com.renralia.joshige.chkai.en.TestHost.PostingWebView;
import com.renralia.joshige.chkai.en.util.JsgChargeHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The PostingWebView shadow records what the app posts into the WebView, read back as postedUrl
 * and postedData.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class ChargeTest {
    /**
     * Base URLs from resources; expected URLs are built by appending paths, e.g. site +
     * "top?app_id=101".
     */
    private final String site = str(R.string.site_url);
    private final String jsgpf = str(R.string.joshige_url);
    private WebviewActivity activity;
    private WebView webView;
    private WebViewClient client;
    /**
     * The request taken by charge(), kept so returnToMain can deliver the result against the same
     * intent.
     */
    private IntentForResult request;

    /** A paid user's billing service: only test code may answer as paid. */
    static class PaidBilling extends IInAppBillingService.Stub {
        /**
         * Purchase token last passed to consumePurchase; stays null until the app consumes.
         */
        String consumed;

        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // 0 is the billing API's OK response code, so the app goes on to buy.
            return 0;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle bundle = new Bundle();
            // A distinct action, paid.BUY, lets the test check that the app launched this binder's
            // buy intent.
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(app(), 0, new Intent("paid.BUY"), 0));
            return bundle;
        }

        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle bundle = new Bundle();
            // An empty owned list, so no earlier purchase is reported.
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            return bundle;
        }

        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            consumed = purchaseToken;
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        // Sign in as member 801; this id later shows up as sns_id in the problem report.
        TestHost.member("801");
        open();
    }

    private void open() {
        activity = Robolectric.buildActivity(WebviewActivity.class, new Intent()).setup().get();
        webView = webView(activity);
        client = client(webView);
        // Draining every queued request means charge() later reads only the request a test
        // triggers.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the banner screen started at start-up
        }
    }

    private void billing(IBinder service) {
        // Any bindService to this component name receives the given binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "billing"), service);
    }

    private String chargeRequest(int listId, String chargeInfoId) throws Exception {
        // The callback URL is encoded so its slashes and colon stay inside one parameter value.
        // For example, chargeRequest(1, "57") gives list_id=1, u_charge_info_id=57 and the encoded
        // site + purchase/callback.
        return "http://joshige/chargeRequest?list_id=" + listId + "&u_charge_info_id=" + chargeInfoId
                + "&callback_url=" + URLEncoder.encode(site + "purchase/callback", "UTF-8");
    }

    /** The ChargeActivity the main screen asked for, started and set up. */
    private ChargeActivity charge(int requestCode) {
        request = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 1 is used for a charge and 3 for a consume.
        assertEquals(requestCode, request.requestCode);
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, request.intent).setup().get();
        // Runs queued main-looper work so the billing connection and buy launch happen before the
        // test asserts.
        idle();
        return charge;
    }

    private void returnToMain(ChargeActivity charge) {
        assertTrue(charge.isFinishing());
        // Hands ChargeActivity's result code and data to the main screen's onActivityResult, as
        // the host would.
        shadowOf(activity).receiveResult(request.intent, shadowOf(charge).getResultCode(), shadowOf(charge).getResultIntent());
        idle();
    }

    private JsgChargeHelper state() {
        // A fresh helper that reads back the state the app saved; app id 101 matches the start
        // URL.
        return new JsgChargeHelper(app(), "101", "0", "adjust");
    }

    @Test
    public void unpaidUserCancelsAndTheCancelIsPostedToTheCallbackAlsoForTheNextPurchaseAfterTopPage() throws Exception {
        // A billing service whose buy screen answers with a cancel.
        billing(Robolectric.setupService(BillingStandInService.class).onBind(null));
        // Two ids: the second proves that a purchase after reaching the top page starts clean.
        for (String chargeInfoId : new String[] {"57", "7702"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, chargeRequest(1, chargeInfoId)));
            ChargeActivity charge = charge(1);

            Intent buy = shadowOf(app()).getNextStartedActivity();
            assertEquals(BillingStandInService.BuyActivity.class.getName(), buy.getComponent().getClassName());
            Activity buyScreen = Robolectric.buildActivity(BillingStandInService.BuyActivity.class, buy).setup().get();
            shadowOf(charge).callOnActivityResult(1, shadowOf(buyScreen).getResultCode(), shadowOf(buyScreen).getResultIntent());
            returnToMain(charge);

            PostingWebView engine = PostingWebView.of(webView);
            assertEquals(site + "purchase/callback", engine.postedUrl);
            // A cancel posts action 2 and response_code 1 with empty purchase data and signature;
            // list_id 1 maps to item coin_500.
            assertEquals("u_charge_info_id=" + chargeInfoId + "&action=2&response_code=1&item_id=coin_500&purchase_data=&signature=",
                    engine.postedData);

            // Starting the top page clears the saved request, so the loop's next purchase is not
            // treated as pending.
            client.onPageStarted(webView, site + "top?app_id=101", null);
            assertEquals("", state().loadRequestUrl());
        }
    }

    @Test
    public void paidPurchaseIsPostedThenConsumed() throws Exception {
        PaidBilling paid = new PaidBilling();
        billing(paid);
        client.shouldOverrideUrlLoading(webView, chargeRequest(2, "58"));
        ChargeActivity charge = charge(1);
        assertEquals("paid.BUY", shadowOf(app()).getNextStartedActivity().getAction());
        String data = "{\"productId\":\"coin_1200\",\"purchaseToken\":\"token58\",\"developerPayload\":\"58\"}";
        // A successful buy: RESPONSE_CODE 0 with purchase JSON and signature, as the billing buy
        // screen returns them.
        shadowOf(charge).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", "sig58"));
        returnToMain(charge);
        // The purchase JSON is URL-encoded in the posted form data.
        assertEquals("u_charge_info_id=58&action=2&response_code=0&item_id=coin_1200&purchase_data="
                + URLEncoder.encode(data, "UTF-8") + "&signature=sig58", PostingWebView.of(webView).postedData);

        // The consume request runs ChargeActivity with code 3, which calls consumePurchase with
        // the token from the saved purchase.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://joshige/consumeRequest?u_charge_info_id=58"));
        returnToMain(charge(3));
        assertEquals("token58", paid.consumed);
        // Action 4 marks the consume post.
        assertTrue(PostingWebView.of(webView).postedData.startsWith("u_charge_info_id=58&action=4&response_code=0&"));
        // Action 0 and an empty saved URL show that nothing is left pending after the consume.
        assertEquals(0, state().getAction());
        assertEquals("", state().loadRequestUrl());
    }

    @Test
    public void interruptedPurchaseResumesOnTopPageAndIsDroppedWhenNothingWasBought() throws Exception {
        // The purchase is requested but its ChargeActivity never runs; the screen is rebuilt as if
        // the app restarted.
        client.shouldOverrideUrlLoading(webView, chargeRequest(0, "59"));
        shadowOf(activity).getNextStartedActivityForResult();
        open();
        client.onPageStarted(webView, site + "top?app_id=101", null);
        AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
        // The resume dialog's message ends with the pending charge info id, 59.
        assertEquals("Processing of your previous purchase will resume.(-59)", shadowOf(resume).getMessage());
        resume.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // The billing service is bound only now, so the resumed ChargeActivity meets the
        // cancelling buy screen.
        billing(Robolectric.setupService(BillingStandInService.class).onBind(null));
        returnToMain(charge(1));
        assertEquals("Processing Cancelled.", ShadowToast.getTextOfLatestToast());
        assertEquals("", state().loadRequestUrl());
        assertFalse(WebviewActivity.incompleteSettlementing);
    }

    @Test
    public void purchaseUrlRules() throws Exception {
        JsgChargeHelper helper = state();
        // list_id 9 gives 2, as does a consume with nothing saved; the first valid charge gives 1
        // and is saved.
        assertEquals(2, helper.handlingJsgUrl("http://joshige/chargeRequest?list_id=9&u_charge_info_id=1&callback_url=x"));
        assertEquals(2, helper.handlingJsgUrl("http://joshige/consumeRequest?u_charge_info_id=1"));
        String request = chargeRequest(0, "63");
        assertEquals(1, helper.handlingJsgUrl(request));
        // While a charge is saved, any further charge, even the same URL, gives 3.
        assertEquals(3, helper.handlingJsgUrl(chargeRequest(1, "64")));
        assertEquals(3, helper.handlingJsgUrl(request));

        // With action 2 and response 0 saved, a consume for another id gives 3, while the saved
        // charge and its own consume each give 1.
        helper.setAction(2);
        helper.setResponseCode(0);
        helper.saveData();
        helper.saveResponseData();
        assertEquals(3, helper.handlingJsgUrl("http://joshige/consumeRequest?u_charge_info_id=99"));
        assertEquals(1, helper.handlingJsgUrl(request));
        assertEquals(1, helper.handlingJsgUrl("http://joshige/consumeRequest?u_charge_info_id=63"));
        assertEquals(3, helper.getAction());

        // With response 1 (cancel) saved, the same charge gives 0 and clears the saved URL, so a
        // new charge is accepted with 1.
        helper.setAction(2);
        helper.setResponseCode(1);
        helper.saveData();
        helper.saveResponseData();
        assertEquals(0, helper.handlingJsgUrl(request));
        assertEquals("", helper.loadRequestUrl());
        assertEquals(1, helper.handlingJsgUrl(chargeRequest(1, "65")));
    }

    @Test
    public void badPurchaseRequestShowsErrorAndCancelReturnsToTop() throws Exception {
        client.shouldOverrideUrlLoading(webView, "http://joshige/chargeRequest?list_id=9&u_charge_info_id=60&callback_url=x");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // list_id 9 is rejected with an error dialog before any ChargeActivity is started.
        assertEquals("An error has occured.(-)", shadowOf(error).getMessage());
        error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(site + "top?app_id=101", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void billingSetupTimesOutAfterTenSeconds() throws Exception {
        // No billing binder is bound, so setup never completes. The loop polls real time for up to
        // 15 s, and the 9 s floor shows that the finish came from the ten-second timeout, not at
        // once.
        client.shouldOverrideUrlLoading(webView, chargeRequest(1, "61"));
        ChargeActivity charge = charge(1);
        long start = System.currentTimeMillis();
        while (!charge.isFinishing() && System.currentTimeMillis() - start < 15000) {
            Thread.sleep(100);
        }
        assertTrue(System.currentTimeMillis() - start >= 9000);
        assertTrue(charge.isFinishing());
        assertEquals("An error has occured.(-61)", WebviewActivity.chargeErrorMessage);
        assertEquals(0, state().getAction());
        assertEquals("", state().loadRequestUrl());
    }

    @Test
    public void billingErrorOnFinishPageLeadsToHelp() {
        // A nonzero billing error code makes the finish page show Billing Error; the positive
        // button loads billingHelp and resets the code to 0.
        WebviewActivity.chargeErrorReponseCode = 7;
        client.onPageFinished(webView, jsgpf + "purchase/finish");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Billing Error", shadowOf(error).getTitle());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(jsgpf + "billingHelp?app_id=101", shadowOf(webView).getLastLoadedUrl());
        assertEquals(0, WebviewActivity.chargeErrorReponseCode);
    }

    @Test
    public void problemReportUploadsRecordsWhenThePlatformAsks() throws Exception {
        // list_id 1 records a charge_request for coin_500 with id 62; two gacha page starts still
        // give exactly one problemReport call, carrying that record.
        client.shouldOverrideUrlLoading(webView, "http://joshige/chargeRequest?list_id=1&u_charge_info_id=62&callback_url=x");
        client.onPageStarted(webView, site + "gacha", null);
        client.onPageStarted(webView, site + "gacha", null);
        assertEquals(1, server.calls("problemReport").size());
        assertEquals("charge_request", server.calls("problemReport").get(0).params.get("kind"));
        assertEquals("coin_500", server.calls("problemReport").get(0).params.get("item_id"));
        assertEquals("62", server.calls("problemReport").get(0).params.get("u_charge_info_id"));
        assertEquals("801", server.calls("problemReport").get(0).params.get("sns_id"));
    }
}
