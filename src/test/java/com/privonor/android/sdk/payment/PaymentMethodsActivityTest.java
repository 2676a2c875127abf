/*
 * Opens PaymentMethodsActivity through Navigator.openPaymentMethods and follows the screen from
 * its saved-methods list to the other methods, the search, the no-data text, and the intent a tap
 * sends to DirectPaymentActivity. The lists load asynchronously, so each check first waits on the
 * adapter's type or count. Two tests supply their own answers through StandIn.answers and stop the
 * returned HttpServer in finally.
 */
package com.privonor.android.sdk.payment;

import static com.privonor.android.sdk.StandIn.row;
import static com.privonor.android.sdk.StandIn.text;
import static com.privonor.android.sdk.StandIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.privonor.android.sdk.R;
import com.privonor.android.sdk.StandIn;
import com.privonor.android.sdk.directpayment.DirectPaymentActivity;
import com.privonor.android.sdk.ui.Navigator;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The payment methods screen as Navigator opens it, against the payment server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentMethodsActivityTest {

    private PaymentMethodsActivity screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    private void open() throws Exception {
        Navigator.openPaymentMethods(StandIn.host(), true, new HashMap<String, Object>());
        // The screen is the activity StandIn.next returns for this class, and the list is looked
        // up on that same instance.
        screen = StandIn.next(PaymentMethodsActivity.class).get();
        list = (RecyclerView) screen.findViewById(R.id.recyclerView);
    }

    @Test
    public void savedMethodOpensDirectPaymentWithItsIds() throws Exception {
        open();
        // The saved list comes first with two rows, the second showing a masked number as its
        // subtitle.
        waitFor(() -> list.getAdapter() instanceof SavedMethodsAdapter && list.getAdapter().getItemCount() == 2);
        assertEquals("Bank card", text(row(list, 0), R.id.tvTitle));
        assertEquals("**** 1881", text(row(list, 1), R.id.tvSubTitle));

        // The tapped row decides the ids in the extras: the second row carries saved method 502
        // and its sid.
        row(list, 1).performClick();

        Map<String, Object> params = (Map<String, Object>) StandIn.nextIntent(DirectPaymentActivity.class).getSerializableExtra("arg_params");
        assertEquals(1380, params.get("pid"));
        assertEquals(502, params.get("saved_method_id"));
        assertEquals("sid502", params.get("paymentSid"));
        assertEquals(1, params.get("paymentWithSavedMethod"));
    }

    @Test
    public void switchListsMethodsThatSearchFiltersAndATapPays() throws Exception {
        open();
        waitFor(() -> list.getAdapter() instanceof SavedMethodsAdapter);
        TextView switchView = (TextView) screen.findViewById(R.id.tvSwitch);
        assertEquals("Other payment methods", switchView.getText().toString());

        // The switch replaces the list's adapter with a MethodsAdapter, so the wait is on the
        // adapter's type.
        switchView.performClick();
        waitFor(() -> list.getAdapter() instanceof MethodsAdapter);
        // only method 1380 of the server's three is offered
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bank card", text(row(list, 0), R.id.tvTitle));

        SearchView search = (SearchView) screen.findViewById(R.id.searchView);
        // wallet matches no offered method, so the count drops to 0 once the filter has run.
        search.setQuery("wallet", false);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // The count is checked without waiting, so the empty query has to bring the one method
        // back at once.
        search.setQuery("", false);
        assertEquals(1, list.getAdapter().getItemCount());

        row(list, 0).performClick();
        Intent intent = StandIn.nextIntent(DirectPaymentActivity.class);
        Map<String, Object> params = (Map<String, Object>) intent.getSerializableExtra("arg_params");
        assertEquals(1380, params.get("pid"));
        // A tap on the general list sends the same pid, with paymentWithSavedMethod set to 0.
        assertEquals(0, params.get("paymentWithSavedMethod"));
    }

    @Test
    public void noMethodToOfferShowsTheNoDataText() throws Exception {
        // There are no saved methods, and only method 24 is answered, which leaves nothing to
        // list.
        Map<String, String> answers = new HashMap<>();
        answers.put("/api/saved-methods", "{\"items\": []}");
        answers.put("/api/payment-options", "{\"primary_methods\": [{\"id\": 24, \"name\": \"E-wallet\"}], \"other_methods\": []}");
        // The returned server is stopped in finally whether the wait succeeds or fails.
        HttpServer server = StandIn.answers(answers);
        try {
            open();
            View noData = screen.findViewById(R.id.noData);
            waitFor(() -> noData.getVisibility() == View.VISIBLE);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aFailedLoadStopsTheSpinnerAndShowsTheNoDataText() throws Exception {
        // The same map instance is handed over empty and is filled in before the second run.
        Map<String, String> answers = new HashMap<>();
        HttpServer server = StandIn.answers(answers);
        try {
            for (int run = 0; run < 2; run++) {
                // first the saved methods fail, then there are none and all methods fail
                if (run == 1) answers.put("/api/saved-methods", "{\"items\": []}");
                open();
                View noData = screen.findViewById(R.id.noData);
                SwipeRefreshLayout spinner = (SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout);
                // Both conditions must hold together: the no-data text is showing and the refresh
                // spinner has stopped.
                waitFor(() -> noData.getVisibility() == View.VISIBLE && !spinner.isRefreshing());
            }
        } finally {
            server.stop(0);
        }
    }
}
