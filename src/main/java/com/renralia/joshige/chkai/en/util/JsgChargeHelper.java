package com.renralia.joshige.chkai.en.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renralia.joshige.chkai.en.ChargeActivity;
import com.renralia.joshige.chkai.en.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * State of the in-app purchase in progress, kept in SharedPreferences, and the handling of the
 * pages' purchase URLs (http://joshige/...).
 * action: 0 idle, 1 buy, 2 bought (result to send), 3 consume, 4 consumed (result to send).
 */
public class JsgChargeHelper {
    private static final String JSG_URL = "http://joshige/";
    private static final String CHARGE_REQUEST = JSG_URL + "chargeRequest";
    private static final String CONSUME_REQUEST = JSG_URL + "consumeRequest";

    private static final String PREFERENCE_NAME = "JsgCharge";
    private static final String PREFERENCE_KEY_ACTION = "Action";
    private static final String PREFERENCE_KEY_ITEM_ID = "ItemId";
    private static final String PREFERENCE_KEY_ITEM_TYPE = "ItemType";
    private static final String PREFERENCE_KEY_PURCHASE_DATA = "PurchaseData";
    private static final String PREFERENCE_KEY_SIGNATURE = "Signature";
    private static final String PREFERENCE_KEY_CHARGE_INFO_ID = "ChargeInfoId";
    private static final String PREFERENCE_KEY_CALLBACK_URL = "CallbackUrl";
    private static final String PREFERENCE_KEY_RESPONSE_CODE = "ResponseCode";
    private static final String PREFERENCE_KEY_REQUEST_URL = "RequestUrl";

    private final Context mContext;
    private final JsgCommonHelper mJoshigeCommonIf;

    /**
     * The defaults match what loadData uses when a key is absent.
     */
    private int mAction = 0;
    private String mItemId = "";
    private String mItemType = "";
    private String mPurchaseData = "";
    private String mSignature = "";
    private String mChargeInfoId = "";
    private String mCallbackUrl = "";
    private int mResponseCode = ChargeActivity.RESPONSE_RESULT_BLANK;

    public JsgChargeHelper(Context context, String appId, String advFlag, String advType) {
        this.mContext = context;
        this.mJoshigeCommonIf = new JsgCommonHelper(context);
        // Saved state is loaded at once, so the getters reflect a purchase left over from an
        // earlier run.
        loadData();
        loadResponseData();
    }

    public int getAction() {
        return mAction;
    }

    public void setAction(int action) {
        this.mAction = action;
    }

    public String getItemId() {
        return mItemId;
    }

    /**
     * @return the product id at listId in the product list, or "" when there is none
     */
    public String getItemId(int listId) {
        String[] itemIds = mContext.getResources().getStringArray(R.array.charge_item_ids);
        // Example: with three product ids, listId 1 gives the second id, while listId 3 or -1
        // gives "".
        return (listId >= 0 && listId < itemIds.length) ? itemIds[listId] : "";
    }

    public void setItemType(String itemType) {
        this.mItemType = itemType;
    }

    public String getPurchaseDate() {
        return mPurchaseData;
    }

    public void setPurchaseDate(String purchaseData) {
        this.mPurchaseData = purchaseData;
    }

    public String getSignatureData() {
        return mSignature;
    }

    public void setSignatureData(String signature) {
        this.mSignature = signature;
    }

    public String getChargeInfoId() {
        return mChargeInfoId;
    }

