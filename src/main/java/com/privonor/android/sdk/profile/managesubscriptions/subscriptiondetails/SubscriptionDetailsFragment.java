/*
 * Renders a subscription's details screen from the presenter's calls. The screen has three cards
 * (details, payment method and payment history), each backed by a RecyclerView adapter, plus
 * action texts and a shared button. The adapters are built in onCreate with empty lists and
 * attached in onCreateView, and the presenter fills them later through setItems. The presenter
 * must arrive through setPresenter before onResume, because onResume starts loading with subscribe
 * and onPause cancels with unsubscribe. Clicks become presenter calls, and moves to other screens
 * go through Navigator.
 */
package com.privonor.android.sdk.profile.managesubscriptions.subscriptiondetails;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.privonor.android.sdk.R;
import com.privonor.android.sdk.data.localization.Utils;
import com.privonor.android.sdk.data.model.Charge;
import com.privonor.android.sdk.ui.Navigator;
import com.privonor.android.sdk.ui.SnackbarBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("FieldCanBeLocal")
public class SubscriptionDetailsFragment extends Fragment implements SubscriptionDetailsContract.ViewContract {

    /**
     * Set only through setPresenter. Every lifecycle and click path dereferences it.
     */
    private SubscriptionDetailsContract.PresenterContract presenter;

    private View cardDetailsView, cardMethodView, cardHistoryView;
    private RecyclerView subDetailsList, paymentDetailsList, paymentHistoryList;
    private TextView subDetailsText, paymentDetailsText, paymentHistoryText, unholdText, holdOrCancelText, changePlanText, deletePaymentText, dateText, methodText, amountText;
    private Button renewButton;

    /**
     * Replaced on each setLoading(true). setLoading(false) dismisses the dialog stored last.
     */
    ProgressDialog progressDialog;

    /**
     * Two instances of the same adapter, one for subscription detail rows and one for payment
     * account rows.
     */
    private SubDetailsAdapter subDetailsAdapter, paymentDetailsAdapter;
    private PaymentHistoryAdapter paymentHistoryAdapter;

    public SubscriptionDetailsFragment() {

    }

    public static SubscriptionDetailsFragment newInstance() {
        return new SubscriptionDetailsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapters are created once per fragment instance. They keep their rows when
        // onCreateView runs again and reattaches them.
        subDetailsAdapter = new SubDetailsAdapter(getActivity(), new ArrayList<String[]>());
        paymentDetailsAdapter = new SubDetailsAdapter(getActivity(), new ArrayList<String[]>());
        paymentHistoryAdapter = new PaymentHistoryAdapter(getActivity(), new ArrayList<Charge>());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the details each time the screen returns to the foreground.
        presenter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any pending request and hides the loading dialog.
        presenter.unsubscribe();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.privonor_fragment_subscription_details, container, false);

        cardDetailsView = root.findViewById(R.id.cardDetails);
        cardMethodView = root.findViewById(R.id.cardMethod);
        cardHistoryView = root.findViewById(R.id.cardHistory);

        subDetailsText = (TextView) root.findViewById(R.id.tvSubDetails);
        paymentDetailsText = (TextView) root.findViewById(R.id.tvPaymentDetails);
        paymentHistoryText = (TextView) root.findViewById(R.id.tvPaymentHistory);

        unholdText = (TextView) root.findViewById(R.id.tvUnhold);
        holdOrCancelText = (TextView) root.findViewById(R.id.tvHoldOrCancel);
        changePlanText = (TextView) root.findViewById(R.id.tvChangePlan);
        deletePaymentText = (TextView) root.findViewById(R.id.tvDeletePayment);

        dateText = (TextView) root.findViewById(R.id.tvDate);
        methodText = (TextView) root.findViewById(R.id.tvMethod);
        amountText = (TextView) root.findViewById(R.id.tvAmount);

        renewButton = (Button) root.findViewById(R.id.btnRenew);

