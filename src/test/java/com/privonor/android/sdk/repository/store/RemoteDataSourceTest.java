/*
 * Checks the parameter groups that ParamStore keeps for RemoteDataSource between requests. setUp
 * fetches the user once, then clears every group except TOKEN, so each test starts with only the
 * token group filled. The tests cover putting, replacing and reading params. They also check that
 * listing saved methods drops the stored subscription id but keeps the access token, and that a
 * direct payment's parameter values stay out of the log.
 */
package com.privonor.android.sdk.repository.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privonor.android.sdk.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashMap;

/**
 * The parameter groups the remote source keeps between requests.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteDataSourceTest {

    private final ParamStore store = ParamStore.getInstance();

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // The user is fetched once, blocking, before the other groups are cleared; TOKEN is
        // skipped so that the access token stays for every test.
        RemoteDataSource.getInstance().getUser().toBlocking().first();
        for (ParamGroup group : ParamGroup.values()) if (group != ParamGroup.TOKEN) store.clearGroup(group);
    }

    @Test
    public void groupsAreSetExtendedReplacedAndDropped() {
        store.putParam(ParamGroup.PAYMENT, "pid", 1380);
        store.putParam(ParamGroup.PAYMENT, "save_payment_account_only", 1);
        store.putParam(ParamGroup.U_SUB, "subscription_id", 71L);
        assertTrue(store.isSavePaymentAccountOnly());
        // Four params: pid, save_payment_account_only, subscription_id, and the access token kept
        // from setUp, since getAllParams merges every group.
        assertEquals(4, store.getAllParams().size());

        // setGroup replaces the whole PAYMENT group, so save_payment_account_only is gone and pid
        // reads 24 instead of 1380.
        store.setGroup(ParamGroup.PAYMENT, new HashMap<String, Object>(Collections.singletonMap("pid", 24)));
        assertFalse(store.isSavePaymentAccountOnly());
        assertEquals(24, store.getAllParams().get("pid"));
    }

    @Test
    public void listingAccountsDropsTheStoredSubscriptionButNotTheToken() {
        RemoteDataSource remote = RemoteDataSource.getInstance();
        remote.getSubscription(71).toBlocking().first();
        // Fetching subscription 71 stores its id as a long in the store, and getSavedMethods is
        // expected to remove it.
        assertEquals(71L, store.getAllParams().get("subscription_id"));

        remote.getSavedMethods().toBlocking().first();
        assertNull(store.getAllParams().get("subscription_id"));
        assertEquals("player-token", store.getAllParams().get("access_token"));
    }

    @Test
    public void aDirectPaymentLogsNoParameterValue() {
        RemoteDataSource.getInstance().getDirectPayment(new HashMap<String, Object>(Collections.singletonMap("paymentSid", "sid502")));
        // Every log line is checked, with the line itself as the failure message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("sid502"));
    }
}
