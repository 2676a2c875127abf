/*
 * Loads the user data for the profile screen each time the view resumes and hands it to the view
 * together with the stored start tab. The load runs on the IO scheduler and delivers on the main
 * thread. Its subscription is kept in a CompositeSubscription that is cleared on pause and before
 * each new load, so at most one load from this presenter is pending.
 */
package com.privonor.android.sdk.profile;

import com.privonor.android.sdk.api.CachedDataSource;
import com.privonor.android.sdk.data.localization.Utils;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

class ProfilePresenterImpl implements ProfileContract.ProfilePresenter{

    private final CachedDataSource api;
    private final ProfileContract.ProfileView view;
    private CompositeSubscription subscriptions;
    private int startTab = 0;

    ProfilePresenterImpl(CachedDataSource api, ProfileContract.ProfileView view) {
        this.api = api;
        this.view = view;
        this.view.setPresenter(this);

        subscriptions = new CompositeSubscription();
    }

    public void loadProfile() {
        // Clearing first drops a load still running from an earlier resume, so only the newest
        // answer reaches the view.
        subscriptions.clear();
        Subscription subscription = api
                .getUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Utils>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the view gets no call and keeps its current tabs.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Utils utils) {
                        handleUtils(utils);
                    }

                    public void handleUtils(Utils result) {
                        view.onProfileLoaded(result, startTab);
                    }
                });

        subscriptions.add(subscription);
    }

    public void setStartTab(int startTab) {
        this.startTab = startTab;
    }

    @Override
    public void onResume() {
        loadProfile();
    }

    @Override
    public void onPause() {
        subscriptions.clear();
    }
}
