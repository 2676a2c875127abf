package com.privonor.android.sdk.core.model.orders;

import com.privonor.android.sdk.api.model.checkout.CheckoutData;

/**
 * The form of the payment system step.
 */
public class OrderFields extends CheckoutData {
}
