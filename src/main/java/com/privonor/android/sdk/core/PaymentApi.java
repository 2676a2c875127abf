/*
 * Gives static access to the pay station. setBaseUrl builds the Retrofit service, and each public
 * method names an endpoint under "paystation/" and the model class to parse into. post sends the
 * params map as a Gson-serialized JSON body, adds sandbox=1 while sandbox mode is on, and runs the
 * raw body through the model's parse. setBaseUrl must run before any call; until then service is
 * null and each call throws a NullPointerException before any request is made.
 */
package com.privonor.android.sdk.core;

import com.privonor.android.sdk.core.model.JsonParsable;
import com.privonor.android.sdk.core.model.auth.AuthResult;
import com.privonor.android.sdk.core.model.checkout.PaymentInfo;
import com.privonor.android.sdk.core.model.orders.CountryData;
import com.privonor.android.sdk.core.model.orders.OrderFields;
import com.privonor.android.sdk.core.model.orders.OrderInfo;
import com.privonor.android.sdk.core.model.orders.OrderSummary;
import com.privonor.android.sdk.core.model.payment.OperationResult;
import com.privonor.android.sdk.core.model.payment.PaymentState;
import com.privonor.android.sdk.core.model.payment.UserConsent;
import com.privonor.android.sdk.core.model.shop.ProductList;
import com.privonor.android.sdk.core.model.shop.ShopResult;
import com.privonor.android.sdk.core.model.shop.items.FavoriteState;
import com.privonor.android.sdk.core.model.shop.items.ItemList;
import com.privonor.android.sdk.core.model.shop.items.VirtualItems;
import com.privonor.android.sdk.core.model.utils.CheckoutState;

import java.util.Map;

import okhttp3.ResponseBody;
import org.json.JSONObject;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Func1;

/**
 * Calls of the pay station: each posts the request params as JSON and parses the answer into its
 * model. An HTTP error reaches the subscriber as Retrofit's HttpException.
 */
public class PaymentApi {

    /**
     * Read when a call's Observable is created, not when it is subscribed, so changing it later
     * leaves already-built observables as they were.
     */
    private static boolean sandbox;
    private static Service service;

    interface Service {
        /**
         * {method} is filled with the endpoint name; getOrderSummary, for example, posts to
         * paystation/order_summary.
         */
        @POST("paystation/{method}")
        Observable<ResponseBody> post(@Path("method") String method, @Query("sandbox") Integer sandbox, @Body Map<String, Object> params);
    }

    public static void setBaseUrl(String url) {
        // Replaces the service on every call. Retrofit requires a base URL that has a path to end
        // in "/" and throws otherwise.
        service = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(Service.class);
    }

    /**
     * Enabled requests are marked for the sandbox of the pay station.
     */
    public static void setEnabled(boolean isEnabled) {
        sandbox = isEnabled;
    }

    /**
     * Every public call goes through post and differs only in endpoint name and result class.
     * getPurchases and getPaymentStatus both parse into ItemList.
     */
    public static Observable<CheckoutState> getCheckoutState(Map<String, Object> params) {
        return post("checkout_state", params, CheckoutState.class);
    }

    public static Observable<CountryData> getCountries(Map<String, Object> params) {
        return post("countries", params, CountryData.class);
    }

    public static Observable<FavoriteState> setFavorite(Map<String, Object> params) {
        return post("favorite", params, FavoriteState.class);
    }

    public static Observable<ItemList> getPurchases(Map<String, Object> params) {
        return post("purchases", params, ItemList.class);
    }

    public static Observable<ItemList> getPaymentStatus(Map<String, Object> params) {
        return post("payment_status", params, ItemList.class);
    }

    public static Observable<VirtualItems> getVirtualItems(Map<String, Object> params) {
        return post("virtual_items", params, VirtualItems.class);
    }

    public static Observable<ProductList> getPhysicalProducts(Map<String, Object> params) {
        return post("physical_goods", params, ProductList.class);
    }

    public static Observable<ShopResult> getSubscriptions(Map<String, Object> params) {
        return post("subscriptions", params, ShopResult.class);
    }

    public static Observable<UserConsent> purchase(Map<String, Object> params) {
        return post("purchase", params, UserConsent.class);
    }

    public static Observable<PaymentState> getPaymentState(Map<String, Object> params) {
        return post("payment_state", params, PaymentState.class);
    }

    public static Observable<OperationResult> getOperationResult(Map<String, Object> params) {
        return post("operation_result", params, OperationResult.class);
    }

    public static Observable<OrderInfo> getOrderInfo(Map<String, Object> params) {
        return post("order_info", params, OrderInfo.class);
    }

    public static Observable<OrderSummary> getOrderSummary(Map<String, Object> params) {
        return post("order_summary", params, OrderSummary.class);
    }

    public static Observable<OrderFields> getOrderFields(Map<String, Object> params) {
        return post("order_fields", params, OrderFields.class);
    }

    public static Observable<AuthResult> getAuth(Map<String, Object> params) {
        return post("auth", params, AuthResult.class);
    }

    public static Observable<PaymentInfo> getPaymentInfo(Map<String, Object> params) {
        return post("payment_info", params, PaymentInfo.class);
    }

    private static <T extends JsonParsable> Observable<T> post(String method, Map<String, Object> params, final Class<T> type) {
        // Retrofit leaves out a query parameter whose value is null, so outside sandbox mode the
        // URL carries no sandbox flag at all.
        return service.post(method, sandbox ? 1 : null, params).map(new Func1<ResponseBody, T>() {
            @Override
            public T call(ResponseBody body) {
                try {
                    // Each model needs an accessible no-argument constructor; otherwise
                    // newInstance fails and the error reaches the subscriber.
                    T result = type.newInstance();
                    // The whole body is read into one string and parsed; a body that is not a JSON
                    // object makes the JSONObject constructor throw.
                    result.parse(new JSONObject(body.string()));
                    return result;
                } catch (Exception e) {
                    // Exceptions.propagate wraps a checked exception in a RuntimeException, so
                    // every parse failure reaches the subscriber's onError.
                    throw Exceptions.propagate(e);
                }
            }
        });
    }
}
