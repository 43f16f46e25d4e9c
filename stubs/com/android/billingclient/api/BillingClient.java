/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt). It answers unpaid: its store
 * holds no products and no purchases until a test's own call to addProduct or addPurchase puts
 * them there. A billing flow for a product without such a purchase ends in USER_CANCELED.
 * Answers come on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final Map<String, SkuDetails> sProducts = new LinkedHashMap<>();
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<>();
    private static final Map<String, String> sPurchaseTypes = new LinkedHashMap<>();
    private static final List<Purchase> sHistory = new ArrayList<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * For tests only: empties the catalogue, the purchases and the history.
     */
    public static void clearStore() {
        sProducts.clear();
        sOwned.clear();
        sPurchaseTypes.clear();
        sHistory.clear();
    }

    /**
     * For tests only: a product of the store's catalogue.
     */
    public static void addProduct(SkuDetails skuDetails) {
        sProducts.put(skuDetails.getSku(), skuDetails);
    }

    /**
     * For tests only: a purchase the user owns, of type SkuType.INAPP or SkuType.SUBS.
     */
    public static void addPurchase(String skuType, Purchase purchase) {
        sOwned.put(purchase.getPurchaseToken(), purchase);
        sPurchaseTypes.put(purchase.getPurchaseToken(), skuType);
        sHistory.add(purchase);
    }

    /**
     * The context is ignored here; the library's client uses it to reach the Play service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no listener and without pending purchases enabled; the Play Billing
         * library's build throws in either case.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        mHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    /**
     * Does nothing here; the library closes its service connection, and calls made afterwards
     * fail.
     */
    public void endConnection() {
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skusList) {
            SkuDetails details = sProducts.get(sku);
            if (details != null && details.getType().equals(params.skuType)) {
                found.add(details);
            }
        }
        final BillingResult billingResult = found.isEmpty()
                ? result(BillingResponseCode.ITEM_UNAVAILABLE, "None of the SKUs is in the catalogue.")
                : result(BillingResponseCode.OK, "");
        mHandler.post(() -> listener.onSkuDetailsResponse(billingResult, found));
    }

    /**
     * No purchase screen is shown here, unlike the library, which opens Play's purchase activity;
     * the answer comes only from the purchases added through addPurchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.skuDetails.getSku();
        mHandler.post(() -> {
            for (Purchase purchase : sOwned.values()) {
                if (purchase.getSkus().contains(sku)) {
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);
                    mListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
                    return;
                }
            }
            mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "The user canceled the purchase."), null);
        });
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> purchases = new ArrayList<>();
        for (Map.Entry<String, Purchase> entry : sOwned.entrySet()) {
            if (skuType.equals(sPurchaseTypes.get(entry.getKey()))) {
                purchases.add(entry.getValue());
            }
        }
        final BillingResult billingResult = result(BillingResponseCode.OK, "");
        mHandler.post(() -> listener.onQueryPurchasesResponse(billingResult, purchases));
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : sHistory) {
            if (skuType.equals(sPurchaseTypes.get(purchase.getPurchaseToken()))) {
                records.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), ""));
            }
        }
        final BillingResult billingResult = result(BillingResponseCode.OK, "");
        mHandler.post(() -> listener.onPurchaseHistoryResponse(billingResult, records));
    }

    /**
     * Only one-time products can be consumed; a subscription answers DEVELOPER_ERROR.
     */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final String type = sPurchaseTypes.get(params.purchaseToken);
        final BillingResult billingResult;
        if (!sOwned.containsKey(params.purchaseToken)) {
            billingResult = result(BillingResponseCode.ITEM_NOT_OWNED, "The item is not owned.");
        } else if (SkuType.SUBS.equals(type)) {
            billingResult = result(BillingResponseCode.DEVELOPER_ERROR, "A subscription can't be consumed.");
        } else {
            sOwned.remove(params.purchaseToken);
            billingResult = result(BillingResponseCode.OK, "");
        }
        mHandler.post(() -> listener.onConsumeResponse(billingResult, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final Purchase purchase = sOwned.get(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledge();
        }
        final BillingResult billingResult = purchase != null ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "The item is not owned.");
        mHandler.post(() -> listener.onAcknowledgePurchaseResponse(billingResult));
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }
}