        // Default listeners. showRenewButton and showUnholdButton later rebind the button to match
        // the subscription state.
        renewButton.setOnClickListener(renewListener);
        unholdText.setOnClickListener(unholdListener);
        changePlanText.setOnClickListener(changePlanListener);

        subDetailsList = (RecyclerView) root.findViewById(R.id.rvSubDetails);
        paymentDetailsList = (RecyclerView) root.findViewById(R.id.rvPaymentDetails);
        paymentHistoryList = (RecyclerView) root.findViewById(R.id.rvPaymentHistory);

        subDetailsList.setAdapter(subDetailsAdapter);
        paymentDetailsList.setAdapter(paymentDetailsAdapter);
        paymentHistoryList.setAdapter(paymentHistoryAdapter);

        return root;
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            // An empty title and an empty message show only the spinner.
            progressDialog = ProgressDialog.show(getActivity(), "", "");
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showSubDetails(String title, List<String[]> details) {
        cardDetailsView.setVisibility(View.VISIBLE);

        subDetailsText.setText(title);
        subDetailsAdapter.setItems(details);
    }

    @Override
    public void showRenewButton(String text) {
        renewButton.setVisibility(View.VISIBLE);

        renewButton.setText(text);
        // The same button also serves as the unhold button, so its listener is reset every time it
        // is shown for renewing.
        renewButton.setOnClickListener(renewListener);
    }

    @Override
    public void hideRenewButton() {
        renewButton.setVisibility(View.GONE);
    }

    @Override
    public void showUnholdButton(String text) {
        renewButton.setVisibility(View.VISIBLE);

        renewButton.setText(text);
        // Reuses the renew button, which keeps this listener until showRenewButton runs again.
        renewButton.setOnClickListener(unholdListener);
    }

