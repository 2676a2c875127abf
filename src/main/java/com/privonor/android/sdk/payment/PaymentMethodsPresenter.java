/*
 * Loads the payment method screen's data in the background and hands it to the view on the main
 * thread. start fetches the labels, then either the saved methods or the full method list, and an
 * empty saved list falls through to the full list. Each list load first clears the shared
 * CompositeSubscription, so only the latest list request can reach the view. clearSubscriptions
 * cancels both the list request and the label request.
 */
package com.privonor.android.sdk.payment;

import com.privonor.android.sdk.data.localization.Utils;
import com.privonor.android.sdk.data.model.payment.PaymentMethod;
import com.privonor.android.sdk.data.model.payment.PrePaymentItem;
import com.privonor.android.sdk.api.CachedDataSource;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

class PaymentMethodsPresenter implements PaymentMethodsContract.Presenter {

    private final CachedDataSource repository;
    private final PaymentMethodsContract.PaymentMethodsView view;
    /**
     * Decides in start whether saved methods are tried before the full list; the constructor
     * always overwrites this default.
     */
    private boolean savedMethodsEnabled = true;
    private Map<String, Object> params;
    /**
     * It is cleared rather than unsubscribed, which in RxJava leaves it usable, so start can add
     * new requests after clearSubscriptions.
     */
    private CompositeSubscription subscriptions;
    private Subscription titleSubscription;

    PaymentMethodsPresenter(CachedDataSource repository, PaymentMethodsContract.PaymentMethodsView view,
                            boolean savedMethodsEnabled, Map<String, Object> params) {
        this.repository = repository;
        this.view = view;
        this.savedMethodsEnabled = savedMethodsEnabled;
        this.params = params;
        this.view.setPresenter(this);
        this.subscriptions = new CompositeSubscription();
    }

    public void loadPageTitle() {
        // This request is kept apart from the subscriptions, which each list load clears, and
        // clearSubscriptions cancels it too. Errors are ignored.
        Observable<Utils> getUser = repository.getUser().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        Observer<Utils> getUserSubscriber = new Observer<Utils>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Utils utils) {
                showLabels(utils);
            }

            public void showLabels(Utils utils) {
                view.showLabels(utils.getTranslations());
            }
        };
        // Each call replaces titleSubscription, so clearSubscriptions cancels only the most recent
        // label request.
        titleSubscription = getUser.subscribe(getUserSubscriber);
    }


    public void loadSavedMethods() {
        // Cancelling the earlier list request first keeps a slow earlier response from replacing
        // this one.
        view.showLoading(true);
        subscriptions.clear();
        Observable<List<PrePaymentItem>> getSavedMethods = repository
                .getPrePaymentItems(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        Observer<List<PrePaymentItem>> getSavedMethodsSubscriber = new Observer<List<PrePaymentItem>>() {
            @Override
            public void onCompleted() {
                // The spinner is turned off on completion, and also after an error.
                view.showLoading(false);
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                view.showLoading(false);
                view.showNoData();
            }

            @Override
            public void onNext(List<PrePaymentItem> savedMethods) {
                showPrePaymentItems(savedMethods);
            }

            public void showPrePaymentItems(List<PrePaymentItem> savedMethods) {
                // With no saved methods, the full list is loaded instead; reload turns the spinner
                // on again and cancels this request, so the new load takes over the spinner.
                if (savedMethods.size() == 0) {
                    reload();
                } else {
                    view.showSavedMethods(savedMethods);
                }
            }
        };
        Subscription subscription = getSavedMethods.subscribe(getSavedMethodsSubscriber);
        subscriptions.add(subscription);
    }

    @Override
    public void reload() {
        view.showLoading(true);
        subscriptions.clear();
        Observable<List<PaymentMethod>> getPaymentMethods = repository.getPrePaymentOptions(params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        Observer<List<PaymentMethod>> getPaymentMethodsSubscriber = new Observer<List<PaymentMethod>>() {
            @Override
            public void onCompleted() {
                view.showLoading(false);
            }

            @Override
            public void onError(Throwable throwable) {
                // An error prints its trace, ends the spinner and shows the no-data message.
                throwable.printStackTrace();
                view.showLoading(false);
                view.showNoData();
            }

            @Override
            public void onNext(List<PaymentMethod> methods) {
                showPaymentMethods(methods);
            }

            public void showPaymentMethods(List<PaymentMethod> methods) {
                // An empty list counts as no data, the same as an error.
                if (methods.size() > 0) {
                    view.showMethods(methods);
                } else {
                    view.showNoData();
                }
            }
        };
        Subscription subscription = getPaymentMethods.subscribe(getPaymentMethodsSubscriber);
        subscriptions.add(subscription);
    }

    @Override
    public void onMethodSelected(int id) {
        // Passes the id through unchanged; navigation happens in the view.
        view.openDirectPayment(id);
    }

    @Override
    public void onSavedMethodSelected(int option, int method, String param) {
        view.openDirectPaymentWithSavedMethod(option, method, param);
    }


    @Override
    public void start() {
        // Runs on every resume, so returning to the screen requests the labels and the list again.
        loadPageTitle();
        if (savedMethodsEnabled) {
            loadSavedMethods();
        } else {
            reload();
        }
    }

    @Override
    public void clearSubscriptions() {
        subscriptions.clear();
        if (titleSubscription != null) titleSubscription.unsubscribe();
    }
}
