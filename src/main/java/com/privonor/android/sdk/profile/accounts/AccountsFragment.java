/*
 * Shows the saved payment accounts page: a swipe-to-refresh list, an empty-state panel with add
 * texts, and a button that starts adding an account. User actions (swipe, the add button and a
 * delete confirmed in the adapter) go to the presenter. The presenter then calls the view methods
 * here to fill the list, toggle the empty panel and the spinner, and show snackbars. Resume and
 * pause are forwarded to the presenter, so its constructor must have called setPresenter before
 * the fragment resumes.
 */
package com.privonor.android.sdk.profile.accounts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privonor.android.sdk.R;
import com.privonor.android.sdk.data.model.payment.PrePaymentItem;
import com.privonor.android.sdk.ui.Navigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountsFragment extends Fragment implements AccountsContract.AccountsView {

    AccountsAdapter adapter;
    AccountsContract.AccountsPresenter presenter;

    TextView titleView;
    TextView hintView;
    View emptyView;

    /**
     * Given to the adapter at creation. It reads the presenter field only when a delete is
     * confirmed, so a presenter set later is still used.
     */
    AccountsAdapter.DeleteListener deleteListener = new AccountsAdapter.DeleteListener() {
        @Override
        public void onDelete(int id, String txnID) {
            presenter.deleteAccount(id, txnID);
        }
    };

    public static AccountsFragment newInstance() {
        return new AccountsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment rather than in onCreateView, so the adapter and its list outlive
        // view recreation; it starts empty.
        adapter = new AccountsAdapter(getActivity(), new ArrayList<PrePaymentItem>(), deleteListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.privonor_fragment_accounts, container, false);

        // The empty panel, title and hint are kept in fields because showEmptyState and
        // showAddTexts change them after loading.
        emptyView = view.findViewById(R.id.noData);

        titleView = (TextView) view.findViewById(R.id.tvNoAccountsTitle);
        hintView = (TextView) view.findViewById(R.id.tvNoAccountsHint);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);

        FloatingActionButton btnAdd = (FloatingActionButton) view.findViewById(R.id.fab);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter decides what adding means; here it calls back openPaymentPage.
                presenter.addAccount();
            }
        });

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.privonor_purple_m));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull starts a fresh load, and the presenter turns the spinner off when that
                // load ends or fails.
                presenter.loadAccounts();
            }
        });

        return view;
    }

    @Override
    public void showAccounts(List<PrePaymentItem> list) {
        emptyView.setVisibility(View.GONE);
        // Hides the empty panel first so a non-empty list never shows behind it.
        adapter.setAccounts(list);
    }

    @Override
    public void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        // Also clears the rows, so accounts from an earlier load do not stay under the empty
        // panel.
        adapter.setAccounts(new ArrayList<PrePaymentItem>());
    }

    @Override
    public void setRefreshing(final boolean refreshing) {
        // Results can arrive after the view is destroyed, and then there is no layout to update.
        if (getView() == null) return;

        final SwipeRefreshLayout layout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout);
        // Posting defers the change to the layout's message queue, so a call made before the
        // layout is attached still takes effect.
        layout.post(new Runnable() {
            @Override
            public void run() {
                layout.setRefreshing(refreshing);
            }
        });
    }

    @Override
    public void showAddTexts(Map<String, String> translations) {
        titleView.setText(translations.get("payment_account_add_title"));
        hintView.setText(translations.get("payment_account_add_info"));    }

    @Override
    public void openPaymentPage() {
        HashMap<String, Object> map = new HashMap<>(3);
        map.put("save_payment_account_only", 1);
        map.put("returnUrl", "");
        map.put("paymentWithSavedMethod", 0);
        Navigator.openPaymentMethods(getActivity(), false, map);
    }

    @Override
    public void showSuccess(String text) {
        // Returns quietly when the view is gone, as setRefreshing does.
        if (getView() == null) return;
        Snackbar snackbar = Snackbar.make(getView(), text, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.privonor_correct));
        snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.privonor_white));
        snackbar.show();
    }

    @Override
    public void showError(String text) {
        // Same as showSuccess, but with the error background colour.
        if (getView() == null) return;
        Snackbar snackbar = Snackbar.make(getView(), text, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.privonor_error));
        snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.privonor_white));
        snackbar.show();    }

    @Override
    public void setPresenter(AccountsContract.AccountsPresenter presenter) {
        this.presenter = presenter;
    }
}
