/*
 * Holds one purchase's raw JSON data and signature unchanged, and takes the product id and
 * purchase token out of that JSON once, at construction.
 */
package com.renralia.joshige.chkai.en.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON data and signature.
 */
public class IabPurchase {
    private final String mPurchaseData;
    private final String mSignature;
    private final String mItemId;
    private final String mToken;

    public IabPurchase(String itemType, String purchaseData, String signature) throws JSONException {
        this.mPurchaseData = purchaseData;
        this.mSignature = signature;
        // Malformed JSON makes the constructor throw JSONException. A missing productId or
        // purchaseToken key gives "" through optString.
        JSONObject json = new JSONObject(purchaseData);
        this.mItemId = json.optString("productId");
        this.mToken = json.optString("purchaseToken");
    }

    public String getItemId() {
        return mItemId;
    }

    public String getPurchaseData() {
        return mPurchaseData;
    }

    public String getSignatureData() {
        return mSignature;
    }

    public String getToken() {
        return mToken;
    }
}
