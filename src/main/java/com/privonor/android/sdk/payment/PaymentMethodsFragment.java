/*
 * Renders the payment method screen and forwards user actions to the presenter. onCreate builds
 * both adapters with empty lists, and onCreateView wires the search box, the switch link and
 * pull-to-refresh. The presenter fills the screen through the view methods, which put one adapter
 * or the other on the same RecyclerView. Loading starts in onResume and is cancelled in onPause,
 * so setPresenter must have been called before the fragment resumes.
 */
package com.privonor.android.sdk.payment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privonor.android.sdk.R;
import com.privonor.android.sdk.data.model.payment.PaymentMethod;
import com.privonor.android.sdk.data.model.payment.PrePaymentItem;
import com.privonor.android.sdk.ui.Navigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PaymentMethodsFragment extends Fragment implements PaymentMethodsContract.PaymentMethodsView {

    TextView noDataView;
    TextView switchView;
    SearchView searchView;

    RecyclerView recyclerView;

    /**
     * Both adapters live as long as the fragment; showSavedMethods and showMethods only swap which
     * one the RecyclerView uses.
     */
    private SavedMethodsAdapter savedMethodsAdapter;
    private MethodsAdapter methodsAdapter;

    private PaymentMethodsContract.Presenter presenter;

    public static PaymentMethodsFragment newInstance() {
        return new PaymentMethodsFragment();
    }

    SavedMethodsAdapter.OnSavedMethodClickListener savedMethodsListener = new SavedMethodsAdapter.OnSavedMethodClickListener() {
        @Override
        public void onSavedMethodClick(int option, int method, String param) {
            presenter.onSavedMethodSelected(option, method, param);
        }
    };

    MethodsAdapter.OnMethodClickListener methodsListener = new MethodsAdapter.OnMethodClickListener() {
        @Override
        public void onMethodClick(int id) {
            presenter.onMethodSelected(id);
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in onCreateView, so they outlast a recreated view; they stay
        // empty until the presenter delivers data.
        savedMethodsAdapter = new SavedMethodsAdapter(getActivity(), new ArrayList<PrePaymentItem>(), savedMethodsListener);
        methodsAdapter = new MethodsAdapter(getActivity(), new ArrayList<PaymentMethod>(), methodsListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels pending list and label loads so no result reaches the view while paused;
        // onResume starts them again.
        presenter.clearSubscriptions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.privonor_fragment_payment_methods, container, false);

        searchView = (SearchView) root.findViewById(R.id.searchView);
        noDataView = (TextView) root.findViewById(R.id.noData);
        switchView = (TextView) root.findViewById(R.id.tvSwitch);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);

        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the saved methods for the full list by loading it.
                presenter.reload();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting does nothing more, because filtering already runs on each text
                // change; returning true marks the event handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Non-empty text filters the list, while clearing the box restores it at once
                // through resetFilter, with no filter pass.
                if (!"".equals(s)) {
                    methodsAdapter.getFilter().filter(s);
                } else {
                    methodsAdapter.resetFilter();
                }
                return true;
            }
        });

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.privonor_purple_m));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the full method list, even when saved methods were showing.
                presenter.reload();
            }
        });

        return root;
    }

    @Override
    public void showLoading(final boolean loading) {
        // Returns quietly when the fragment has no view, before onCreateView or after its view is
        // destroyed.
        if (getView() == null) {
            return;
        }
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout);
        // Posting defers the change to the view's message queue, so it runs after the current
        // pass.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(loading);
            }
        });
    }

    @Override
    public void showLabels(Map<String, String> labels) {
        // A key missing from labels gives null, which setText shows as empty text.
        switchView.setText(labels.get("savedmethod_other_label_mobile"));
        noDataView.setText(labels.get("payment_method_no_data"));
    }

    @Override
    public void showSavedMethods(List<PrePaymentItem> savedMethods) {
        // Saved methods have no search, so the search box hides and the switch link offers the
        // full list.
        searchView.setVisibility(View.GONE);
        switchView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        savedMethodsAdapter.setSavedMethods(savedMethods);
        recyclerView.setAdapter(savedMethodsAdapter);
    }

    @Override
    public void showMethods(List<PaymentMethod> methods) {
        searchView.setVisibility(View.VISIBLE);
        switchView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        methodsAdapter.setMethods(methods);
        recyclerView.setAdapter(methodsAdapter);
    }

    @Override
    public void showNoData() {
        // Only shows the message; the search box, switch link and current adapter stay as they
        // were.
        noDataView.setVisibility(View.VISIBLE);
    }

    @Override
    public void openDirectPayment(int method) {
        Navigator.openDirectPayment(getActivity(), method);
    }

    @Override
    public void openDirectPaymentWithSavedMethod(int option, int method, String param) {
        Navigator.openDirectPaymentWithSavedMethod(getActivity(), option, method, param);
    }

    @Override
    public void setPresenter(PaymentMethodsContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
