/*
 * Carries the payment methods of a pre-payment options answer in two separate lists, primary and
 * other, each handed out as stored by its getter.
 */
package com.privonor.android.sdk.data.model.response;

import com.privonor.android.sdk.data.model.payment.PaymentMethod;

import java.util.List;

public class PrePaymentOptionsResponse {

    private List<PaymentMethod> primaryMethods;
    private List<PaymentMethod> otherMethods;

    public List<PaymentMethod> getPrimaryMethods() {
        return primaryMethods;
    }

    public List<PaymentMethod> getOtherMethods() {
        return otherMethods;
    }
}
