/*
 * Declares the callback types the SDK uses to hand results back. ResultListener has one onResult
 * overload per result type, and Java picks the overload from the argument's compile-time type, so
 * each result type must stay distinct. onShopGroups takes the same CheckoutState as one onResult
 * overload, so it has its own name to tell the two notices apart. Holder keeps a reference to an
 * SdkClient for code that needs to reach the client later.
 */
package com.privonor.android.sdk.callback;

import android.util.Pair;

import com.privonor.android.sdk.core.SdkClient;
import com.privonor.android.sdk.core.model.ApiError;
import com.privonor.android.sdk.core.model.utils.CheckoutState;
import com.privonor.android.sdk.core.model.checkout.PaymentInfo;
import com.privonor.android.sdk.core.model.orders.OrderBundle;
import com.privonor.android.sdk.core.model.orders.OrderInfo;
import com.privonor.android.sdk.core.model.orders.CountryData;
import com.privonor.android.sdk.core.model.shop.ProductList;
import com.privonor.android.sdk.core.model.shop.ShopResult;
import com.privonor.android.sdk.core.model.payment.UserConsent;
import com.privonor.android.sdk.core.model.payment.OperationResult;

import java.util.ArrayList;

public interface Callbacks {

    /**
     * One overload per result type; implementers must supply all of them, including the separate
     * shop-groups notice.
     */
    interface ResultListener {
        void onResult(PaymentInfo info);

        void onResult(UserConsent consent);

        /**
         * The element type is Object, so the receiver must check what each entry holds before
         * using it.
         */
        void onResult(ArrayList<Object> arrayList);

        void onResult(OrderBundle orderBundle);

        void onResult(OrderInfo order);

        void onResult(ProductList products);

        void onResult(Pair<CheckoutState, CountryData> pair);

        void onResult(CheckoutState state);

        /**
         * This needs a separate name because an onResult(CheckoutState) overload already exists
         * and two overloads cannot share one signature.
         */
        void onShopGroups(CheckoutState state);

        void onResult(ShopResult shopResult);

        void onResult(ApiError error);

        void onResult(OperationResult result);
    }

    /**
     * Stores the client passed in at construction; subclasses can replace it because the field is
     * protected.
     */
    class Holder {
        protected SdkClient target;

        public Holder(SdkClient target) {
            this.target = target;
        }

        public SdkClient getTarget() {
            return target;
        }
    }
}
