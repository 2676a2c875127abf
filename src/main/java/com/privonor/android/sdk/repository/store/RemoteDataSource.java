/*
 * Implements DataSource by calling the static Api methods with an access token held in a static
 * field. The token is read each time a request is built, so setAccessToken must run first.
 * Read-style calls pass the token directly and unwrap list responses, while subscription and
 * payment calls first record their arguments in ParamStore groups and then send the merged map of
 * all groups. Call order therefore matters: values left by one call, such as subscription_id, go
 * out with later requests until their group is cleared or replaced.
 */
package com.privonor.android.sdk.repository.store;

import android.util.Log;

import okhttp3.ResponseBody;

import com.privonor.android.sdk.data.api.Api;
import com.privonor.android.sdk.data.model.ActionResponse;
import com.privonor.android.sdk.data.model.Item;
import com.privonor.android.sdk.data.model.UserSubscription;
import com.privonor.android.sdk.data.model.bundle.SubscriptionPlan;
import com.privonor.android.sdk.data.localization.Utils;
import com.privonor.android.sdk.data.model.payment.Payment;
import com.privonor.android.sdk.data.model.payment.PaymentMethod;
import com.privonor.android.sdk.data.model.payment.PrePaymentItem;
import com.privonor.android.sdk.data.model.response.BundlesResponse;
import com.privonor.android.sdk.data.model.response.ItemsResponse;
import com.privonor.android.sdk.data.model.response.PrePaymentOptionsResponse;
import com.privonor.android.sdk.data.model.response.PrePaymentResponse;
import com.privonor.android.sdk.data.model.response.RecurrentSubscription;
import com.privonor.android.sdk.data.model.response.SubscriptionResponse;
import com.privonor.android.sdk.api.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class RemoteDataSource implements DataSource {

    private static final String TAG = "c";
    private static RemoteDataSource instance;
    /**
     * Because requests read this field when they are built, setting it later affects only later
     * calls.
     */
    private static String accessToken;

    public static RemoteDataSource getInstance() {
        if (instance == null) {
            instance = new RemoteDataSource();
        }
        return instance;
    }

    private RemoteDataSource() { }

    public static void setAccessToken(String accessToken) {
        RemoteDataSource.accessToken = accessToken;
    }

    @Override
    public Observable<Utils> getUser() {
        // This is the only place that puts the token into ParamStore, so requests built from
        // getAllParams carry access_token only after getUser has run.
        ParamStore.getInstance().putParam(ParamGroup.TOKEN, "access_token", accessToken);
        return Api.getUser(accessToken);
    }

    @Override
    public Observable<List<Item>> getItems(int page) {
        return Api.getItems(accessToken, page)
                .map(new Func1<ItemsResponse, List<Item>>() {
                    @Override
                    public List<Item> call(ItemsResponse itemsResponse) {
                        return itemsResponse.getItems();
                    }
                });
    }

    @Override
    public Observable<List<PrePaymentItem>> getSavedMethods() {
        // Drops U_SUB, so a subscription id stored by earlier subscription calls no longer goes
        // out with merged requests.
        ParamStore.getInstance().clearGroup(ParamGroup.U_SUB);

        return Api.getPrePayment(accessToken)
                .map(new Func1<PrePaymentResponse, List<PrePaymentItem>>() {
                    @Override
                    public List<PrePaymentItem> call(PrePaymentResponse prePaymentResponse) {
                        return prePaymentResponse.getItems();
                    }
                });
    }

    @Override
    public Observable<List<PrePaymentItem>> getPrePaymentItems(Map<String, Object> options) {
        // The options are only stored for later merged requests; this request sends only the
        // token, like getSavedMethods.
        ParamStore.getInstance().setGroup(ParamGroup.PRE_PAYMENT, options);

        return Api.getPrePayment(accessToken)
                .map(new Func1<PrePaymentResponse, List<PrePaymentItem>>() {
                    @Override
                    public List<PrePaymentItem> call(PrePaymentResponse prePaymentResponse) {
                        return prePaymentResponse.getItems();
                    }
                });
    }

    @Override
    public Observable<ResponseBody> deleteSavedMethod(int id, String txnId) {
        return Api.deleteSavedMethod(accessToken, id, txnId);
    }

    public Observable<List<PaymentMethod>> getPaymentOptions() {
        // Primary and other method lists are combined, primary first, before filtering; if no
        // method matches, the result is an empty list.
        return Api.getPaymentOptions(accessToken)
                .flatMap(new Func1<PrePaymentOptionsResponse, Observable<PaymentMethod>>() {
                    @Override
                    public Observable<PaymentMethod> call(PrePaymentOptionsResponse response) {
                        List<PaymentMethod> result = new ArrayList<>(response.getPrimaryMethods());
                        result.addAll(response.getOtherMethods());
                        return Observable.from(result);
                    }
                })
                // Only the payment method with id 1380 is offered
                .filter(new Func1<PaymentMethod, Boolean>() {
                    @Override
                    public Boolean call(PaymentMethod method) {
                        return method.getId() == 1380;
                    }
                })
                .toList();
    }

    @Override
    public Observable<List<PaymentMethod>> getPrePaymentOptions(Map<String, Object> params) {
        // The params replace the whole PRE_PAYMENT group, overriding any options stored by
        // getPrePaymentItems.
        ParamStore.getInstance().setGroup(ParamGroup.PRE_PAYMENT, params);
        return getPaymentOptions();
    }

    @Override
    public Observable<List<SubscriptionPlan>> getPlans() {
        return Api.getPlans(accessToken)
                .map(new Func1<BundlesResponse, List<SubscriptionPlan>>() {
                    @Override
                    public List<SubscriptionPlan> call(BundlesResponse bundlesResponse) {
                        return bundlesResponse.getItems();
                    }
                });
    }

    @Override
    public Observable<SubscriptionResponse> getSubscription(long subscriptionId) {
        // subscription_id stays in U_SUB after this call and is sent with later merged requests,
        // such as getPaymentInfo, until getSavedMethods clears U_SUB.
        ParamStore.getInstance().putParam(ParamGroup.U_SUB, "subscription_id", subscriptionId);

        return Api.getSubscription(accessToken, subscriptionId);
    }

    @Override
    public Observable<List<UserSubscription>> getUserSubscriptions() {
        return Api.getUserSubscriptions(accessToken);
    }

    @Override
    public Observable<RecurrentSubscription> changeSubscriptionPlan(long subscriptionId, String planId) {
        // Example: changeSubscriptionPlan(42, "p1") adds id_recurrent_subscription=42 and
        // changing_plan=p1 to U_SUB. The merged map also holds the token, any subscription_id and
        // any stored payment groups.
        ParamStore.getInstance().putParam(ParamGroup.U_SUB, "id_recurrent_subscription", subscriptionId);
        ParamStore.getInstance().putParam(ParamGroup.U_SUB, "changing_plan", planId);

        return Api.changeSubscriptionPlan(ParamStore.getInstance().getAllParams());
    }

    @Override
    public Observable<ActionResponse> changeSubscriptionStatus(String dateFrom, String dateTo, String status){
        Map<String, Object> dates = new HashMap<>();

        dates.put("status", status);
        dates.put("period_from", dateFrom);
        dates.put("period_to", dateTo);

        // Replaces the whole S_HOLD_DATES group, so dates from an earlier status change do not
        // linger, but this group then stays in place for later merged requests.
        ParamStore.getInstance().setGroup(ParamGroup.S_HOLD_DATES, dates);

        return Api.changeSubscriptionStatus(ParamStore.getInstance().getAllParams());
    }

    @Override
    public Observable<ActionResponse> unholdSubscription(long subscriptionId) {
        ParamStore.getInstance().putParam(ParamGroup.U_SUB, "subscription_id", subscriptionId);

        return Api.unholdSubscription(ParamStore.getInstance().getAllParams());
    }

    @Override
    public Observable<ActionResponse> unlinkPaymentAccount(long subscriptionId) {
        ParamStore.getInstance().putParam(ParamGroup.U_SUB, "subscription_id", subscriptionId);

        return Api.unlinkPaymentAccount(ParamStore.getInstance().getAllParams());
    }

    @Override
    public Observable<Payment> getPaymentInfo(Map<String, Object> options) {
        // Writes into the caller's map, which setGroup then stores as the PAYMENT group itself.
        options.put("country", "");
        // Clears XPS so direct-payment parameters from a previous payment are not merged into this
        // request.
        ParamStore.getInstance().clearGroup(ParamGroup.XPS);
        ParamStore.getInstance().setGroup(ParamGroup.PAYMENT, options);

        return Api.getPaymentInfo(ParamStore.getInstance().getAllParams());
    }

    @Override
    public Observable<Payment> getDirectPayment(Map<String, Object> options) {
        // Logs only the key names, not the values.
        Log.d(TAG, String.format("getDirectPayment = %s", options.keySet()));

        // XPS stays set after this call; the next getPaymentInfo clears it.
        ParamStore.getInstance().setGroup(ParamGroup.XPS, options);

        return Api.getDirectPayment(ParamStore.getInstance().getAllParams());
    }

}
