/*
 * Wraps the Play billing AIDL service for in-app items. startSetup must run first: it binds the
 * service and, once connected, asks whether in-app billing is supported and reports the answer to
 * the listener. The other calls use the bound service kept in mService, which is null until the
 * connection arrives. checkPurchasedItem and startBuyFlow call the service on the caller's thread,
 * consumeAsync calls it on a background thread, and dispose unbinds and clears both service
 * fields.
 */
package com.renralia.joshige.chkai.en.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Client of the Play in-app billing service (API version 3): binds to it, checks owned items,
 * launches the buy screen and consumes purchases.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    /**
     * Version 3 of the billing API is passed on every service call.
     */
    private static final int API_VERSION = 3;
    /**
     * Billing service response codes. 0 is success, and 6 is also reported for failures on this
     * side, such as a RemoteException.
     */
    private static final int RESULT_OK = 0;
    private static final int RESULT_ERROR = 6;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabPurchase info, IabResult result);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(IabPurchase purchase, IabResult result);
    }

    /**
     * The application context is used so that the binding outlives any one activity, and so that
     * unbindService uses the same context that bound.
     */
    private final Context mContext;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private boolean mDebugLog = false;
    /**
     * Holds the last step set by setHelperStepProgress; it only appears in debug log messages.
     */
    private String mStepProgress = "";

    public IabHelper(Context context) {
        this.mContext = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Records the step the billing flow has reached, for the logs.
     */
    public void setHelperStepProgress(String step) {
        mStepProgress = step;
        logDebug("step: " + step);
    }

    /**
     * Binds to the billing service. The listener is called once the service is connected; while
     * it is not, setup does not finish.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // asInterface gives null for a null binder. In that case the setup listener is
                // never called.
                if (mService == null) {
                    logDebug("no billing service at " + mStepProgress);
                    return;
                }
                int response;
                try {
                    // A RemoteException here becomes RESULT_ERROR, so the listener still gets a
                    // result once the service has connected.
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), "inapp");
                } catch (RemoteException e) {
                    response = RESULT_ERROR;
                }
                // Service connection callbacks arrive on the main thread, so the listener runs
                // there.
                listener.onIabSetupFinished(new IabResult(response, "Setup finished."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // mService stays null until the service connects again.
                mService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // setPackage makes the intent name the Play Store package explicitly, as the platform
        // requires for binding to a service.
        serviceIntent.setPackage("com.android.vending");
        // When bindService returns false, the connection is dropped so that dispose does not try
        // to unbind it. Setup then never reports.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            logDebug("billing service unavailable");
        }
    }

    /**
     * @return the owned purchase of sku, or null when it is not owned
     */
    public IabPurchase checkPurchasedItem(String sku) {
        try {
            // A null continuation token asks for the first page of owned in-app items.
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), "inapp", null);
            if (owned.getInt("RESPONSE_CODE") != RESULT_OK) {
                return null;
            }
            ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The three lists are parallel: item i's data and signature sit at index i. Example:
            // items [a, b] and sku b give the purchase built from data[1] and signatures[1].
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).equals(sku)) {
                    // The IabPurchase constructor parses the data JSON and throws JSONException
                    // when it is malformed; the catch below handles that by returning null.
                    return new IabPurchase("inapp", data.get(i), signatures.get(i));
                }
            }
        } catch (RemoteException e) {
            logDebug("getPurchases failed: " + e);
        } catch (JSONException e) {
            logDebug("bad purchase data: " + e);
        }
        return null;
    }

    /**
     * Launches the service's buy screen; its answer comes to act.onActivityResult with
     * requestCode. The listener only hears of a buy screen that could not be launched.
     */
    public void startBuyFlow(Activity act, String sku, String itemType, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            // extraData is sent along with the purchase as its developer payload.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != RESULT_OK) {
                listener.onIabPurchaseFinished(null, new IabResult(response, "Unable to buy item"));
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The empty Intent and the zero flags add no fill-in data to the buy screen.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(null, new IabResult(RESULT_ERROR, "Remote exception while starting purchase flow"));
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(null, new IabResult(RESULT_ERROR, "Failed to send intent"));
        }
    }

    /**
     * Consumes the purchase off the UI thread; the listener hears the answer on it.
     */
    public void consumeAsync(final IabPurchase purchase, final OnConsumeFinishedListener listener) {
        new AsyncTask<Void, Void, IabResult>() {
            @Override
            protected IabResult doInBackground(Void... params) {
                // With no purchase or no bound service, nothing is sent and the listener gets
                // RESULT_ERROR.
                if (purchase == null || mService == null) {
                    return new IabResult(RESULT_ERROR, "Nothing to consume");
                }
                try {
                    // Consuming by purchase token is what lets the same item be bought again.
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    return new IabResult(response, "Consume " + purchase.getItemId());
                } catch (RemoteException e) {
                    return new IabResult(RESULT_ERROR, "Remote exception while consuming");
                }
            }

            @Override
            protected void onPostExecute(IabResult result) {
                // onPostExecute runs on the UI thread, so the listener may touch views.
                logDebug(result.toString());
                listener.onConsumeFinished(purchase, result);
            }
        }.execute();
    }

    public void dispose() {
        // Unbinds only if the bind succeeded. Calling dispose twice does nothing more the second
        // time, because the connection is then null.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
