package com.privonor.android.sdk.view.checkout;

import android.content.Context;
import android.view.View;

import com.privonor.android.sdk.api.model.checkout.CheckoutData;

import java.util.HashMap;

/**
 * Builds a view block of the checkout screen
 */
public interface SectionBuilder {
    /**
     * Builds the section's view from the checkout model; the strings map holds translated labels
     * keyed by name.
     */
    View createView(Context context, CheckoutData model, HashMap<String, String> strings);

    // Null if no errors
    String getInvalidValue();
}
