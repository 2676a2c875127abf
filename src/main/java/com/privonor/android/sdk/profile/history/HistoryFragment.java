/*
 * Hosts the history list: a RecyclerView backed by HistoryAdapter, a swipe-to-refresh wrapper, and
 * a scroll listener that asks for the next page when the end of the list is reached. The presenter
 * is started on resume and stopped on pause. Its results come back through the HistoryView
 * methods, which forward them to the adapter. canLoadMore is toggled by setRefreshing and keeps
 * the scroll listener from sending a second page request while one is running.
 */
package com.privonor.android.sdk.profile.history;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privonor.android.sdk.R;
import com.privonor.android.sdk.data.localization.Utils;
import com.privonor.android.sdk.data.model.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryFragment extends Fragment implements HistoryContract.HistoryView {

    private HistoryContract.HistoryPresenter presenter;

    private HistoryAdapter adapter;
    private LinearLayoutManager layoutManager;
    private boolean canLoadMore = true;

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is made once per fragment instance, outside onCreateView, so a recreated
        // view reattaches to the same rows.
        adapter = new HistoryAdapter(getContext(), new ArrayList<Item>(), new HashMap<String, String>());
    }

    @Override
    public void onResume() {
        super.onResume();
        // presenter must already be set through setPresenter, or this throws; the presenter's
        // constructor sets it.
        presenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.privonor_fragment_history, container, false);

        layoutManager = new LinearLayoutManager(getActivity());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.privonor_purple_m));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull gesture asks the presenter for more items rather than reloading from the
                // first page.
                presenter.loadMore();
            }
        });

        return view;
    }

    @Override
    public void showSummary(Utils summary) {
        adapter.setCurrency(summary.getVirtualCurrencyName());
        adapter.setLabels(summary.getTranslations());
    }

    @Override
    public void setOperations(List<Item> operations) {
        adapter.setOperations(operations);
    }

    @Override
    public void addOperations(List<Item> operations) {
        adapter.addOperations(operations);
    }

    @Override
    public void setRefreshing(final boolean refreshing) {
        // Set before the view check, so the scroll gate follows the request state even while no
        // view exists.
        canLoadMore = !refreshing;
        if (getView() == null) return;

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getView()
                .findViewById(R.id.swipeRefreshLayout);

        // Deferred to the view's message queue, so it runs on the main thread after work already
        // queued for that view.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    @Override
    public void setPresenter(HistoryContract.HistoryPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError() {}

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        int childCount, firstVisiblePosition, itemCount;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                childCount = layoutManager.getChildCount();
                itemCount = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                // True once the last item is on screen. For example, with 10 items, 4 rows showing
                // and the first visible at position 6, 4 + 6 >= 10. Only downward scrolls reach
                // this check. canLoadMore is cleared at once so that further scroll events don't
                // repeat the request before setRefreshing(false) turns it back on.
                if (canLoadMore && (childCount + firstVisiblePosition >= itemCount)) {
                    canLoadMore = false;
                    presenter.loadMore();
                }
            }
        }
    };
}
