package com.privonor.android.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.privonor.android.sdk.ServiceLocator;
import com.privonor.android.sdk.StandIn;
import com.privonor.android.sdk.data.api.Api;
import com.privonor.android.sdk.data.localization.Utils;
import com.privonor.android.sdk.data.model.payment.Payment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * The cache in front of the server, and the direct-payment follow-up.
 */
@RunWith(RobolectricTestRunner.class)
public class CachedDataSourceTest {

    private CachedDataSource source;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        source = ServiceLocator.getInstance();
    }

    @Test
    public void keepsTheUserAndTheLastPageOfItems() {
        Utils user = source.getUser().toBlocking().first();
        assertSame(user, Utils.getInstance());
        assertEquals(5, source.getItems(0).toBlocking().first().size());

        Api.setBaseUrl("http://127.0.0.1:1/");
        assertSame(user, source.getUser().toBlocking().first());
        assertEquals(5, source.getItems(0).toBlocking().first().size());
        try {
            source.getItems(1).toBlocking().first();
            fail("another page is fetched");
        } catch (RuntimeException expected) {
            // nothing listens on port 1
        }
    }

    @Test
    public void followsADirectPaymentToItsSummary() {
        source.getUser().toBlocking().first();
        HashMap<String, Object> saved = new HashMap<>();
        saved.put("pid", 1380);
        saved.put("saved_method_id", 502);
        saved.put("paymentWithSavedMethod", 1);
        Payment payment = source.getPaymentInfo(saved).toBlocking().first();
        assertEquals("created", payment.getStatus());
        assertEquals("Bank card", payment.getItems().get(0).getDescription());

        HashMap<String, Object> fresh = new HashMap<>();
        fresh.put("pid", 3431);
        fresh.put("paymentWithSavedMethod", 0);
        payment = source.getPaymentInfo(fresh).toBlocking().first();
        assertNull(payment.getDirectPaymentParams());
        assertEquals("Gift card", payment.getItems().get(0).getDescription());
    }
}
