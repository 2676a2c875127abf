/*
 * Wraps another DataSource and keeps two results in memory: the Utils value from getUser, kept for
 * the life of the shared instance, and the items of the most recently completed page, keyed by id
 * in fetch order. Every other method hands its arguments to the delegate unchanged, except
 * getPaymentInfo, which may chain into this class's getDirectPayment. Callers reach the single
 * instance through getInstance, and both caches are filled only when a returned Observable is
 * subscribed, because they are written from doOnNext and doOnCompleted callbacks.
 */
package com.privonor.android.sdk.api;

import okhttp3.ResponseBody;

import com.privonor.android.sdk.data.model.ActionResponse;
import com.privonor.android.sdk.data.model.Item;
import com.privonor.android.sdk.data.model.UserSubscription;
import com.privonor.android.sdk.data.model.bundle.SubscriptionPlan;
import com.privonor.android.sdk.data.localization.Utils;
import com.privonor.android.sdk.data.model.payment.Payment;
import com.privonor.android.sdk.data.model.payment.PaymentMethod;
import com.privonor.android.sdk.data.model.payment.PrePaymentItem;
import com.privonor.android.sdk.data.model.response.RecurrentSubscription;
import com.privonor.android.sdk.data.model.response.SubscriptionResponse;
import com.privonor.android.sdk.repository.store.RemoteDataSource;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Caching wrapper; only the user and the items of the last page are cached, every other call
 * goes straight to the delegate.
 */
public class CachedDataSource implements DataSource {

    /**
     * Shared instance, created on the first getInstance call; the argument passed to later calls
     * is not used.
     */
    private static CachedDataSource instance;

    public static CachedDataSource getInstance(RemoteDataSource remote) {
        if (instance == null)
            instance = new CachedDataSource(remote);

        return instance;
    }

    private final DataSource delegate;
    /**
     * Cached Utils value from the first getUser emission; no code in this class clears it.
     */
    private Utils user;

    /**
     * Items of lastPage keyed by id; LinkedHashMap makes values() replay them in fetch order, and
     * a repeated id within one page keeps its first position but holds the later item.
     */
    private Map<Integer, Item> itemsById;

    /**
     * Page whose fetch last completed, or -1 while a fetch is pending or after it failed; it
     * starts at 0 with a null map, so the first call for page 0 still fetches.
     */
    private int lastPage = 0;

    private CachedDataSource(DataSource delegate) {
        this.delegate = delegate;
    }

    @Override
    public Observable<Utils> getUser() {
        // Once a value is cached, later subscribers get it without a request.
        if (user != null) {
            return Observable.just(user);
        }

        // Until the first emission arrives, each call builds a new request, and each request's
        // emission overwrites the cache and Utils.setInstance.
        return delegate.getUser().doOnNext(new Action1<Utils>() {
            @Override
            public void call(Utils user) {
                Utils.setInstance(user);
                CachedDataSource.this.user = user;
            }
        });
    }

    @Override
    public Observable<List<Item>> getItems(int page) {
        // A cache hit needs both a filled map and the same page, so switching pages
        // always refetches.
        if (itemsById != null && page == lastPage) {
            // Re-emits the cached items as a fresh list; for example, a page of three items cached
            // earlier comes back as a three-element list with no request.
            return Observable.from(itemsById.values()).toList();
        } else if (itemsById == null) {
            itemsById = new LinkedHashMap<>();
        } else {
            // Items of a previous page must not show up in this page's cache
            itemsById.clear();
        }

        // The page is recorded once the fetch completes, so a failed or unsubscribed fetch is made
        // again by the next call for this page.
        lastPage = -1;

        // The page is flattened into single items so each is stored as it passes, and toList
        // rebuilds the list for the caller; an empty page completes with an empty list and still
        // records lastPage.
        return delegate.getItems(page)
                .flatMap(new Func1<List<Item>, Observable<Item>>() {
                    @Override
                    public Observable<Item> call(List<Item> items) {
                        return Observable.from(items);
                    }
                })
                .doOnNext(new Action1<Item>() {
                    @Override
                    public void call(Item item) {
                        itemsById.put(item.getId(), item);
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // Example: getItems(2) sets lastPage to -1, and only after the delegate's
                        // list completes does lastPage become 2, which makes the next getItems(2)
                        // a cache hit.
                        lastPage = page;
                    }
                })
                .toList();
    }

    @Override
    public Observable<ResponseBody> deleteSavedMethod(int id, String txnId) {
        return delegate.deleteSavedMethod(id, txnId);
    }

    @Override
    public Observable<SubscriptionResponse> getSubscription(long subscriptionId) {
        return delegate.getSubscription(subscriptionId);
    }

    @Override
    public Observable<List<UserSubscription>> getUserSubscriptions() {
        return delegate.getUserSubscriptions();
    }

    @Override
    public Observable<RecurrentSubscription> changeSubscriptionPlan(long subscriptionId,  String planId){
        return delegate.changeSubscriptionPlan(subscriptionId, planId);
    }

    @Override
    public Observable<ActionResponse> changeSubscriptionStatus(String dateFrom, String dateTo, String status){
        return delegate.changeSubscriptionStatus(dateFrom, dateTo, status);
    }

    @Override
    public Observable<List<PrePaymentItem>> getPrePaymentItems(Map<String, Object> options) {
        return delegate.getPrePaymentItems(options);
    }

    @Override
    public Observable<List<PrePaymentItem>> getSavedMethods() {
        return delegate.getSavedMethods();
    }

    @Override
    public Observable<List<PaymentMethod>> getPrePaymentOptions(Map<String, Object> params) {
        return delegate.getPrePaymentOptions(params);
    }

    @Override
    public Observable<ActionResponse> unholdSubscription(long subscriptionId) {
        return delegate.unholdSubscription(subscriptionId);
    }

    @Override
    public Observable<List<SubscriptionPlan>> getPlans() {
        return delegate.getPlans();
    }

    @Override
    public Observable<ActionResponse> unlinkPaymentAccount(long subscriptionId) {
        return delegate.unlinkPaymentAccount(subscriptionId);
    }

    @Override
    public Observable<Payment> getPaymentInfo(Map<String, Object> options) {
        // When the first response asks for a direct payment, the caller receives only the result
        // of the follow-up request, not the first Payment.
        return delegate.getPaymentInfo(options)
                .flatMap(new Func1<Payment, Observable<? extends Payment>>() {
                    @Override
                    public Observable<? extends Payment> call(Payment payment) {
                        // Continue with a direct payment when the response carries its parameters
                        if (payment.isDirectPayment() && payment.hasDirectPaymentParams()) {
                            Map<String, Object> params = payment.getDirectPaymentParams();
                            // Goes through this class's getDirectPayment, so the follow-up still
                            // passes through this wrapper before reaching the delegate.
                            return CachedDataSource.this.getDirectPayment(params);
                        }

                        return Observable.just(payment);
                    }
                });
    }

    @Override
    public Observable<Payment> getDirectPayment(Map<String, Object> params) {
        return delegate.getDirectPayment(params);
    }
}
