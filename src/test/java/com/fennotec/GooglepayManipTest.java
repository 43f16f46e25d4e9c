/*
 * Tests the in-app payment bridge against a test billing store by reading the script lines and log
 * lines it produces. Each test starts the game activity, fills the static store with products and
 * purchases, and calls the static GooglepayManip entry points. It then idles the main looper so
 * that posted callbacks run before the latest script is read. Payment answers arrive as name(sku,
 * code, token). Catalogue queries send one script per found product, carrying a Base64 JSON body.
 */
package com.fennotec;

import static org.cocos2dx.javascript.AppHarness.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.nio.charset.StandardCharsets;

import org.cocos2dx.javascript.AppHarness;
import org.cocos2dx.javascript.GameActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GooglepayManipTest {
    /**
     * The store lives in static state, so it is emptied before every test; otherwise products and
     * purchases added by one test would change the codes seen by the next.
     */
    @Before
    public void emptyStore() {
        BillingClient.clearStore();
    }

    /**
     * Returns the newest script line; with no scripts logged yet it throws
     * IndexOutOfBoundsException instead of returning null.
     */
    private static String last() {
        return scripts().get(scripts().size() - 1);
    }

    /**
     * Builds catalogue JSON with a fixed price and uses the sku as the title, so tests only vary
     * the id and the type ("inapp" or "subs").
     */
    private static void product(String sku, String type) throws Exception {
        BillingClient.addProduct(new SkuDetails(new JSONObject().put("productId", sku).put("type", type)
                .put("price", "$0.99").put("title", sku).toString()));
    }

    /**
     * Each purchase is stored as purchased and not yet acknowledged, with an empty signature,
     * under the given product type.
     */
    private static void purchase(String sku, String type, String token) throws Exception {
        BillingClient.addPurchase(type, new Purchase(new JSONObject().put("productId", sku).put("purchaseToken", token)
                .put("packageName", "com.nord.shield.vpn.bd").put("purchaseState", Purchase.PurchaseState.PURCHASED).put("acknowledged", false).toString(), ""));
    }

    @Test
    public void payingAnswersUnpaidUnlessTheStoreHasAPurchase() throws Exception {
        ActivityController<GameActivity> controller = AppHarness.start();
        assertTrue(GooglepayManip.m_is_init_success);
        // No product matches this id, so the script hears code 4 and an empty token.
        GooglepayManip.startPay("not_in_catalogue", "inapp", "onPay");
        AppHarness.idle();
        assertEquals("onPay(\"not_in_catalogue\", 4, \"\");", last());

        // Once the product is in the catalogue but nothing is bought, the code becomes 1 and the
        // token stays empty.
        product("gold_100", "inapp");
        GooglepayManip.startPay("gold_100", "inapp", "onPay");
        AppHarness.idle();
        assertEquals("onPay(\"gold_100\", 1, \"\");", last());

        // With a matching purchase the answer is code 0 and the purchase token passes through
        // unchanged.
        purchase("gold_100", "inapp", "tok1");
        GooglepayManip.startPay("gold_100", "inapp", "onPay");
        AppHarness.idle();
        assertEquals("onPay(\"gold_100\", 0, \"tok1\");", last());
        // After that payment, an owned-items query reports zero counts and empty strings.
        GooglepayManip.queryPurchasesAsync("inapp", "onOwned");
        AppHarness.idle();
        assertEquals("onOwned(0, 0, 0, \"\", \"\");", last());

        // Tearing the activity down must clear the static client, or the next start would reuse a
        // client bound to a destroyed activity.
        controller.pause().stop().destroy();
        assertNull(ReflectionHelpers.getStaticField(GooglepayManip.class, "mBillingClient"));
    }

    @Test
    public void subscriptionIsAcknowledgedAndCheckedWithThePublisher() throws Exception {
        AppHarness.start();
        product("vip_month", "subs");
        purchase("vip_month", "subs", "subtok");
        GooglepayManip.startPay("vip_month", "subs", "onPay");
        AppHarness.idle();
        // The first payment for an unacknowledged subscription acknowledges it and logs code 0.
        assertEquals("onPay(\"vip_month\", 0, \"subtok\");", last());
        assertTrue(AppHarness.logs("GooglepayManip").contains("onAcknowledgePurchaseResponse code:0 msg:"));
        // Paying again for the same purchase takes the already-acknowledged branch, which logs its
        // own message.
        GooglepayManip.startPay("vip_month", "subs", "onPay");
        AppHarness.idle();
        assertTrue(AppHarness.logs("GooglepayManip").contains("onAcknowledgePurchaseResponse isAcknowledged"));

        GooglepayManip.queryPurchasesAsync("subs", "onOwned");
        AppHarness.idle();
        // For subscriptions the owned query answers -2 with zero counts; the purchase is only seen
        // through the history query below.
        assertEquals("onOwned(-2, 0, 0, \"\", \"\");", last());
        GooglepayManip.queryPurchaseHistoryAsync("subs", "onHistory");
        AppHarness.idle();
        assertTrue(AppHarness.logs("GooglepayManip").stream().anyMatch(log -> log.startsWith("queryPurchaseHistoryAsync record:") && log.contains("subtok")));
    }

    @Test
    public void skuDetailsGoToTheScriptOneByOne() throws Exception {
        AppHarness.start();
        product("gem_1", "inapp");
        product("gem_2", "inapp");
        // Three ids are asked for but only two are in the catalogue, so the missing one produces
        // no script.
        GooglepayManip.querySkuDetailsAsync("[\"gem_1\",\"gem_2\",\"gem_none\"]", "inapp", "onSku");
        AppHarness.idle();
        String second = last();
        // Found items arrive one by one as (index, total, data) with a 1-based index, so the last
        // script is item 2 of 2 and the one before it is item 1 of 2.
        assertTrue(second.startsWith("onSku(2, 2, \""));
        // The payload sits between the first and last quote; it is Base64 without line wraps,
        // wrapping UTF-8 JSON.
        String data = second.substring(second.indexOf('"') + 1, second.lastIndexOf('"'));
        assertEquals("gem_2", new JSONObject(new String(Base64.decode(data, Base64.NO_WRAP), StandardCharsets.UTF_8)).getString("productId"));
        assertTrue(scripts().get(scripts().size() - 2).startsWith("onSku(1, 2, \""));

        // When no id is found, a single script with zero index, zero total and empty data still
        // reaches the callback.
        GooglepayManip.querySkuDetailsAsync("[\"gem_none\"]", "inapp", "onSku");
        AppHarness.idle();
        assertEquals("onSku(0, 0, \"\");", last());
    }
}
