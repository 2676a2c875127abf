/*
 * Loads the user's subscriptions each time the page resumes and hands them to the fragment on the
 * main thread; pausing cancels the load. The constructor registers itself with the view, and one
 * CompositeSubscription holds the running load between onResume and onPause.
 */
package com.privonor.android.sdk.profile.managesubscriptions.subscriptionslist;

import com.privonor.android.sdk.BasePresenter;
import com.privonor.android.sdk.api.CachedDataSource;
import com.privonor.android.sdk.data.model.UserSubscription;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Loads the user's subscriptions while the page is visible.
 */
public class UserSubscriptionsPresenterImpl implements BasePresenter {

    private final CachedDataSource repository;
    private final UserSubscriptionsFragment view;
    private CompositeSubscription subscriptions;

    public UserSubscriptionsPresenterImpl(CachedDataSource repository, UserSubscriptionsFragment view) {
        this.repository = repository;
        this.view = view;
        this.view.setPresenter(this);
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void onResume() {
        // Clearing first drops a load left from an earlier resume, so at most one load runs at a
        // time.
        subscriptions.clear();
        subscriptions.add(repository
                .getUserSubscriptions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<UserSubscription>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load is only logged; the list keeps whatever it showed before.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<UserSubscription> list) {
                        view.showSubscriptions(list);
                    }
                }));
    }

    @Override
    public void onPause() {
        // clear, unlike unsubscribe, leaves the composite usable for the next onResume.
        subscriptions.clear();
    }
}
