/*
 * Drives the accounts tab in Robolectric, both through the real profile screen and by calling
 * AccountsPresenterImpl directly with a recording view. The screen test opens the profile through
 * Navigator and waits for the fragment's list. It then deletes a row through the confirmation
 * dialog and checks the extras of the intent that the add button starts. The presenter tests build
 * AccountsPresenterImpl with ServiceLocator's instance and a Page that stores whatever the
 * presenter hands it. They poll that Page with waitFor, because each load calls back
 * asynchronously.
 */
package com.privonor.android.sdk.profile.accounts;

import static com.privonor.android.sdk.StandIn.row;
import static com.privonor.android.sdk.StandIn.text;
import static com.privonor.android.sdk.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.privonor.android.sdk.R;
import com.privonor.android.sdk.ServiceLocator;
import com.privonor.android.sdk.StandIn;
import com.privonor.android.sdk.data.model.payment.PrePaymentItem;
import com.privonor.android.sdk.payment.PaymentMethodsActivity;
import com.privonor.android.sdk.profile.ProfileActivity;
import com.privonor.android.sdk.repository.store.RemoteDataSource;
import com.privonor.android.sdk.ui.Navigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The accounts tab; the mode messages and the error path of its presenter.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @Test
    public void deletesAnAccountAfterTheDialogAndAddsOneInSaveOnlyMode() throws Exception {
        Navigator.openProfileAddAccountCancelledByUser(StandIn.host());
        ProfileActivity screen = StandIn.next(ProfileActivity.class).get();
        // The fragment is attached asynchronously, so the list is looked up only once StandIn.page
        // finds it.
        waitFor(() -> StandIn.page(screen, AccountsFragment.class) != null);
        RecyclerView list = (RecyclerView) StandIn.page(screen, AccountsFragment.class).getView().findViewById(R.id.recyclerView);
        // Two saved accounts are expected before any deletion, and the first row carries the card
        // ending 4242.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("**** 4242", text(row(list, 0), R.id.tvSubTitle));

        row(list, 0).findViewById(R.id.ivClose).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("**** 1881", text(row(list, 0), R.id.tvSubTitle));
        waitFor(() -> StandIn.shows(screen.getWindow().getDecorView(), "The account was deleted"));

        // The add button must start PaymentMethodsActivity with saving not required and
        // save_payment_account_only set to 1; the default true passed to getBooleanExtra makes a
        // missing extra fail the assertion.
        screen.findViewById(R.id.fab).performClick();
        Intent intent = StandIn.nextIntent(PaymentMethodsActivity.class);
        assertFalse(intent.getBooleanExtra("arg_is_saved_required", true));
        assertEquals(1, ((Map<String, Object>) intent.getSerializableExtra("arg_params")).get("save_payment_account_only"));
    }

    @Test
    public void eachModeShowsItsMessage() throws Exception {
        // The index is the mode passed to the presenter. Mode 0 expects no message, so the
        // presenter must call neither showSuccess nor showError; modes 1 to 3 each expect their
        // own text.
        String[] expected = {null, "Adding the account was cancelled", "The account was not added", "The account was added"};
        for (int mode = 0; mode < expected.length; mode++) {
            Page view = new Page();
            new AccountsPresenterImpl(ServiceLocator.getInstance(), view, mode).loadProfile();
            // A non-null addTexts marks the end of loadProfile, so the message assertion assumes
            // any message arrives no later than showAddTexts.
            waitFor(() -> view.addTexts != null);
            assertEquals(expected[mode], view.message);
        }
    }

    @Test
    public void aServerErrorLeavesTheEmptyState() throws Exception {
        // With no access token the accounts request is expected to fail, and the presenter must
        // then call showEmptyState without handing over any accounts.
        RemoteDataSource.setAccessToken(null);
        Page view = new Page();
        new AccountsPresenterImpl(ServiceLocator.getInstance(), view, 0).loadAccounts();
        waitFor(() -> view.empty);
        assertTrue(view.accounts.isEmpty());
    }

    /**
     * Records what the presenter calls so that the tests can poll and assert on it, and leaves
     * empty the callbacks that no test inspects. showSuccess and showError share the message
     * field, so only the last of either call is kept.
     */
    static class Page implements AccountsContract.AccountsView {
        Map<String, String> addTexts;
        String message;
        /**
         * Starts as an empty list rather than null, so isEmpty works when showAccounts is never
         * called.
         */
        List<PrePaymentItem> accounts = new ArrayList<>();
        boolean empty;

        public void showAccounts(List<PrePaymentItem> list) {
            accounts = list;
        }

        public void showEmptyState() {
            empty = true;
        }

        public void setRefreshing(boolean refreshing) {
        }

        public void showAddTexts(Map<String, String> translations) {
            addTexts = translations;
        }

        public void openPaymentPage() {
        }

        public void showSuccess(String text) {
            message = text;
        }

        public void showError(String text) {
            message = text;
        }

        public void setPresenter(AccountsContract.AccountsPresenter presenter) {
        }
    }
}
