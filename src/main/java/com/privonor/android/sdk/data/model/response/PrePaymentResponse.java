/*
 * Carries the saved payment accounts of a pre-payment answer as one list of PrePaymentItem.
 */
package com.privonor.android.sdk.data.model.response;

import com.privonor.android.sdk.data.model.payment.PrePaymentItem;

import java.util.List;

public class PrePaymentResponse {

    private List<PrePaymentItem> items;

    public List<PrePaymentItem> getItems() {
        return items;
    }
}
