/*
 * Runs one in-app billing step for a charge request kept in JsgChargeHelper, then finishes with a
 * result for the caller. On the first resume it shows a spinner, arms a 10-second timeout and sets
 * up IabHelper. When setup completes, the stored action picks the flow: 1 buys the item and 3
 * consumes a stored purchase; any other action just finishes. A purchase result arrives in
 * onActivityResult, which stores the response code, purchase data and signature and sets action 2.
 * A successful consume sets action 4, while a timeout, cancellation or failure resets the action
 * to 0 or finishes with RESULT_CANCELED. Status is passed to WebviewActivity through its static
 * fields.
 */
package com.renralia.joshige.chkai.en;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.renralia.joshige.chkai.en.util.IabHelper;
import com.renralia.joshige.chkai.en.util.IabPurchase;
import com.renralia.joshige.chkai.en.util.IabResult;
import com.renralia.joshige.chkai.en.util.JsgChargeHelper;
import com.renralia.joshige.chkai.en.util.JsgLogHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class ChargeActivity extends BaseActivity {
    //---------------------------------------------------------------------------------
    // constants
    public static final int RESPONSE_RESULT_OK                     = 0;
    /**
     * Of these codes, this class sets only RESPONSE_RESULT_OK itself; onActivityResult stores
     * whatever code the billing result carries.
     */
    public static final int RESPONSE_RESULT_USER_CANCELED          = 1;
    public static final int RESPONSE_RESULT_SERVICE_UNAVAILABLE    = 2;
    public static final int RESPONSE_RESULT_BILLING_UNAVAILABLE    = 3;
    public static final int RESPONSE_RESULT_ITEM_UNAVAILABLE       = 4;
    public static final int RESPONSE_RESULT_DEVELOPER_ERROR        = 5;
    public static final int RESPONSE_RESULT_ERROR                  = 6;
    public static final int RESPONSE_RESULT_ITEM_ALREADY_OWNED     = 7;
    public static final int RESPONSE_RESULT_ITEM_NOT_OWNED         = 8;
    public static final int RESPONSE_RESULT_BLANK                  = -1;
    
    //---------------------------------------------------------------------------------
    // fields
    private IabHelper mBillingHelper;
    /**
     * Holds the persisted charge state (action, item id, purchase data, signature, request URL)
     * that is read and written across the flows below.
     */
    private JsgChargeHelper mJoshigeChargeIf;
    private JsgLogHelper mJoshigeLogIf;
    /**
     * Set when billing setup finishes, or when a purchase result arrives; either one stops
     * onResume from starting a second setup when the activity comes back to the front.
     */
    private boolean mSetUpFlag;
    private boolean mResponseFlag;
    private ProgressDialog dialog;
    /**
     * Fires only if setup has not finished within the delay scheduled in setupBilling.
     */
    ChargeTimerTask chargeTimer = new ChargeTimerTask();
    Timer timer = new Timer();

    //---------------------------------------------------------------------------------
    // Activityクラスメソッドのオーバーライド
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);

        String urlPrefix = "";
        // debug_flag "1" switches both the server URL and the app id to their test values.
        if (getString(R.string.debug_flag).equals("1")) {
            urlPrefix = getString(R.string.joshige_test_url);
        } else {
            urlPrefix = getString(R.string.joshige_url);
        }
        String appId = "";
        if (getString(R.string.debug_flag).equals("1")) {
            appId = getString(R.string.test_app_id);
        } else {
            appId = getString(R.string.app_id);
        }
        mSetUpFlag = false;
        mResponseFlag = false;
        mJoshigeChargeIf = new JsgChargeHelper(this, appId, getString(R.string.advertisement_flag), getString(R.string.advertisement_type));
        mJoshigeLogIf = new JsgLogHelper(this, urlPrefix, appId, getString(R.string.advertisement_flag), getString(R.string.advertisement_type));
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // onActivityResult runs before onResume, so after the purchase screen returns,
        // mResponseFlag is already true and setup is not repeated.
        if (mSetUpFlag == false && mResponseFlag == false) {
            setupBilling();
        }
        WebviewActivity.startNotify = false;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        tearDownBilling();
    }

    //---------------------------------------------------------------------------------
    // メソッド
    
    private void setupBilling() {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Processing...");
        dialog.show();
        // 10*1000 ms gives a 10-second limit for billing setup before ChargeTimerTask cancels the
        // charge.
        timer.schedule(chargeTimer,10*1000);
        
        mBillingHelper = new IabHelper(this);
        mBillingHelper.setHelperStepProgress("new IabHelper");
        if (getString(R.string.debug_flag).equals("1")) {
            mBillingHelper.enableDebugLogging(true);
        } else {
            mBillingHelper.enableDebugLogging(false);
        }
        mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                mBillingHelper.setHelperStepProgress("onIabSetupFinished");
                // Cancelling the timer drops the pending timeout task, so a setup that finishes in
                // time is not cancelled afterwards.
                timer.cancel();
                mSetUpFlag = true;
                dialog.cancel();
                // Action 1 means buy, 3 means consume; any other stored action leaves nothing to
                // do, so the activity just closes.
                switch (mJoshigeChargeIf.getAction()) {
                    case 1:
                        startBuyFlow();
                        break;
                    case 3:
                        startConsumeFlow();
                        break;
                    default :
                        finish();
                        break;
                }
            }
        });
    }

    private void tearDownBilling() {
        if (mBillingHelper != null) {
            mBillingHelper.dispose();
        }
        // Clearing the reference lets the purchase listener tell that billing has been torn down.
        mBillingHelper = null;
    }

    //---------------------------------------------------------------------------------
    // IABのメソッド
    protected void startBuyFlow() {
        // If the item is already owned, the existing purchase is recorded instead of starting a
        // new purchase.
        IabPurchase alreadyPurchasedItem = mBillingHelper.checkPurchasedItem(mJoshigeChargeIf.getItemId());
        
        if (alreadyPurchasedItem != null) {
            // Purchase data that is not empty counts as a successful response and is saved before
            // the purchase fields.
            if (alreadyPurchasedItem.getPurchaseData().equalsIgnoreCase("") == false) {
                mJoshigeChargeIf.setResponseCode(RESPONSE_RESULT_OK);
                mJoshigeChargeIf.saveResponseData();
            }
            // Action 2 stores the existing purchase's data and signature, the same state
            // onActivityResult writes after a fresh purchase.
            mJoshigeChargeIf.setAction(2);
            mJoshigeChargeIf.setItemType("inapp");
            mJoshigeChargeIf.setPurchaseDate(alreadyPurchasedItem.getPurchaseData());
            mJoshigeChargeIf.setSignatureData(alreadyPurchasedItem.getSignatureData());
            mJoshigeChargeIf.saveData();
            setResult(RESULT_OK,null);
            finish();
        } else {
            // With no owned item and a settlement flagged as incomplete, the pending request is
            // abandoned: the toast is shown if retryMessage is set, the URL is cleared, action is
            // reset to 0 and the activity returns RESULT_CANCELED without starting a purchase.
            if (WebviewActivity.incompleteSettlementing) {
                if (WebviewActivity.retryMessage) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Processing Cancelled.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                WebviewActivity.incompleteSettlementing = false;
                mJoshigeChargeIf.saveRequestUrl("");
                mJoshigeChargeIf.setAction(0);
                mJoshigeChargeIf.saveData();
                setResult(RESULT_CANCELED,null);
                finish();
                return;
            } else {
                mJoshigeLogIf.ChargeStartHistory();
            }
        }
        WebviewActivity.retryMessage = true;
        // Request code 1 here is the case that onActivityResult handles; the charge info id is
        // passed as the last argument.
        mBillingHelper.startBuyFlow(this, mJoshigeChargeIf.getItemId(), "inapp", 1, mPurchaseFinishedListener, mJoshigeChargeIf.getChargeInfoId());
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // A missing RESPONSE_CODE extra defaults to 0, which is read as
                // RESPONSE_RESULT_OK.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                mJoshigeChargeIf.setResponseCode(responseCode);
                mJoshigeChargeIf.saveResponseData();
                // Makes the response code available to WebviewActivity after this activity
                // finishes.
                WebviewActivity.chargeErrorReponseCode = responseCode;
                mResponseFlag = true;
                mJoshigeChargeIf.setAction(2);
                mJoshigeChargeIf.setItemType(data.getStringExtra("inapp"));
                mJoshigeChargeIf.setPurchaseDate(data.getStringExtra("INAPP_PURCHASE_DATA"));
                mJoshigeChargeIf.setSignatureData(data.getStringExtra("INAPP_DATA_SIGNATURE"));
                mJoshigeChargeIf.saveData();
                setResult(RESULT_OK,null);
                finish();
                break;
            default :
                break;
        }
    }

    protected void startConsumeFlow() {

        IabPurchase targetItem = null;
        try {
            // Rebuilds the purchase to consume from the purchase data and signature saved by the
            // buy flow.
            targetItem = new IabPurchase("inapp"
                    , mJoshigeChargeIf.getPurchaseDate()
                    , mJoshigeChargeIf.getSignatureData());
            targetItem.getItemId();
        } catch (JSONException e) {
            // Stored purchase data that fails to parse ends the consume step as cancelled.
            setResult(RESULT_CANCELED,null);
            finish();
        }
        mBillingHelper.consumeAsync(targetItem, mConsumeFinishedListener);

    }
    
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabPurchase info, IabResult result) {
                // Returns at once once tearDownBilling has cleared the helper.
                if(mBillingHelper == null) {
                    return;
                }

                if (result.isFailure()) {
                } else {
                }
            }
    };
    
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(IabPurchase purchasedItem, IabResult result) {
            // A failed consume leaves the stored action unchanged and returns RESULT_CANCELED;
            // success records action 4.
            if(result.isFailure()) {
                setResult(RESULT_CANCELED,null);
            } else {
                mJoshigeChargeIf.setAction(4);
                mJoshigeChargeIf.saveData();
                setResult(RESULT_OK,null);
            }
            finish();
        }
    };
    /**
     * Runs on the Timer's thread 10 seconds after setup begins. It logs the timeout and sets an
     * error message that includes the charge info id; for id 57 this gives "An error has
     * occured.(-57)". It then clears the pending request, resets the action to 0 and finishes with
     * RESULT_CANCELED.
     */
    class ChargeTimerTask extends TimerTask {
        @Override
        public void run() {
            mJoshigeLogIf.StartHelperTimer();
            WebviewActivity.chargeErrorMessage = "An error has occured.(-" + mJoshigeChargeIf.getChargeInfoId() +")";
            WebviewActivity.incompleteSettlementing = false;
            mJoshigeChargeIf.saveRequestUrl("");
            mJoshigeChargeIf.setAction(0);
            mJoshigeChargeIf.saveData();
            setResult(RESULT_CANCELED,null);
            finish();

        }
    }
}
