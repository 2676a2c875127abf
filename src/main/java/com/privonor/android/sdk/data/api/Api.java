/*
 * Builds one Retrofit service over the payment server's account endpoints and exposes each
 * endpoint as a static method returning an RxJava Observable. setBaseUrl must run before any other
 * call: until then service is null and every wrapper throws NullPointerException, and each later
 * call replaces the service for all callers. Typed responses and map bodies go through the shared
 * GSON, whose field naming decides which JSON keys the model classes read and write. GET and
 * DELETE calls carry the access token as a query parameter, while POST calls add nothing to the
 * caller's map.
 */
package com.privonor.android.sdk.data.api;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privonor.android.sdk.data.localization.Utils;
import com.privonor.android.sdk.data.model.ActionResponse;
import com.privonor.android.sdk.data.model.UserSubscription;
import com.privonor.android.sdk.data.model.payment.Payment;
import com.privonor.android.sdk.data.model.response.BundlesResponse;
import com.privonor.android.sdk.data.model.response.ItemsResponse;
import com.privonor.android.sdk.data.model.response.PrePaymentOptionsResponse;
import com.privonor.android.sdk.data.model.response.PrePaymentResponse;
import com.privonor.android.sdk.data.model.response.RecurrentSubscription;
import com.privonor.android.sdk.data.model.response.SubscriptionResponse;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The payment server's account API. The base URL is the setting Shop.open hands to setBaseUrl; maps are
 * sent as JSON bodies.
 */
public class Api {

    /**
     * JSON names as the models print them: snake_case, except these labels and XProject's camelCase.
     */
    private static final Map<String, String> LABELS = new HashMap<>();

    static {
        // Keys are Java field names of any model class, checked before any other rule; e.g. a
        // field nextChargeDate maps to date_next_charge instead of next_charge_date.
        LABELS.put("nextChargeDate", "date_next_charge");
        LABELS.put("renewPossible", "is_renew_possible");
        LABELS.put("holdPossible", "is_hold_possible");
        LABELS.put("scheduledHoldExists", "is_scheduled_hold_exist");
        LABELS.put("cancelPossible", "is_cancel_possible");
        LABELS.put("changePlanAllowed", "is_change_plan_allowed");
    }

    /**
     * Map bodies are not renamed: the naming strategy applies to fields of model classes, so map
     * keys are sent exactly as the caller wrote them.
     */
    public static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
        @Override
        public String translateName(Field f) {
            // Order matters: a label wins even inside a class named Project, and only fields
            // without a label fall through to the later rules.
            if (LABELS.containsKey(f.getName())) return LABELS.get(f.getName());
            // Matched by simple name only, so any class called Project in any package keeps its
            // camelCase field names.
            if ("Project".equals(f.getDeclaringClass().getSimpleName())) return f.getName();
            // The default turns each upper-case letter into an underscore and its lower case, e.g.
            // idExternal becomes id_external and imageUrl becomes image_url.
            return FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES.translateName(f);
        }
    }).create();

    /**
     * Shared by all static wrappers and replaced whole on each setBaseUrl.
     */
    private static Service service;

    public static void setBaseUrl(String baseUrl) {
        // Retrofit requires the base URL to end with a slash; the relative paths below, such as
        // api/user, resolve against its path.
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(Service.class);
    }

    /**
     * Retrofit creates the implementation from these annotations, and nothing is sent until a
     * returned Observable is subscribed.
     */
    interface Service {

        @GET("api/user")
        Observable<Utils> getUser(@Query("access_token") String token);

        @GET("api/items")
        Observable<ItemsResponse> getItems(@Query("access_token") String token, @Query("page") int page);

        @GET("api/saved-methods")
        Observable<PrePaymentResponse> getPrePayment(@Query("access_token") String token);

        /**
         * Returns the raw ResponseBody, which no Gson conversion touches.
         */
        @DELETE("api/saved-methods/{id}")
        Observable<ResponseBody> deleteSavedMethod(@Path("id") int id, @Query("access_token") String token, @Query("txn_id") String txnId);

        @GET("api/payment-options")
        Observable<PrePaymentOptionsResponse> getPaymentOptions(@Query("access_token") String token);

        @GET("api/plans")
        Observable<BundlesResponse> getPlans(@Query("access_token") String token);

        /**
         * The answer is a bare JSON array, read straight into a list.
         */
        @GET("api/subscriptions")
        Observable<List<UserSubscription>> getUserSubscriptions(@Query("access_token") String token);

        @GET("api/subscriptions/{id}")
        Observable<SubscriptionResponse> getSubscription(@Path("id") long id, @Query("access_token") String token);

        @POST("api/subscriptions/plan")
        Observable<RecurrentSubscription> changeSubscriptionPlan(@Body Map<String, Object> params);

        @POST("api/subscriptions/hold")
        Observable<ActionResponse> changeSubscriptionStatus(@Body Map<String, Object> params);

        @POST("api/subscriptions/unhold")
        Observable<ActionResponse> unholdSubscription(@Body Map<String, Object> params);

        @POST("api/subscriptions/unlink")
        Observable<ActionResponse> unlinkPaymentAccount(@Body Map<String, Object> params);

        @POST("api/payment")
        Observable<Payment> getPaymentInfo(@Body Map<String, Object> params);

        @POST("api/payment/direct")
        Observable<Payment> getDirectPayment(@Body Map<String, Object> params);
    }

    public static Observable<Utils> getUser(String token) {
        return service.getUser(token);
    }

    public static Observable<ItemsResponse> getItems(String token, int page) {
        return service.getItems(token, page);
    }

    public static Observable<PrePaymentResponse> getPrePayment(String token) {
        return service.getPrePayment(token);
    }

    /**
     * Wrapper and service take their arguments in different orders: token first here, id first in
     * the service.
     */
    public static Observable<ResponseBody> deleteSavedMethod(String token, int id, String txnId) {
        return service.deleteSavedMethod(id, token, txnId);
    }

    public static Observable<PrePaymentOptionsResponse> getPaymentOptions(String token) {
        return service.getPaymentOptions(token);
    }

    public static Observable<BundlesResponse> getPlans(String token) {
        return service.getPlans(token);
    }

    public static Observable<List<UserSubscription>> getUserSubscriptions(String token) {
        return service.getUserSubscriptions(token);
    }

    /**
     * Same reordering as deleteSavedMethod: the id moves ahead of the token.
     */
    public static Observable<SubscriptionResponse> getSubscription(String token, long id) {
        return service.getSubscription(id, token);
    }

    /**
     * The map is the whole request body; the token is sent only if the caller put it into the map.
     */
    public static Observable<RecurrentSubscription> changeSubscriptionPlan(Map<String, Object> params) {
        return service.changeSubscriptionPlan(params);
    }

    public static Observable<ActionResponse> changeSubscriptionStatus(Map<String, Object> params) {
        return service.changeSubscriptionStatus(params);
    }

    public static Observable<ActionResponse> unholdSubscription(Map<String, Object> params) {
        return service.unholdSubscription(params);
    }

    public static Observable<ActionResponse> unlinkPaymentAccount(Map<String, Object> params) {
        return service.unlinkPaymentAccount(params);
    }

    public static Observable<Payment> getPaymentInfo(Map<String, Object> params) {
        return service.getPaymentInfo(params);
    }

    public static Observable<Payment> getDirectPayment(Map<String, Object> params) {
        return service.getDirectPayment(params);
    }
}