    public String getCallBackUrl() {
        return mCallbackUrl;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public void setResponseCode(int responseCode) {
        this.mResponseCode = responseCode;
    }

    public void saveData() {
        // Writes all the state except the response code and the request URL, which have their own
        // save methods.
        getPreferences().edit()
                .putInt(PREFERENCE_KEY_ACTION, mAction)
                .putString(PREFERENCE_KEY_ITEM_ID, mItemId)
                .putString(PREFERENCE_KEY_ITEM_TYPE, mItemType)
                .putString(PREFERENCE_KEY_PURCHASE_DATA, mPurchaseData)
                .putString(PREFERENCE_KEY_SIGNATURE, mSignature)
                .putString(PREFERENCE_KEY_CHARGE_INFO_ID, mChargeInfoId)
                .putString(PREFERENCE_KEY_CALLBACK_URL, mCallbackUrl)
                .commit();
    }

    public void loadData() {
        SharedPreferences pref = getPreferences();
        mAction = pref.getInt(PREFERENCE_KEY_ACTION, 0);
        mItemId = pref.getString(PREFERENCE_KEY_ITEM_ID, "");
        mItemType = pref.getString(PREFERENCE_KEY_ITEM_TYPE, "");
        mPurchaseData = pref.getString(PREFERENCE_KEY_PURCHASE_DATA, "");
        mSignature = pref.getString(PREFERENCE_KEY_SIGNATURE, "");
        mChargeInfoId = pref.getString(PREFERENCE_KEY_CHARGE_INFO_ID, "");
        mCallbackUrl = pref.getString(PREFERENCE_KEY_CALLBACK_URL, "");
    }

    public void saveResponseData() {
        getPreferences().edit().putInt(PREFERENCE_KEY_RESPONSE_CODE, mResponseCode).commit();
    }

    public void loadResponseData() {
        mResponseCode = getPreferences().getInt(PREFERENCE_KEY_RESPONSE_CODE, ChargeActivity.RESPONSE_RESULT_BLANK);
    }

    public void saveRequestUrl(String url) {
        getPreferences().edit().putString(PREFERENCE_KEY_REQUEST_URL, url).commit();
    }

    public String loadRequestUrl() {
        return getPreferences().getString(PREFERENCE_KEY_REQUEST_URL, "");
    }

    public boolean checkJsgUrl(String url) {
        return url.startsWith(JSG_URL);
    }

    /**
     * @param url a purchase URL of the page, or the saved request URL when resuming
     * @return 1 start the purchase flow, 2 error, 3 resume the unfinished purchase, 0 nothing
     */
    public int handlingJsgUrl(String url) {
        loadData();
        loadResponseData();
        // A purchase counts as bought when it has a result to send (action 2 or 4) and the
        // response code is OK. A failed result therefore does not block new requests.
        boolean bought = (mAction == 2 || mAction == 4) && mResponseCode == ChargeActivity.RESPONSE_RESULT_OK;
        // The query keeps its leading "?". Example: ".../chargeRequest?list_id=1" gives
        // "?list_id=1", and a URL without "?" gives "".
        String query = url.indexOf("?") != -1 ? url.substring(url.indexOf("?")) : "";

        // Matching the stored request URL means the same purchase request came back. Action 1
        // resumes the buy; action 3, or a bought result, restarts the flow. Any other state clears
        // the stored URL.
        if (url.equals(loadRequestUrl())) {
            // 未完了の課金の再開確認（トップ・マイページ）
            if (mAction == 1) {
                return 3;
            } else if (mAction == 3 || bought) {
                return 1;
            }
            saveRequestUrl("");
            return 0;
        }
        // A consume request is honored only for a bought item whose u_charge_info_id matches the
        // saved one. It moves the action to 3 and saves before the flow restarts.
        if (url.startsWith(CONSUME_REQUEST) && mAction == 2 && bought
                && getParameter(query, "u_charge_info_id").equals(mChargeInfoId)) {
            mAction = 3;
            saveData();
            return 1;
        }
        // An unfinished purchase blocks every other request: a buy in progress, a consume in
        // progress, or an OK result still to send. That includes a consume request for a different
        // charge id.
        if (mAction == 1 || mAction == 3 || bought) {
            // 前回の課金が未完了のため、新しいリクエストは受け付けない
            return 3;
        }
        if (url.startsWith(CHARGE_REQUEST)) {
            String itemId = "";
            try {
                // A missing, empty or non-numeric list_id throws NumberFormatException. itemId
                // then stays "", and the request ends with 2.
                itemId = getItemId(Integer.parseInt(getParameter(query, "list_id")));
            } catch (NumberFormatException e) {
            }
            String chargeInfoId = getParameter(query, "u_charge_info_id");
            String callbackUrl = getParameter(query, "callback_url");
            // All three values are required; any empty one leads to 2.
            if (!itemId.equals("") && !chargeInfoId.equals("") && !callbackUrl.equals("")) {
                mAction = 1;
                mItemId = itemId;
                mItemType = "inapp";
                mPurchaseData = "";
                mSignature = "";
                mChargeInfoId = chargeInfoId;
                // The callback URL is stored decoded; the other two values are stored as received.
                mCallbackUrl = decode(callbackUrl);
                // Resetting the response code to blank keeps an old OK from marking the new
                // purchase as bought.
                mResponseCode = ChargeActivity.RESPONSE_RESULT_BLANK;
                saveData();
                saveResponseData();
                // Storing this URL lets a later request with the same URL be handled as a resume
                // by the check above.
                saveRequestUrl(url);
                return 1;
            }
        }
        return 2;
    }

    /**
     * @return the result for the callback URL, form-encoded
     */
    public String returnParam() {
        // Example: charge id "a b", action 2, code 0, item "x" and empty data and signature give
        // "u_charge_info_id=a+b&action=2&response_code=0&item_id=x&purchase_data=&signature=".
        return "u_charge_info_id=" + encode(mChargeInfoId)
                + "&action=" + mAction
                + "&response_code=" + mResponseCode
                + "&item_id=" + encode(mItemId)
                + "&purchase_data=" + encode(mPurchaseData)
                + "&signature=" + encode(mSignature);
    }

    private String getParameter(String query, String key) {
        // An empty query returns "" at once, so get_parameter is only called when a query exists.
        return query.equals("") ? "" : mJoshigeCommonIf.get_parameter(query, key);
    }

    private static String encode(String value) {
        try {
            // A null value encodes as "". UTF-8 is always supported, so the catch is not reached
            // in practice.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static String decode(String value) {
        try {
            // A value with a malformed % sequence makes URLDecoder throw IllegalArgumentException,
            // which is not caught here and reaches the caller of handlingJsgUrl.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
