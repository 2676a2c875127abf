/*
 * A CheckoutSummary under its own type, adding no fields or methods.
 */
package com.privonor.android.sdk.core.model.orders;

import com.privonor.android.sdk.api.model.checkout.CheckoutSummary;

public class OrderSummary extends CheckoutSummary {
}
