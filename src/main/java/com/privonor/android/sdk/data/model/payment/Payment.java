package com.privonor.android.sdk.data.model.payment;

import com.privonor.android.sdk.data.model.checkout.CheckoutItem;

import java.util.List;
import java.util.Map;

/**
 * The server's answer to a payment: either a direct payment to follow with its parameters, or the
 * summary of the payment and its status.
 */
public class Payment {

    private boolean directPayment;
    private Map<String, Object> directPaymentParams;
    private List<CheckoutItem> items;
    private String vcImage;
    private String status;

    public boolean isDirectPayment() {
        return directPayment;
    }

    /**
     * Only null counts as absent; an empty map still reports true.
     */
    public boolean hasDirectPaymentParams() {
        return directPaymentParams != null;
    }

    public Map<String, Object> getDirectPaymentParams() {
        return directPaymentParams;
    }

    public List<CheckoutItem> getItems() {
        return items;
    }

    public String getVcImage() {
        return vcImage;
    }

    /**
     * The status becomes part of a label key: "done" gives "direct_payment_status_done".
     */
    public String getStatus() {
        return status;
    }
}
