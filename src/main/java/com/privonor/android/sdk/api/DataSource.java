/*
 * Declares the data operations the SDK uses, each returning an RxJava Observable: the user, paged
 * items, saved and pre-payment methods, payment and direct payment, and subscription plans, status
 * and management. RemoteDataSource implements it against the API, and CachedDataSource wraps
 * another implementation and adds caching for getUser and getItems.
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

import java.util.List;
import java.util.Map;

import rx.Observable;

public interface DataSource {

    Observable<Utils> getUser();

    /**
     * Returns the items of one page; the cached implementation keeps only the last page
     * requested.
     */
    Observable<List<Item>> getItems(int page);

    Observable<List<PrePaymentItem>> getSavedMethods();

    Observable<List<PrePaymentItem>> getPrePaymentItems(Map<String, Object> options);

    Observable<List<PaymentMethod>> getPrePaymentOptions(Map<String, Object> params);

    /**
     * In RemoteDataSource the map becomes the PAYMENT parameter group; CachedDataSource may follow
     * up with getDirectPayment using parameters from the response.
     */
    Observable<Payment> getPaymentInfo(Map<String, Object> params);

    Observable<Payment> getDirectPayment(Map<String, Object> params);

    /**
     * The saved method's id and txn id are passed through with the implementation's own access token.
     */
    Observable<ResponseBody> deleteSavedMethod(int id, String txnId);

    Observable<List<SubscriptionPlan>> getPlans();

    Observable<SubscriptionResponse> getSubscription(long subscriptionId);

    Observable<List<UserSubscription>> getUserSubscriptions();

    Observable<ActionResponse> unholdSubscription(long subscriptionId);

    Observable<ActionResponse> unlinkPaymentAccount(long subscriptionId);

    /**
     * In RemoteDataSource, dateFrom and dateTo become period_from and period_to and are sent
     * together with every other stored parameter.
     */
    Observable<ActionResponse> changeSubscriptionStatus(String dateFrom, String dateTo, String status);

    Observable<RecurrentSubscription> changeSubscriptionPlan(long subscriptionId, String planId);

}
