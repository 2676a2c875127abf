package com.privonor.android.sdk.core.model.checkout;

/**
 * A checkout answer is either a form to fill in or the status of the payment.
 */
public enum InfoType {
    /**
     * PaymentInfo maps only the type "status" to STATUS. Any other type, or none, becomes FORM.
     */
    FORM, STATUS
}
