/*
 * Checks, under Robolectric, that the data source from ServiceLocator answers again from memory
 * once its base URL leads nowhere: the same user object and the first page of five items come
 * back, while a page never fetched fails. The second test sends a payment with
 * paymentWithSavedMethod 0 and reads the created payment that comes back.
 */
package com.privonor.android.sdk.api;

import static org.junit.Assert.assertEquals;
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
 * The cache in front of the server; a payment that is not direct passes through (DirectPaymentActivityTest follows one).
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

        // From here on, any request that reaches the network fails, so equal answers below can
        // only come from what the source kept from the first two calls.
        Api.setBaseUrl("http://127.0.0.1:1/");
        assertSame(user, source.getUser().toBlocking().first());
        assertEquals(5, source.getItems(0).toBlocking().first().size());
        try {
            // Page 1 was never asked for before, so it has to go out, and the blocking first()
            // rethrows the failure as a RuntimeException.
            source.getItems(1).toBlocking().first();
            fail("another page is fetched");
        } catch (RuntimeException expected) {
            // nothing listens on port 1
        }
    }

    @Test
    public void passesAPaymentThatIsNotDirectThrough() {
        HashMap<String, Object> fresh = new HashMap<>();
        fresh.put("pid", 3431);
        // With 0 here the payment takes the path that is not direct, and its status and first item
        // come from whatever answers that request.
        fresh.put("paymentWithSavedMethod", 0);
        Payment payment = source.getPaymentInfo(fresh).toBlocking().first();
        assertEquals("created", payment.getStatus());
        assertEquals("Gift card", payment.getItems().get(0).getDescription());
    }
}
