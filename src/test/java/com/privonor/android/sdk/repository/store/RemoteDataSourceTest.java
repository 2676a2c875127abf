package com.privonor.android.sdk.repository.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privonor.android.sdk.StandIn;
import com.privonor.android.sdk.data.model.payment.PaymentMethod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parameter groups the remote source keeps between requests, and its method filter.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteDataSourceTest {

    private final ParamStore store = ParamStore.getInstance();

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        RemoteDataSource.getInstance().getUser().toBlocking().first();
        for (ParamGroup group : ParamGroup.values()) if (group != ParamGroup.TOKEN) store.clearGroup(group);
    }

    @Test
    public void groupsAreSetExtendedReplacedAndDropped() {
        store.putParam(ParamGroup.PAYMENT, "pid", 1380);
        store.putParam(ParamGroup.PAYMENT, "save_payment_account_only", 1);
        store.putParam(ParamGroup.U_SUB, "subscription_id", 71L);
        assertTrue(store.isSavePaymentAccountOnly());
        assertEquals(4, store.getAllParams().size());

        store.setGroup(ParamGroup.PAYMENT, new HashMap<String, Object>(Collections.singletonMap("pid", 24)));
        assertFalse(store.isSavePaymentAccountOnly());
        assertEquals(24, store.getAllParams().get("pid"));

        store.clearGroup(ParamGroup.U_SUB);
        assertNull(store.getAllParams().get("subscription_id"));
    }

    @Test
    public void requestsCarryWhatEarlierOnesStored() {
        RemoteDataSource remote = RemoteDataSource.getInstance();
        remote.getSubscription(71).toBlocking().first();
        // the hold request names no subscription: the id stored by getSubscription tells the server which
        assertEquals("Done", remote.getSubscriptionHolds("", "", "non_renewing").toBlocking().first().getMessage());
        assertEquals("non_renewing", remote.getSubscription(71).toBlocking().first().getDetails().getStatus().name().toLowerCase());

        remote.getSubscriptions().toBlocking().first();
        Map<String, Object> params = store.getAllParams();
        assertNull(params.get("subscription_id"));
        assertEquals("player-token", params.get("access_token"));
    }

    @Test
    public void offersOnlyMethod1380() {
        List<PaymentMethod> methods = RemoteDataSource.getInstance().getPrePaymentOptions(new HashMap<String, Object>()).toBlocking().first();
        assertEquals(1, methods.size());
        assertEquals(1380, methods.get(0).getId());
    }
}
