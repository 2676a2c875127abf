/*
 * Feeds three methods, parsed with a plain Gson, into MethodsAdapter, runs its filter for each
 * query, waits until the filter reports back, and reads the names the adapter then holds.
 */
package com.privonor.android.sdk.payment;

import static com.privonor.android.sdk.StandIn.waitFor;
import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.privonor.android.sdk.data.model.payment.PaymentMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The methods search: a name part in any case or the exact id.
 */
@RunWith(RobolectricTestRunner.class)
public class MethodsAdapterTest {

    private MethodsAdapter adapter;

    private Set<String> filter(String query) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // Filtering finishes asynchronously; the listener flags the end, and waitFor blocks until
        // that flag is set.
        adapter.getFilter().filter(query, count -> done.set(true));
        waitFor(done::get);
        Set<String> names = new HashSet<>();
        // The names are collected into a set, so the checks ignore the order the adapter keeps
        // them in.
        for (int i = 0; i < adapter.getItemCount(); i++) names.add(adapter.getMethodAt(i).getName());
        return names;
    }

    @Test
    public void filtersByNamePartOrExactId() throws Exception {
        PaymentMethod[] methods = new Gson().fromJson("[{\"id\": 1380, \"name\": \"Bank card\"}, "
                + "{\"id\": 3431, \"name\": \"Gift Card\"}, {\"id\": 24, \"name\": \"E-wallet\"}]", PaymentMethod[].class);
        adapter = new MethodsAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(methods), null);
        adapter.setMethods(Arrays.asList(methods));

        // CARD matches Bank card and Gift Card whatever their case, but not E-wallet.
        assertEquals(new HashSet<>(Arrays.asList("Bank card", "Gift Card")), filter("CARD"));
        // The full id 3431 selects only its own method.
        assertEquals(new HashSet<>(Arrays.asList("Gift Card")), filter("3431"));
        // 343 is part of id 3431 and of no name, so an id only matches when it is given in full.
        assertEquals(new HashSet<String>(), filter("343"));
    }
}
