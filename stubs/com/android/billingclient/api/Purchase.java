/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt); see BillingClient.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from its JSON: productId, purchaseToken, packageName, purchaseState (a
 * PurchaseState value) and acknowledged.
 */
public class Purchase {
    private final String mOriginalJson;
    private final JSONObject mParsedJson;
    private boolean mAcknowledged;

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mParsedJson = new JSONObject(jsonPurchaseInfo);
        mAcknowledged = mParsedJson.optBoolean("acknowledged");
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getPackageName() {
        return mParsedJson.optString("packageName");
    }

    public String getPurchaseToken() {
        return mParsedJson.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return mParsedJson.optInt("purchaseState");
    }

    public boolean isAcknowledged() {
        return mAcknowledged;
    }

    /** The store's own record that the purchase was acknowledged. */
    void acknowledge() {
        mAcknowledged = true;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(mParsedJson.optString("productId")));
    }
}
