package com.privonor.android.sdk.callback;

import android.util.Pair;

import com.privonor.android.sdk.core.SdkClient;
import com.privonor.android.sdk.core.model.SdkInfo;
import com.privonor.android.sdk.core.model.checkout.CheckoutState;
import com.privonor.android.sdk.core.model.form.FormResult;
import com.privonor.android.sdk.core.model.order.OrderBundle;
import com.privonor.android.sdk.core.model.order.OrderInfo;
import com.privonor.android.sdk.core.model.order.OrderSummary;
import com.privonor.android.sdk.core.model.shop.ShopItem;
import com.privonor.android.sdk.core.model.shop.ShopResult;
import com.privonor.android.sdk.core.model.user.UserConsent;
import com.privonor.android.sdk.core.model.user.UserInfo;

import java.util.ArrayList;

public interface Callbacks {

    /**
     * One overload per result type; implementers must supply all of them, including the separate
     * state-change notice.
     */
    interface ResultListener {
        void onResult(FormResult form);

        void onResult(UserConsent consent);

        void onResult(ArrayList<Object> arrayList);

        void onResult(OrderBundle orderBundle);

        void onResult(OrderInfo order);

        void onResult(OrderSummary order);

        void onResult(Pair<CheckoutState, OrderInfo> pair);

        void onResult(CheckoutState state);

        void onStateChanged(CheckoutState state);

        void onResult(ShopResult shopResult);

        void onResult(SdkInfo info);

        void onResult(ShopItem item);

        void onResult(UserInfo userInfo);
    }

    /**
     * Keeps a reference to the client for callback code to reach.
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
