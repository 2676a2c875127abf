/*
 * Loads the transaction history in pages from the cached data source and pushes it into the view.
 * Starting loads the user summary and page 0 together and replaces the list; each later loadMore
 * fetches the current page and appends it. Requests run on the IO scheduler and deliver their
 * results on the main thread, and page advances only when a request completes. Every new request
 * clears the composite first, so at most one request is live, and stop drops it.
 */
package com.privonor.android.sdk.profile.history;

import com.privonor.android.sdk.api.CachedDataSource;
import com.privonor.android.sdk.data.localization.Utils;
import com.privonor.android.sdk.data.model.Item;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class HistoryPresenterImpl implements HistoryContract.HistoryPresenter {

    private final CachedDataSource repository;
    private final HistoryContract.HistoryView view;
    private CompositeSubscription subscriptions;

    /**
     * The next page to request. getPage reads it when a request is built, and nextPage bumps it on
     * completion.
     */
    private int page = 0;
    /**
     * Stays true until the first load completes. While it does, loadMore does nothing, unless the
     * first load failed: then it loads the first page again.
     */
    private boolean firstLoad = true;

    public HistoryPresenterImpl(CachedDataSource repository, HistoryContract.HistoryView view) {
        this.repository = repository;
        this.view = view;
        view.setPresenter(this);
        subscriptions = new CompositeSubscription();
    }

    private void loadFirstPage() {
        view.setRefreshing(true);
        // The whole list is replaced, so a reload after resume starts again from the first page.
        page = 0;
        // Drops any earlier request so that its late answer cannot overwrite the fresh list.
        subscriptions.clear();
        // combineLatest waits until both sources have emitted, then emits a pair for each new
        // value from either one. A later summary or items emission therefore redraws the screen
        // with the latest of both.
        Subscription subscription =
                Observable.combineLatest(
                        repository.getUser(),
                        repository.getItems(getPage()),
                        new Func2<Utils, List<Item>, Object[]>() {
                            @Override
                            public Object[] call(Utils summary, List<Item> items) {
                                return pack(summary, items);
                            }

                            public Object[] pack(Utils summary, List<Item> items) {
                                return new Object[]{summary, items};
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Object[]>() {
                            @Override
                            public void onCompleted() {
                                // After the first page completes, page becomes 1 and firstLoad
                                // turns false, so loadMore switches to appending.
                                nextPage();
                                view.setRefreshing(false);
                                firstLoad = false;
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                view.setRefreshing(false);
                                view.showError();
                                // No request is left, which lets loadMore try the first page again.
                                subscriptions.clear();
                            }

                            @Override
                            public void onNext(Object[] results) {
                                showResults(results);
                            }

                            public void showResults(Object[] data) {
                                // The indexes follow pack: 0 is the summary and 1 is the items.
                                Utils summary = (Utils) data[0];
                                List<Item> operations = (List<Item>) data[1];
                                view.showSummary(summary);
                                view.setOperations(operations);
                            }
                        });
        subscriptions.add(subscription);
    }

    @Override
    public void loadMore() {
        // Ignored while the first page loads, so pages are not requested out of order; a failed
        // first load is made again.
        if (firstLoad) {
            if (!subscriptions.hasSubscriptions()) loadFirstPage();
        } else {
            view.setRefreshing(true);
            subscriptions.clear();
            // Built with the current page. Right after the first load this is page 1, and on
            // completion page becomes 2.
            Subscription subscription =
                    repository.getItems(getPage())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<List<Item>>() {
                                @Override
                                public void onCompleted() {
                                    nextPage();
                                    // Also reopens the fragment's scroll gate, since
                                    // setRefreshing(false) sets canLoadMore back to true.
                                    view.setRefreshing(false);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // On error the page is not advanced.
                                    view.setRefreshing(false);
                                    view.showError();
                                }

                                @Override
                                public void onNext(List<Item> operationList) {
                                    appendOperations(operationList);
                                }

                                public void appendOperations(List<Item> items) {
                                    view.addOperations(items);
                                }
                            });
            subscriptions.add(subscription);
        }
    }

    public int getPage() {
        return page;
    }

    private void nextPage() {
        page += 1;
    }

    @Override
    public void start() {
        loadFirstPage();
    }

    @Override
    public void stop() {
        // Unsubscribes the live request so that no answer reaches a paused view.
        subscriptions.clear();
    }
}
