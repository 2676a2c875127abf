/*
 * Exercises Google Play in-app billing through SDKManager on a launched game whose billing helper
 * starts with a product list. The list holds pipe-separated id,price,sku entries, and
 * ProductInfoCache maps ids to skus, skus to prices and skus back to ids. Pay starts no purchase
 * flow with an empty order id. Otherwise the purchase ends as user-canceled, unless
 * answerPaidForTest(true) makes the service report it as paid. A paid purchase reaches the game
 * with its purchase data, is logged for tracking, and is reported once by the next
 * ConsumeGoogleGoogls. Destroying the activity unbinds the billing helper's service connection.
 */
package com.fenvalin.sfkr.sdk;

import static com.fenvalin.sfkr.example.GameExample.logged;
import static com.fenvalin.sfkr.example.GameExample.sent;
import static com.fenvalin.sfkr.example.GameExample.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ServiceConnection;

import com.android.vending.billing.InAppBillingService;
import com.fenvalin.sfkr.MainActivity;
import com.fenvalin.sfkr.billing.IabHelper;
import com.fenvalin.sfkr.example.GameExample;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest {
    private MainActivity game;
    private SDKManager sdk;

    @Before
    public void setUp() {
        game = GameExample.launch();
        sdk = SDKManager.getInstance();
        // This parses into product 1 (sku.a at 0.99) and product 2 (sku.b at 1.99).
        sdk.InitMHelper("key", "1,0.99,sku.a|2,1.99,sku.b");
        settle(game, 100);
    }

    @Test
    public void productListIsParsedAndLookedUp() {
        ProductInfoCache products = ProductInfoCache.getInstance();
        assertEquals("sku.b", products.getSkuId(2));
        // Lookups that miss return defaults instead of null: an empty sku id, the price "0" and an
        // empty product id.
        assertEquals("", products.getSkuId(3));
        assertEquals("1.99", products.getSkuPrice("sku.b"));
        assertEquals("0", products.getSkuPrice("sku.x"));
        assertEquals("1", products.getProductIdBySku("sku.a"));
        assertEquals("", products.getProductIdBySku("sku.x"));

        try {
            // Parsing stops with NumberFormatException at the id x, yet sku.c is already stored
            // and product 1 is gone. So a new list replaces the old one and keeps the entries
            // parsed before the failing entry.
            sdk.InitMHelper("key", "3,2.99,sku.c|x,1,sku.d");
            fail("a non-numeric id is not a product");
        } catch (NumberFormatException expected) {
            assertEquals("sku.c", products.getSkuId(3));
            assertEquals("", products.getSkuId(1));
        }
    }

    @Test
    public void unpaidPurchaseOnlyLogsAndAPaidOneReachesTheGameAndIsConsumed() throws Exception {
        // With an empty order id, no purchase activity is started at all.
        sdk.Pay(2, 1, 199, "", "role");
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        sdk.Pay(2, 1, 199, "order-7", "role");
        settle(game, 100);
        assertNull(sent("OnGoogleIabPurchaseFinishdSuccess"));
        // With no paid answer, the purchase is only logged as canceled and nothing reaches the
        // game.
        assertTrue(logged("Unity", "Error purchasing: IabResult: User canceled."));

        InAppBillingService.answerPaidForTest(true);
        try {
            sdk.Pay(2, 1, 199, "order-8", "role");
            settle(game, 100);
        } finally {
            // The flag is reset in finally so that a failing Pay cannot leave later tests with a
            // service that answers as paid.
            InAppBillingService.answerPaidForTest(false);
        }
        JSONObject purchase = new JSONObject(sent("OnGoogleIabPurchaseFinishdSuccess"));
        JSONObject data = new JSONObject(purchase.getString("purchaseData"));
        assertEquals("sku.b", data.getString("productId"));
        assertEquals("order-8", data.getString("developerPayload"));
        // The payload sent to the game is the purchase token taken from purchaseData.
        assertEquals(data.getString("purchaseToken"), purchase.getString("payload"));
        // The price 1.99 in USD comes from the sku.b entry of the product list.
        assertTrue(logged("KochavaTracker", "event 6 price 1.99 USD"));
        assertTrue(logged("AppEventsLogger", "fb_mobile_purchase 1.99 USD"));

        sdk.ConsumeGoogleGoogls();
        settle(game, 100);
        JSONObject consumed = new JSONObject(sent("OnGoogleConsumeFinished"));
        // The consumed product is reported by its numeric id, 2 for sku.b, together with the order
        // id and the price of the purchase.
        assertEquals("2", consumed.getString("productid"));
        assertEquals(data.getString("purchaseToken"), consumed.getString("payload"));
        assertEquals("order-8", consumed.getString("orderId"));
        assertEquals("1.99", consumed.getString("price"));

        // The game's messages are cleared so the assertion below can show that a second consume,
        // with nothing left to consume, sends nothing.
        UnityPlayer.messages.clear();
        sdk.ConsumeGoogleGoogls();
        settle(game, 100);
        assertNull(sent("OnGoogleConsumeFinished"));
    }

    @Test
    public void destroyingTheGameDisposesBilling() {
        assertEquals(0, billingConnectionsUnbound());

        GameExample.controller.pause().stop().destroy();

        assertEquals(1, billingConnectionsUnbound());
    }

    /**
     * Counts the unbound connections whose class name starts with IabHelper's name, which also
     * covers IabHelper's nested and anonymous classes.
     */
    private int billingConnectionsUnbound() {
        int n = 0;
        for (ServiceConnection c : shadowOf(game.getApplication()).getUnboundServiceConnections()) {
            if (c.getClass().getName().startsWith(IabHelper.class.getName())) n++;
        }
        return n;
    }
}
