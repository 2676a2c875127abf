/*
 * Pairs the payment method screen with its presenter: the presenter drives the screen through
 * PaymentMethodsView, and the view forwards reloads and list taps through Presenter.
 */
package com.privonor.android.sdk.payment;

import com.privonor.android.sdk.BasePresenter;
import com.privonor.android.sdk.BaseView;
import com.privonor.android.sdk.data.model.payment.PaymentMethod;
import com.privonor.android.sdk.data.model.payment.PrePaymentItem;

import java.util.List;
import java.util.Map;

interface PaymentMethodsContract {

    interface PaymentMethodsView extends BaseView<Presenter> {

        void showLoading(boolean loading);

        void showLabels(Map<String, String> labels);

        void showSavedMethods(List<PrePaymentItem> savedMethods);

        void showMethods(List<PaymentMethod> method);

        void showNoData();

        /**
         * Receives the id of a method picked from the full list.
         */
        void openDirectPayment(int method);

        /**
         * The three values come unchanged from a tapped saved method row.
         */
        void openDirectPaymentWithSavedMethod(int option, int method, String param);

    }

    interface Presenter extends BasePresenter {

        void reload();

        void onMethodSelected(int id);

        void onSavedMethodSelected(int option, int method, String param);

    }

}
