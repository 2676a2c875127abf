/*
 * Drives PaymentController against a FakePayStation, records every result its client's listener
 * receives, and checks both what reached the listener and which requests, with which params,
 * reached the server. Each test queues answers, opens a controller through open or start, calls
 * controller methods, and then waits through result or calledOnce, because replies arrive on other
 * threads. setUp answers countries and points PaymentApi at the fake server. tearDown closes the
 * last controller and stops the server, so every test has to have started one.
 */
package com.privonor.android.sdk.callback;

import android.util.Pair;

import com.privonor.android.sdk.core.PaymentApi;
import com.privonor.android.sdk.core.SdkClient;
import com.privonor.android.sdk.core.model.ApiError;
import com.privonor.android.sdk.core.model.checkout.PaymentInfo;
import com.privonor.android.sdk.core.model.orders.CountryData;
import com.privonor.android.sdk.core.model.orders.OrderBundle;
import com.privonor.android.sdk.core.model.orders.OrderInfo;
import com.privonor.android.sdk.core.model.payment.OperationResult;
import com.privonor.android.sdk.core.model.payment.UserConsent;
import com.privonor.android.sdk.core.model.shop.ProductList;
import com.privonor.android.sdk.core.model.shop.ShopResult;
import com.privonor.android.sdk.core.model.utils.CheckoutState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static com.privonor.android.sdk.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentControllerTest {

    /**
     * Queued in setUp for every test, whether or not the flow under test asks for countries.
     */
    private static final String COUNTRIES = "{\"current\":\"US\",\"countries\":[{\"iso\":\"US\",\"name\":\"United States\"}]}";

    private FakePayStation server;
    private Recorder listener;
    private PaymentController controller;

    @Before
    public void setUp() throws Exception {
        server = new FakePayStation();
        server.answer("countries", COUNTRIES);
        PaymentApi.setBaseUrl(server.url());
    }

    @After
    public void tearDown() {
        controller.close();
        server.stop();
    }

    /**
     * Builds the checkout_state answer from the two flags and the group list before starting. For
     * example, open(true, false, "") gives purchase_set true, payment_system_set false and no
     * groups.
     */
    private void open(boolean purchaseSet, boolean paymentSystemSet, String groups) {
        server.answer("checkout_state", "{\"settings\":{\"purchase_set\":" + purchaseSet + ",\"payment_system_set\":"
                + paymentSystemSet + "},\"groups\":[" + groups + "]}");
        start();
    }

    private void start() {
        // A new client and Recorder are made on each start, so results and the shop-groups flag
        // from an earlier controller in the same test are not counted again.
        SdkClient client = new SdkClient("token-1");
        listener = new Recorder();
        client.setResultListener(listener);
        controller = new PaymentController(RuntimeEnvironment.getApplication(), new Callbacks.Holder(client), null);
        controller.start();
    }

    /**
     * Waits until at least n results of the type have arrived and returns the n-th, counting from
     * 1; result(ApiError.class, 2) is the second error.
     */
    private <T> T result(final Class<T> type, final int n) throws Exception {
        waitFor(() -> listener.all(type).size() >= n);
        return listener.all(type).get(n - 1);
    }

    /**
     * Waits for the first call, then gives any late duplicate 100 ms and a drained main looper to
     * show up before requiring exactly one.
     */
    private void calledOnce(final String method) throws Exception {
        waitFor(() -> server.count(method) > 0);
        Thread.sleep(100);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, server.count(method));
    }

    @Test
    public void routesTheOpeningBySettingsAndGroups() throws Exception {
        // With neither flag set, two groups of types 0 and 2 give the state to the listener and
        // also trigger onShopGroups.
        open(false, false, "{\"type\":0},{\"type\":2}");
        assertEquals(2, result(CheckoutState.class, 1).getGroups().size());
        assertTrue(listener.shopGroups);
        // Each controller is closed before the next open, because open replaces the controller
        // field and tearDown closes only the last one.
        controller.close();

        // A lone group of type 1 leads to a single subscriptions call, and onShopGroups is not
        // called.
        open(false, false, "{\"type\":1}");
        calledOnce("subscriptions");
        assertFalse(listener.shopGroups);
        controller.close();

        // With purchase_set true, the controller authorizes and then asks payment_info, whose
        // request carries pid 2760 under payment_system.
        server.answer("auth", "{\"authorized\":true}");
        server.answer("payment_info", "{\"type\":\"form\"}");
        open(true, false, "");
        result(PaymentInfo.class, 1);
        assertEquals(2760, server.request("payment_info").getJSONObject("payment_system").getInt("pid"));
        controller.close();

        // With both flags set, payment_info is asked a second time while auth stays at its one
        // earlier call, so this route skips authorization.
        open(true, true, "");
        waitFor(() -> server.count("payment_info") == 2);
        assertEquals(1, server.count("auth"));
    }

    @Test
    public void backRollsTheParamsOfEachStepBack() throws Exception {
        // Each step's answer is queued up front; every queue holds one answer, so it repeats on
        // later calls.
        server.answer("virtual_items", "{\"items\":[{\"sku\":\"a\"}]}");
        server.answer("auth", "{\"authorized\":false}");
        server.answer("order_info", "{\"ready\":false}");
        server.answer("order_summary", "{}");
        server.answer("order_fields", "{\"form\":{}}");
        server.answer("payment_info", "{\"type\":\"form\"}");
        open(false, false, "{\"type\":0},{\"type\":1}");
        result(CheckoutState.class, 1);
        // Steps forward one at a time: the virtual items, then a purchase with sku a that gives an
        // order bundle, then a payment system with xps_pid 1 that gives payment info.
        controller.loadVirtualItems();
        result(ArrayList.class, 1);
        controller.submitPurchase(map("sku", "a"));
        result(OrderBundle.class, 1);
        controller.submitPurchase(map("xps_pid", "1"));
        result(PaymentInfo.class, 1);
        assertEquals("1", server.request("payment_info").getJSONObject("payment_system").getString("xps_pid"));

        // One step back drops the xps_pid given in the last step. The country change then reruns
        // auth carrying the new country and the sku kept from the step before.
        controller.back();
        controller.onCountryChanged("DE");
        result(OrderBundle.class, 2);
        assertEquals("DE", server.request("auth").getJSONObject("token").getString("country"));
        assertEquals("a", server.request("auth").getJSONObject("purchase").getString("sku"));
        assertFalse(server.request("auth").getJSONObject("payment_system").has("xps_pid"));

        // A second step back drops the sku as well, and the country change now reloads the virtual
        // items instead.
        controller.back();
        controller.onCountryChanged("FR");
        result(ArrayList.class, 2);
        assertFalse(server.request("virtual_items").getJSONObject("purchase").has("sku"));
    }

    @Test
    public void confirmedConsentPaysAtOnceAndShowsTheOperation() throws Exception {
        // A confirmed purchase goes straight to payment_state with dont_ask_again 1, and the
        // operation_id 77 from that answer is passed on to operation_result.
        server.answer("purchase", "{\"confirmed\":true}");
        server.answer("payment_state", "{\"success\":true,\"operation_id\":77}");
        server.answer("operation_result", "{\"message\":\"paid\"}");
        open(false, false, "{\"type\":0},{\"type\":1}");
        controller.purchase(map("sku", "b"));
        assertEquals("paid", result(OperationResult.class, 1).getMessage());
        assertEquals(1, server.request("payment_state").getJSONObject("payment_system").getInt("dont_ask_again"));
        assertEquals(77, server.request("operation_result").getJSONObject("xps").getLong("operation_id"));
        assertTrue(listener.all(UserConsent.class).isEmpty());
    }

    /** Against a consent it is shown (CheckoutActivityTest); without one nothing is. */
    @Test
    public void failedPaymentWithoutAConsentIsNotReported() throws Exception {
        // The failure answer carries a code and a message, yet only the opening's CheckoutState
        // reaches the listener.
        server.answer("payment_state", "{\"success\":false,\"error\":{\"code\":\"3000\",\"message\":\"declined\"}}");
        open(false, false, "{\"type\":0},{\"type\":1}");
        result(CheckoutState.class, 1);
        controller.payWithPaymentSystem(map("pid", "1"));
        // calledOnce drains the main looper, so a report posted there would have arrived before
        // the size check.
        calledOnce("payment_state");
        assertEquals(1, listener.results.size());
    }

    /** Polling stops on close too (CheckoutActivityTest). */
    @Test
    public void pollsAnInvoiceUntilAnotherState() throws Exception {
        // Three answers in turn: an auto-submit form with a hidden field, an invoice status with
        // another hidden field, and a done status that repeats for any later call.
        server.answer("payment_info", "{\"auto_submit\":true,\"form\":{\"a\":{\"name\":\"a\",\"type\":\"hidden\",\"value\":\"1\"}}}",
                "{\"type\":\"status\",\"status\":{\"state\":\"invoice\"},"
                        + "\"form\":{\"invoice\":{\"name\":\"invoice\",\"type\":\"hidden\",\"value\":\"9\"}}}",
                "{\"type\":\"status\",\"status\":{\"state\":\"done\"}}");
        open(true, true, "");
        // The auto-submitted form is never reported, so the first PaymentInfo the listener sees is
        // the invoice status from the second request.
        assertEquals("invoice", result(PaymentInfo.class, 1).getStatus().getState());
        // The hidden field a of the first form went back under xps as xps_a, so the form was
        // submitted without any call from the test.
        assertEquals("1", server.request("payment_info").getJSONObject("xps").getString("xps_a"));
        // Moving the main looper's clock on by 5 seconds lets the poll run; it resends the invoice
        // form, its field becoming xps_invoice.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("done", result(PaymentInfo.class, 2).getStatus().getState());
        assertEquals("9", server.request("payment_info").getJSONObject("xps").getString("xps_invoice"));
        // A further 5 seconds and a short sleep would give another poll time to arrive, yet the
        // count stays at 3 once the state is done.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(100);
        assertEquals(3, server.count("payment_info"));
    }

    @Test
    public void errorsReachTheListenerAsApiErrors() throws Exception {
        // The 401 answer repeats for every checkout_state call, and its code and message reach the
        // listener unchanged in an ApiError.
        server.fail("checkout_state", 401, "{\"code\":\"1000-0001\",\"message\":\"Access token is missing\"}");
        start();
        ApiError error = result(ApiError.class, 1);
        assertEquals("1000-0001", error.getCode());
        assertEquals("Access token is missing", error.getMessage());

        // A body that is not JSON also reaches the listener as an ApiError, here with code
        // 1000-0003.
        server.answer("virtual_items", "not json");
        controller.loadVirtualItems();
        assertEquals("1000-0003", result(ApiError.class, 2).getCode());
    }

    /**
     * Builds the one-entry params map that the controller's purchase, submit and pay calls take.
     */
    private static HashMap<String, Object> map(String key, Object value) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    /** Keeps every result in the order it arrives. */
    static class Recorder implements Callbacks.ResultListener {
        /**
         * Synchronized because callbacks may add results from a thread other than the test thread
         * that reads them.
         */
        final List<Object> results = Collections.synchronizedList(new ArrayList<>());
        /**
         * Set by onShopGroups and never cleared, which is why start makes a new Recorder.
         */
        boolean shopGroups;

        <T> List<T> all(Class<T> type) {
            // Filters by runtime type, so ArrayList.class matches the item lists, and a state
            // taken from a pair counts as a CheckoutState.
            List<T> found = new ArrayList<>();
            for (Object r : results) if (type.isInstance(r)) found.add(type.cast(r));
            return found;
        }

        @Override public void onResult(PaymentInfo info) { results.add(info); }
        @Override public void onResult(UserConsent consent) { results.add(consent); }
        @Override public void onResult(ArrayList<Object> arrayList) { results.add(arrayList); }
        @Override public void onResult(OrderBundle orderBundle) { results.add(orderBundle); }
        @Override public void onResult(OrderInfo order) { results.add(order); }
        @Override public void onResult(ProductList products) { results.add(products); }
        /**
         * Only the state is kept and the pair's CountryData is dropped, so
         * result(CheckoutState.class, n) finds this state too.
         */
        @Override public void onResult(Pair<CheckoutState, CountryData> pair) { results.add(pair.first); }
        @Override public void onResult(CheckoutState state) { results.add(state); }
        @Override public void onShopGroups(CheckoutState state) { shopGroups = true; }
        @Override public void onResult(ShopResult shopResult) { results.add(shopResult); }
        @Override public void onResult(ApiError error) { results.add(error); }
        @Override public void onResult(OperationResult result) { results.add(result); }
    }
}
