/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt); see BillingClient.
 */
package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from its original JSON.
 */
public class Purchase {
    private final String mOriginalJson;
    private final JSONObject mParsedJson;

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mParsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getPackageName() {
        return mParsedJson.optString("packageName");
    }

    public String getPurchaseToken() {
        return mParsedJson.optString("purchaseToken", mParsedJson.optString("token"));
    }

    /**
     * The JSON holds 0 for purchased and 4 for pending.
     */
    public int getPurchaseState() {
        switch (mParsedJson.optInt("purchaseState", 1)) {
            case 0:
                return PurchaseState.PURCHASED;
            case 4:
                return PurchaseState.PENDING;
            default:
                return PurchaseState.UNSPECIFIED_STATE;
        }
    }

    public boolean isAcknowledged() {
        return mParsedJson.optBoolean("acknowledged", true);
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray productIds = mParsedJson.optJSONArray("productIds");
        if (productIds != null) {
            for (int i = 0; i < productIds.length(); i++) {
                skus.add(productIds.optString(i));
            }
        } else if (mParsedJson.has("productId")) {
            skus.add(mParsedJson.optString("productId"));
        }
        return skus;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + mOriginalJson;
    }
}
