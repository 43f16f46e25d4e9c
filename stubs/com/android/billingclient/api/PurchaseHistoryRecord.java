/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt); see BillingClient.
 */
package com.android.billingclient.api;

/**
 * A past purchase, as its original JSON.
 */
public class PurchaseHistoryRecord {
    private final String mOriginalJson;

    public PurchaseHistoryRecord(String jsonPurchaseInfo, String signature) {
        mOriginalJson = jsonPurchaseInfo;
    }

    @Override
    public String toString() {
        return mOriginalJson;
    }
}
