/*
 * Before each test, opens the details screen of subscription 71 through Navigator and waits until
 * its data shows. Each test then runs one action on the screen and checks what it shows. The
 * account and renew paths are checked through the PaymentMethodsActivity intent they start. Hold,
 * don't-renew and cancel go through holdDialog, which opens the dialog fragment tagged "dialog",
 * checks one radio choice and presses its action button. The helpers read views by id from the
 * current activity and match label and value pairs in the details list. Failure paths are reached
 * by swapping the server through StandIn.answers or Api.setBaseUrl.
 */
package com.privonor.android.sdk.profile.managesubscriptions.subscriptiondetails;

import static com.privonor.android.sdk.StandIn.row;
import static com.privonor.android.sdk.StandIn.text;
import static com.privonor.android.sdk.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.privonor.android.sdk.R;
import com.privonor.android.sdk.ServiceLocator;
import com.privonor.android.sdk.StandIn;
import com.privonor.android.sdk.data.api.Api;
import com.privonor.android.sdk.payment.PaymentMethodsActivity;
import com.privonor.android.sdk.shop.subscriptions.SubscriptionsActivity;
import com.privonor.android.sdk.ui.Navigator;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * The details of subscription 71 as the subscriptions tab opens them, and each action on them.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionDetailsTest {

    /**
     * Kept so that tests can pause and resume the activity. A resume shows a loading dialog and
     * refreshes the details, which the last three tests rely on.
     */
    private ActivityController<SubscriptionDetailsActivity> controller;
    private SubscriptionDetailsActivity screen;

    @Before
    public void open() throws Exception {
        StandIn.start();
        Navigator.openSubscriptionDetails(StandIn.host(), 71);
        controller = StandIn.next(SubscriptionDetailsActivity.class);
        screen = controller.get();
        // The history card becoming visible is taken as the sign that the details have loaded, and
        // every test starts only after that.
        waitFor(() -> view(R.id.cardHistory).getVisibility() == View.VISIBLE);
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private String label(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Scans every row of the details list. Labels are shown with a trailing " : ", so callers pass
     * the label without it.
     */
    private boolean detailRow(String label, String value) {
        RecyclerView rows = (RecyclerView) view(R.id.rvSubDetails);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            if (text(row(rows, i), R.id.text1).equals(label + " : ") && text(row(rows, i), R.id.text2).equals(value)) return true;
        }
        return false;
    }

    private boolean shows(String text) {
        return StandIn.shows(screen.getWindow().getDecorView(), text);
    }

    /**
     * Every payment intent from this screen must require saving; the default false makes a missing
     * extra fail the assertion.
     */
    private Map<String, Object> paymentParams() {
        Intent intent = StandIn.nextIntent(PaymentMethodsActivity.class);
        assertTrue(intent.getBooleanExtra("arg_is_saved_required", false));
        return (Map<String, Object>) intent.getSerializableExtra("arg_params");
    }

    /** Picks one of the dialog's choices and confirms it. */
    private void holdDialog(int choice) throws Exception {
        view(R.id.tvHoldOrCancel).performClick();
        // The dialog is a fragment added asynchronously, so it is looked up by its tag only after
        // it appears.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        View dialog = screen.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        ((RadioGroup) dialog.findViewById(R.id.radioGroup)).check(choice);
        dialog.findViewById(R.id.btnAction).performClick();
    }

    @Test
    public void showsDetailsAndUnlinksThenAddsAnAccount() throws Exception {
        assertTrue(detailRow("Status", "Active"));
        assertTrue(detailRow("Period", "1 month"));
        assertEquals(View.GONE, view(R.id.btnRenew).getVisibility());
        RecyclerView payment = (RecyclerView) view(R.id.rvPaymentDetails);
        assertEquals("Bank card **** 4242", text(row(payment, 0), R.id.text2));
        assertEquals("$4.99", text(row((RecyclerView) view(R.id.rvPaymentHistory), 0), R.id.tvPrice));
        assertEquals("Unlink the account", label(R.id.tvDeletePayment));

        // The same view toggles between unlinking and adding. After the unlink its label becomes
        // "Add an account", and a second click opens payment methods with change_account 1 and the
        // subscription id as a long.
        view(R.id.tvDeletePayment).performClick();
        waitFor(() -> label(R.id.tvDeletePayment).equals("Add an account"));
        assertTrue(shows("The payment account is unlinked"));

        view(R.id.tvDeletePayment).performClick();
        Map<String, Object> params = paymentParams();
        assertEquals(1, params.get("change_account"));
        assertEquals(71L, params.get("id_recurrent_subscription"));
    }

    @Test
    public void holdsForTheChosenDatesThenCancelsTheHold() throws Exception {
        // The dialog's own date texts are read back, so the expected message and details row do
        // not depend on which dates the dialog fills in.
        holdDialog(R.id.rbHold);
        View dialog = screen.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        String from = ((TextView) dialog.findViewById(R.id.tvHoldFrom)).getText().toString();
        String to = ((TextView) dialog.findViewById(R.id.tvHoldTo)).getText().toString();
        waitFor(() -> shows("On hold from " + from + " to " + to) && view(R.id.tvUnhold).getVisibility() == View.VISIBLE);
        assertTrue(detailRow("Hold", from + " — " + to));

        view(R.id.tvUnhold).performClick();
        waitFor(() -> shows("The hold is cancelled") && view(R.id.tvUnhold).getVisibility() == View.GONE);
    }

    @Test
    public void dontRenewThenRenew() throws Exception {
        // Choosing not to renew keeps the subscription active until its end date and shows Renew.
        // Renew's payment intent carries change_account 0, unlike the 1 used when adding an
        // account.
        holdDialog(R.id.rbCancelAtRenew);
        waitFor(() -> shows("Active until 06/01/2030") && view(R.id.btnRenew).getVisibility() == View.VISIBLE);
        assertTrue(detailRow("Status", "Not renewing"));
        assertEquals("Renew", label(R.id.btnRenew));

        view(R.id.btnRenew).performClick();
        assertEquals(0, paymentParams().get("change_account"));
    }

    @Test
    public void cancelEndsTheSubscriptionAndClosesTheScreen() throws Exception {
        holdDialog(R.id.rbCancel);
        // Cancelling finishes the screen and reports through a toast. Afterwards, the user's
        // subscription list fetched through ServiceLocator holds 1 entry.
        waitFor(screen::isFinishing);
        assertEquals("The subscription is cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ServiceLocator.getInstance().getUserSubscriptions().toBlocking().first().size());
    }

    @Test
    public void aRefusedHoldDontRenewOrCancelKeepsTheDialogOpenWithTheServersMessage() throws Exception {
        Map<String, String> answers = new HashMap<>();
        // All three choices are answered from this one path, so each must post to
        // /api/subscriptions/hold. The message field of the error body is the text the dialog is
        // expected to show.
        answers.put("/api/subscriptions/hold", "{\"error\": \"invalid_request\", \"error_description\": \"refused\", \"message\": \"Not now\"}");
        HttpServer server = StandIn.answers(answers);
        try {
            for (int choice : new int[]{R.id.rbHold, R.id.rbCancelAtRenew, R.id.rbCancel}) {
                holdDialog(choice);
                View dialog = screen.getSupportFragmentManager().findFragmentByTag("dialog").getView();
                waitFor(() -> StandIn.shows(dialog.getRootView(), "Not now"));
                assertFalse(screen.isFinishing());
                // Removes the dialog fragment before the next choice, so holdDialog opens a fresh
                // one.
                screen.getSupportFragmentManager().popBackStackImmediate();
            }
        } finally {
            // Stopped in finally so that the server's port is released even when an assertion
            // fails.
            server.stop(0);
        }
    }

    @Test
    public void aFailedRequestHidesTheProgressAndSaysSo() throws Exception {
        // From here on every request fails to connect. Each action must close its progress dialog
        // and show its own failure text, and a later resume must not leave the loading dialog
        // showing.
        Api.setBaseUrl("http://127.0.0.1:1/");
        view(R.id.tvUnhold).performClick();
        waitFor(() -> shows("There is no hold to cancel"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        view(R.id.tvDeletePayment).performClick();
        waitFor(() -> shows("There is no account to unlink"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        controller.pause().resume();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingWhileTheDetailsLoadLeavesNoProgressBehind() throws Exception {
        // The first resume starts a load and shows a loading dialog. Pausing and resuming again
        // before that load finishes must not leave the first dialog showing, which the assertion
        // on the kept reference checks.
        controller.pause().resume();
        Dialog loading = ShadowDialog.getLatestDialog();
        controller.pause().resume();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(loading.isShowing());
    }

    @Test
    public void changePlanListsTheOtherPlansAndChangesToThePickedOne() throws Exception {
        view(R.id.tvChangePlan).performClick();
        SubscriptionsActivity plans = StandIn.next(SubscriptionsActivity.class).get();
        ListView list = (ListView) plans.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        // Two plans are listed, each rendered as a string of name, price, period and a tag.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("VIP year $49.99 / 12 month SPECIAL_OFFER", list.getAdapter().getItem(0));
        assertEquals("VIP quarter $13.99 / 3 month BEST_DEAL", list.getAdapter().getItem(1));

        list.performItemClick(list, 0, 0);
        waitFor(plans::isFinishing);
        // Pause and resume stand for returning from the plans screen; the resume reloads the
        // details, so the new plan row appears.
        controller.pause().resume();
        waitFor(() -> detailRow("New plan", "VIP year 06/01/2030"));
    }
}