    @Override
    public void showHoldOrCancel(String text, final boolean isHoldPossible, final boolean isCancelAtRenew, final boolean isCancelPossible, final String activeUntil) {
        holdOrCancelText.setVisibility(View.VISIBLE);

        holdOrCancelText.setText(text);

        Map<String, String> translations = Utils.getInstance().getTranslations();
        String userHoldDateError = translations.get("user_hold_subscription_date_error");
        String pageTitle = translations.get("user_hold_subscription_page_title");
        String returnTitle = translations.get("user_hold_subscription_title");

        // The flags and date are captured on each call. The new listener replaces the old one, so
        // a click uses the values from the latest call.
        holdOrCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHoldOrCancelDialog(activeUntil, isHoldPossible, isCancelAtRenew, isCancelPossible);
            }
        });
    }

    @Override
    public void hideHoldOrCancel() {
        holdOrCancelText.setVisibility(View.GONE);
    }

    void showHoldOrCancelDialog(String activeUntil, boolean hold, boolean cancelAtRenew, boolean cancelNow) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // Removing any earlier dialog tagged "dialog" in the same transaction keeps at most one on
        // screen.
        Fragment prevDialog = getFragmentManager().findFragmentByTag("dialog");
        if (prevDialog != null) {
            ft.remove(prevDialog);
        }

        // Adding the transaction to the back stack lets the back key pop it, which removes the
        // dialog.
        ft.addToBackStack(null);

        DialogFragment newFragment = HoldOrCancelDialog.newInstance(activeUntil, hold, cancelAtRenew, cancelNow);
        // Makes this fragment the dialog's target fragment, with request code 111.
        newFragment.setTargetFragment(this, 111);

        newFragment.show(ft, "dialog");
    }

    @Override
    public void showChangePlan(long subscriptionId, String externalId, String text) {
        // Both ids ride on the view as tags. changePlanListener reads them back when the text is
        // clicked.
        changePlanText.setTag(R.string.privonor_id, subscriptionId);
        changePlanText.setTag(R.string.privonor_ext_id, externalId);
        changePlanText.setVisibility(View.VISIBLE);
        changePlanText.setText(text);
    }

    @Override
    public void hideChangePlan() {
        changePlanText.setVisibility(View.GONE);
    }

    @Override
    public void showUnholdText(String text) {
        unholdText.setVisibility(View.VISIBLE);
        unholdText.setText(text);
    }

    @Override
    public void hideUnhold() {
        unholdText.setVisibility(View.GONE);
    }

    @Override
    public void showPaymentDetails(boolean isLinked, String title, final String deleteBtnText, List<String[]> details) {
        cardMethodView.setVisibility(View.VISIBLE);

        paymentDetailsText.setText(title);
        deletePaymentText.setText(deleteBtnText);

        paymentDetailsAdapter.setItems(details);

        // The presenter's isLinked picks both the action and the button text. A linked account is
        // unlinked; otherwise changeAccount(1) starts adding one.
        if (isLinked) {
            deletePaymentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.unlinkPayment();
                }
            });
        } else {
            deletePaymentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.changeAccount(1);
                }
            });
        }
    }

    @Override
    public void hidePaymentDetails() {
        cardMethodView.setVisibility(View.GONE);
    }

    @Override
    public void showPaymentHistory(String title, String date, String method, String amount, List<Charge> history) {
        cardHistoryView.setVisibility(View.VISIBLE);

        paymentHistoryText.setText(title);
        dateText.setText(date);
        methodText.setText(method);
        amountText.setText(amount);

        paymentHistoryAdapter.setItems(history);
    }

    @Override
    public void openChangeAccount(int type, long id, String paymentAccountId, String paymentAccountType) {
        // These keys are passed as-is to the payment methods screen. The payment account's id and
        // type are sent even when they are empty strings.
        HashMap<String, Object> params = new HashMap<>(4);
        // Carries the presenter's type unchanged: 0 from renewal, 1 from adding a payment account.
        params.put("change_account", type);

        params.put("id_recurrent_subscription", id);
        params.put("id_payment_account", paymentAccountId);
        params.put("type_payment_account", paymentAccountType);

        Navigator.openPaymentMethods(getActivity(), true, params);
    }

    @Override
    public void showSnackbar(boolean isError, String message) {
        int purple = ContextCompat.getColor(getActivity(), R.color.privonor_purple_m);

        // isError picks privonor_error and a non-error picks the purple colour. Callers pass true on
        // an error response.
        int color = isError ? ContextCompat.getColor(getActivity(), R.color.privonor_error) : purple;

        // An indefinite duration keeps the message at the top until it is dismissed or another
        // snackbar replaces it.
        new SnackbarBuilder(getView())
                .setText(message)
                .setDuration(Snackbar.LENGTH_INDEFINITE)
                .setGravity(Gravity.TOP)
                .setTextColor(Color.WHITE)
                .setBackgroundColor(color)
                .build()
                .show();
    }

    @Override
    public void openChangePlan(long id, String externalId) {
        Navigator.openSubscriptions(getActivity(), id, externalId);
    }

    @Override
    public void setPresenter(SubscriptionDetailsContract.PresenterContract presenter) {
        this.presenter = presenter;
    }

    /**
     * Starts the same load as onResume, for callers outside the lifecycle.
     */
    public void refresh() {
        presenter.subscribe();
    }

    /**
     * showChangePlan must have stored both tags before a click, because the id is unboxed from its
     * tag.
     */
    View.OnClickListener changePlanListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long id = (Long) v.getTag(R.string.privonor_id);
            String externalId = (String) v.getTag(R.string.privonor_ext_id);
            presenter.changePlan(id, externalId);
        }
    };

    /**
     * Passes 0, which tells renewal apart from adding a payment account (1).
     */
    View.OnClickListener renewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.changeAccount(0);
        }
    };

    /**
     * Used by the unhold text and, after showUnholdButton, by the renew button.
     */
    View.OnClickListener unholdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.unhold();
        }
    };

}
