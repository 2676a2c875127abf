/*
 * Starts DirectPaymentActivity directly through Robolectric with the params map the methods screen
 * passes for a saved method, then waits for the summary list to be filled. It checks the one
 * summary row's description, and that the container holds a DirectPaymentStatusFragment whose
 * status text is visible and says the payment is not complete.
 */
package com.privonor.android.sdk.directpayment;

import static com.privonor.android.sdk.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privonor.android.sdk.R;
import com.privonor.android.sdk.StandIn;
import com.privonor.android.sdk.directpayment.status.DirectPaymentStatusFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * Paying with a saved account, as the payment methods screen opens it; the stand-in leaves it unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectPaymentActivityTest {

    @Test
    public void showsTheSummaryAndThatThePaymentIsNotComplete() throws Exception {
        StandIn.start();
        HashMap<String, Object> params = new HashMap<>();
        // These four keys are the ones PaymentMethodsActivityTest reads back from arg_params after
        // a saved method is tapped.
        params.put("pid", 1380);
        params.put("saved_method_id", 501);
        params.put("paymentSid", "sid501");
        params.put("paymentWithSavedMethod", 1);
        // The map goes in as a Serializable extra under arg_params, the same key the methods
        // screen uses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectPaymentActivity.class).putExtra("arg_params", params);
        // setup() takes the activity through create, start and resume, so its views and fragments
        // exist before the checks run.
        DirectPaymentActivity screen = Robolectric.buildActivity(DirectPaymentActivity.class, intent).setup().get();

        ListView summary = (ListView) screen.findViewById(R.id.listView);
        // The list has no adapter until the summary arrives, so the test polls before reading it.
        waitFor(() -> summary.getAdapter() != null);
        assertEquals(1, summary.getAdapter().getCount());
        // The row view is asked from the adapter directly, so the check does not depend on the
        // list having laid out its children.
        View row = summary.getAdapter().getView(0, null, summary);
        assertEquals("Bank card", ((TextView) row.findViewById(R.id.privonor_tv_description)).getText().toString());
        Fragment status = screen.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(status instanceof DirectPaymentStatusFragment);
        TextView text = (TextView) status.getView().findViewById(R.id.tvStatus);
        assertEquals("Awaiting payment: the payment is not complete", text.getText().toString());
        // isShown also requires every parent to be visible, not only the text view itself.
        assertTrue(text.isShown());
    }
}
