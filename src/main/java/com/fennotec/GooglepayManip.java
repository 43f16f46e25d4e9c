/*
 * Bridges Google Play Billing to a script layer: each public static entry point starts an
 * asynchronous billing call, and its listener reports results by building a call string for
 * SDKManager.evalString from the caller's callback name. activityInit must run first, because it
 * stores the activity and client that every other method uses, and m_is_init_success is set only
 * after setup succeeds. A purchase goes from startPay through a SKU-details lookup and
 * launchBillingFlow into purchasesUpdatedListener, then into payCallback, which consumes the
 * purchase and reports it. Purchase queries can also ask a server-side AndroidPublisher, built
 * lazily from local config, for its view of each purchase.
 */
package com.fennotec;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.services.androidpublisher.AndroidPublisher;
import com.google.api.services.androidpublisher.model.ProductPurchase;
import com.google.api.services.androidpublisher.model.SubscriptionPurchase;
import com.manager.SDKManager;
import com.manager.service.SDKClass;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GooglepayManip extends SDKClass {
	private static final String TAG = "GooglepayManip";
	
	private static Activity mActivity;
	private static BillingClient mBillingClient;
	/**
	 * Receives every purchase result from the client built in activityInit. An OK result calls
	 * payCallback once per purchase; any other code, including a null list with OK, goes to the
	 * else-if or else branch and calls payCallback with a null purchase.
	 */
	private static PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
			Log.e(TAG, "onPurchasesUpdated code:" + result.getResponseCode() + " msg:" + result.getDebugMessage() + " size:" + (purchases != null ? purchases.size() : 0));
			if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
				for (Purchase purchase : purchases) {
					// The first call reports to the script and clears the pending callback, so any
					// further purchases in the same batch are only consumed.
					payCallback(result.getResponseCode(), purchase);
				}
			} else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
				payCallback(result.getResponseCode(), null);
			} else {
				payCallback(result.getResponseCode(), null);
			}
		}
	};
	
	/**
	 * Consumes a completed purchase so the same product can be bought again.
	 */
	private static void handlePurchase_INAPP(final Purchase purchase) {
		ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
		ConsumeResponseListener listener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
				Log.e(TAG, "onConsumeResponse code:" + billingResult.getResponseCode() + " msg:" + billingResult.getDebugMessage());
				// A failed consume falls back to acknowledging, which does nothing unless the
				// purchase is PURCHASED and not yet acknowledged.
				if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					handlePurchase_SUBS(purchase);
				}
			}
		};
		mBillingClient.consumeAsync(consumeParams, listener);
	}
	
	/**
	 * Acknowledges a purchase that is not consumed. The two guards return early for pending or
	 * already-acknowledged purchases, so calling this more than once for the same purchase is
	 * harmless.
	 */
	private static void handlePurchase_SUBS(final Purchase purchase) {
		if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
			Log.e(TAG, "onAcknowledgePurchaseResponse purchaseState:" + purchase.getPurchaseState() + " != Purchase.PurchaseState.PURCHASED");
			return;
		}

		if (purchase.isAcknowledged()) {
			Log.e(TAG, "onAcknowledgePurchaseResponse isAcknowledged");
			return;
		}
		
		AcknowledgePurchaseParams acknowledgePurchaseParams =
				AcknowledgePurchaseParams.newBuilder()
				.setPurchaseToken(purchase.getPurchaseToken())
				.build();
		
		AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = 
				new AcknowledgePurchaseResponseListener() {
			@Override
			public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
				Log.e(TAG, "onAcknowledgePurchaseResponse code:" + billingResult.getResponseCode() + " msg:" + billingResult.getDebugMessage());
				// The result code is only logged above, and nothing is reported back to the
				// script.
				billingResult.getResponseCode();
			}
		};
		
		mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
	}

	@Override
	public void activityInit(Context context) {
		// The context must be an Activity. The runOnUiThread calls in startPay and
		// querySkuDetailsAsync depend on this reference.
		mActivity = (Activity)context;

	    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
	    int result = apiAvailability.isGooglePlayServicesAvailable(mActivity);
	    // Play Services availability is only logged here. Setup continues whatever the result is.
	    Log.e(TAG, "activityInit result:" + new ConnectionResult(result).toString());

		// The listener set here is the only path by which purchase outcomes reach payCallback.
		mBillingClient = BillingClient.newBuilder(mActivity)
		.setListener(purchasesUpdatedListener)
		.enablePendingPurchases()
		.build();
		
		BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				final int responseCode = billingResult.getResponseCode();
				if (responseCode == BillingClient.BillingResponseCode.OK) {
					// The BillingClient is ready. You can query purchases here.
					m_is_init_success = true;
					Log.e(TAG, "init success:" + billingResult.toString());
				} else {
					Log.e(TAG, "init fail:" + billingResult.toString());
				}
			}
			@Override
			public void onBillingServiceDisconnected() {
				// A disconnect is only logged. m_is_init_success keeps its last value and nothing
				// reconnects here.
				Log.e(TAG, "Disconnected");
			}
		};
		
		// Setup finishes asynchronously, so a startPay call made before onBillingSetupFinished
		// reports OK fails with code -1.
		mBillingClient.startConnection(billingClientStateListener);
	}
	
	/**
	 * Written on the billing callback and read in startPay's UI-thread runnable.
	 */
	static boolean m_is_init_success;
	
	private static AndroidPublisher mAndroidPublisher;
	
	/**
	 * Builds the publisher client at most once. A missing config, a missing key or an exception
	 * leaves it null, so a later call will try again.
	 */
	static private void initAndroidPublisher() {
		if(mAndroidPublisher != null) {
			return;
		}
		
		try {
			// The local config is looked up by TAG and must hold serviceAccountEmail and
			// p12FilePath. getString throws if either is absent, and that exception is caught
			// below.
			JSONObject json_local_config = SDKManager.getInstance().getLocalCfg(TAG);
			if( json_local_config == null) {
				Log.e(TAG, "read" + TAG + " not exist");
				return;
			}
			String SAEmail = json_local_config.getString("serviceAccountEmail");
			String SIPath = json_local_config.getString("p12FilePath");
			
			Log.e(TAG, "activityInit AndroidPublisherHelper init");
			mAndroidPublisher = AndroidPublisherHelper.init(SAEmail, SIPath);
			Log.e(TAG, "activityInit AndroidPublisherHelper done");
			
		} catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e);
            
            return;
		}
	}
	
	/**
	 * Reports owned purchases of the given type by calling cb(code, index, total, originalJson,
	 * serverJson). The index is 1-based and both JSON strings are Base64. Nothing owned or a
	 * failed query gives a single call with index and total 0. For example, two owned purchases
	 * give cb(0, 1, 2, …) and then cb(0, 2, 2, …).
	 */
	public static void queryPurchasesAsync(String type, String cb) {
		final String skuType = type;
		final String callback = cb;
		mBillingClient.queryPurchasesAsync(skuType, 
			new PurchasesResponseListener() {
				@Override
				public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
					Log.e(TAG, "queryPurchasesAsync code:" + billingResult.getResponseCode() 
							+ " msg:" + billingResult.getDebugMessage() + " size:" + (purchases != null ? purchases.size() : 0));
					
					if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
						String formatStr = String.format(Locale.US, "%s(%d, %d, %d, \"%s\", \"%s\");", callback, billingResult.getResponseCode(), 0, 0, "", "");
						SDKManager.getInstance().evalString(formatStr);
					} else {
						try {
							if (purchases == null || purchases.size() == 0) {
								// Item not owned
								String formatStr = String.format(Locale.US, "%s(%d, %d, %d, \"%s\", \"%s\");", callback, billingResult.getResponseCode(), 0, 0, "", "");
								SDKManager.getInstance().evalString(formatStr);
							} else {

								// Only needed when there is at least one purchase to check against
								// the server.
								initAndroidPublisher();
								
								for (int i = 0; i < purchases.size(); i++) {
									Purchase purchase = purchases.get(i);
									Log.e(TAG, "queryPurchasesAsync purchase:" + purchase.toString());
									String originalJsonStr = purchase.getOriginalJson();

									String purchaseJsonStr = null;
									// The server lookup runs only for SUBS or INAPP. For any other
									// type purchaseJsonStr stays null, so the getBytes call below
									// throws and the failure is reported through the catch block
									// as -2.
									if(skuType.equals(BillingClient.SkuType.SUBS)) {
										// Only the first SKU of each purchase is checked.
										// execute() runs a blocking request on the listener's
										// thread.
										SubscriptionPurchase pur = mAndroidPublisher.purchases().subscriptions().get(purchase.getPackageName(), purchase.getSkus().get(0), purchase.getPurchaseToken()).execute();
										purchaseJsonStr = pur.toString();
									}
									if(skuType.equals(BillingClient.SkuType.INAPP)) {
										ProductPurchase pur = mAndroidPublisher.purchases().products().get(purchase.getPackageName(), purchase.getSkus().get(0), purchase.getPurchaseToken()).execute();
										purchaseJsonStr = pur.toString();
									}

									Log.e(TAG, "queryPurchasesAsync originalJsonStr:" + originalJsonStr + " purchaseJsonStr:" + purchaseJsonStr);

									// NO_WRAP Base64 contains no quotes, backslashes or newlines,
									// so the encoded JSON can sit inside the double-quoted string
									// literal of the generated call.
									originalJsonStr = Base64.encodeToString(originalJsonStr.getBytes("utf-8"), Base64.NO_WRAP);
									purchaseJsonStr = Base64.encodeToString(purchaseJsonStr.getBytes("utf-8"), Base64.NO_WRAP);

									String formatStr = String.format(Locale.US, "%s(%d, %d, %d, \"%s\", \"%s\");", callback, billingResult.getResponseCode(), (i+1), purchases.size(), originalJsonStr, purchaseJsonStr);
									SDKManager.getInstance().evalString(formatStr);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							String formatStr = String.format(Locale.US, "%s(%d, %d, %d, \"%s\", \"%s\");", callback
											, -2
											, 0
											, 0
											, ""
											, "");
							SDKManager.getInstance().evalString(formatStr);
						}
					}
				}
			}
		);
	}
	
	/**
	 * Records from the history query are written to the log only, and cb is never called.
	 */
	public static void queryPurchaseHistoryAsync(String type, String cb) {
		final String skuType = type;

		mBillingClient.queryPurchaseHistoryAsync(skuType, 
			new PurchaseHistoryResponseListener() {
				@Override
				public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchases) {
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						for (PurchaseHistoryRecord purchase : purchases) {
							Log.e(TAG, "queryPurchaseHistoryAsync record:" + purchase.toString());
						}
					}
				}
			}
		);
	}

	/**
	 * State for one pending purchase. startPay sets it and payCallback clears it, so only one
	 * startPay is tracked at a time, and a second startPay overwrites the first callback.
	 */
	private static String mPaySku;
	private static String mPaySkuType;
	private static String mPayCallback;

	/**
	 * Reports a purchase outcome as cb("sku", code, "token"), with an empty token when there is no
	 * purchase. Code -1 means billing was not ready.
	 */
	public static void payCallback(int code, Purchase purchase) {
		// Consumption happens before the callback check, so purchases arriving with no pending
		// startPay are still consumed.
		if(code == BillingClient.BillingResponseCode.OK && purchase != null) {
			handlePurchase_INAPP(purchase);
		}

		if (mPayCallback == null) { return; };
		final String cb = mPayCallback;
		final String sku = mPaySku;
		String formatStr = String.format(Locale.US, "%s(\"%s\", %d, \"%s\");", cb, sku, code, (purchase != null) ? purchase.getPurchaseToken() : "");
		SDKManager.getInstance().evalString(formatStr);
		// Clearing here makes a second report for the same startPay return early at the null check
		// above.
		mPaySku = null;
		mPaySkuType = null;
		mPayCallback = null;
	}

	/**
	 * Must be called after activityInit. The UI-thread runnable checks readiness, looks up this
	 * one SKU and launches the purchase flow.
	 */
	public static void startPay(String sku, String type, String cb) {
		mPaySku = sku;
		mPaySkuType = type;
		final String skuType = type;
		mPayCallback = cb;
        
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(!m_is_init_success) {
                	payCallback(-1, null);
                	return;
                }

                List<String> skuList = new ArrayList<>();
                skuList.add(sku);

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(skuType);
                mBillingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            Log.e(TAG, "onSkuDetailsResponse code:" + billingResult.getResponseCode() + " msg:" + billingResult.getDebugMessage());
                            if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                payCallback(billingResult.getResponseCode(), null);
                            } else {
                                // An OK response is taken to hold at least one entry, and the
                                // first entry is used.
                                SkuDetails skuDetail = skuDetailsList.get(0);
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetail).build();
                                // An OK launch only means the flow started. The final result
                                // arrives later in purchasesUpdatedListener.
                                int code = mBillingClient.launchBillingFlow(mActivity, billingFlowParams).getResponseCode();
                                if(code != BillingClient.BillingResponseCode.OK) {
                                	payCallback(code, null);
                                }
                            }
                        }
                    }
                );
            }
        }
        );
	}
	
	/**
	 * productIdsStr must be a JSON array of strings, for example ["a","b"]. Results are reported
	 * as cb(index, total, base64Json); a failed query or an empty result gives cb(0, 0, "").
	 */
	public static void querySkuDetailsAsync(String productIdsStr, String type, String cb) {
		Log.e(TAG, "querySkuDetailsAsync:" + productIdsStr);
		final String productIds = productIdsStr;
		final String skuType = type;
		final String callback = cb;
        
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            	try {
					List<String> skuList = new ArrayList<>();
					// A malformed array throws here, and the outer catch only prints it, so the
					// script gets no callback.
					JSONArray idsArr = new JSONArray(productIds);
					int len = idsArr.length();
					for(int i=0; i<len; i++) {
						String id = idsArr.getString(i);
						skuList.add(id);
					}

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(skuType);
                    mBillingClient.querySkuDetailsAsync(params.build(),
						new SkuDetailsResponseListener() {
							@Override
							public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
								Log.e(TAG, "querySkuDetailsAsync code:" + billingResult.getResponseCode() + " msg:" + billingResult.getDebugMessage());

								int code = billingResult.getResponseCode();
								if(code != BillingClient.BillingResponseCode.OK) {
									// fail
									String formatStr = String.format(Locale.US, "%s(%d, %d, \"%s\");", callback, 0, 0, "");
									SDKManager.getInstance().evalString(formatStr);
								} else {
									try {
										if (skuDetailsList == null || skuDetailsList.size() == 0) {
											String formatStr = String.format(Locale.US, "%s(%d, %d, \"%s\");", callback, 0, 0, "");
											SDKManager.getInstance().evalString(formatStr);
										} else {
											for (int i = 0; i < skuDetailsList.size(); i++) {
												SkuDetails skuDetails = skuDetailsList.get(i);
												String originalJsonStr = skuDetails.getOriginalJson();

												Log.e(TAG, "querySkuDetailsAsync ==================================================================:");
												Log.e(TAG, "querySkuDetailsAsync getOriginalJson:" + originalJsonStr);
												Log.e(TAG, "querySkuDetailsAsync getDescription:" + skuDetails.getDescription());
												Log.e(TAG, "querySkuDetailsAsync getFreeTrialPeriod:" + skuDetails.getFreeTrialPeriod());
												Log.e(TAG, "querySkuDetailsAsync getIconUrl:" + skuDetails.getIconUrl());
												Log.e(TAG, "querySkuDetailsAsync getIntroductoryPrice:" + skuDetails.getIntroductoryPrice());
												Log.e(TAG, "querySkuDetailsAsync getIntroductoryPriceAmountMicros:" + skuDetails.getIntroductoryPriceAmountMicros());
												Log.e(TAG, "querySkuDetailsAsync getIntroductoryPriceCycles:" + skuDetails.getIntroductoryPriceCycles());
												Log.e(TAG, "querySkuDetailsAsync getIntroductoryPricePeriod:" + skuDetails.getIntroductoryPricePeriod());
												Log.e(TAG, "querySkuDetailsAsync getOriginalPrice:" + skuDetails.getOriginalPrice());
												Log.e(TAG, "querySkuDetailsAsync getOriginalPriceAmountMicros:" + skuDetails.getOriginalPriceAmountMicros());
												Log.e(TAG, "querySkuDetailsAsync getPrice:" + skuDetails.getPrice());
												Log.e(TAG, "querySkuDetailsAsync getPriceAmountMicros:" + skuDetails.getPriceAmountMicros());
												Log.e(TAG, "querySkuDetailsAsync getPriceCurrencyCode:" + skuDetails.getPriceCurrencyCode());
												Log.e(TAG, "querySkuDetailsAsync getSku:" + skuDetails.getSku());
												Log.e(TAG, "querySkuDetailsAsync getSubscriptionPeriod:" + skuDetails.getSubscriptionPeriod());
												Log.e(TAG, "querySkuDetailsAsync getTitle:" + skuDetails.getTitle());
												Log.e(TAG, "querySkuDetailsAsync getType:" + skuDetails.getType());

												// Encoded the same way as in queryPurchasesAsync so
												// the JSON can be embedded in a quoted string.
												originalJsonStr = Base64.encodeToString(originalJsonStr.getBytes("utf-8"), Base64.NO_WRAP);

												String formatStr = String.format(Locale.US, "%s(%d, %d, \"%s\");", callback, (i+1), skuDetailsList.size(), originalJsonStr);
												SDKManager.getInstance().evalString(formatStr);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					);
				} catch (Exception e) {
            		e.printStackTrace();
				}
            }
        }
        );
	}

    @Override
	public void onResume() {
		Log.d(TAG, "onResume");
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");

	    // Closes the connection and drops the client. m_is_init_success is not cleared here.
	    if (mBillingClient != null) {
	    	mBillingClient.endConnection();
	    	mBillingClient = null;
	    }
	}

}
