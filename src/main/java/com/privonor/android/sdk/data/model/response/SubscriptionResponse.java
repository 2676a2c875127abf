/*
 * Wraps one subscription's details and its list of charges; getDetails returns the stored
 * subscription field under another name.
 */
package com.privonor.android.sdk.data.model.response;

import com.privonor.android.sdk.data.model.Charge;
import com.privonor.android.sdk.data.model.SubscriptionDetails;

import java.util.List;

/**
 * The answer for one subscription: its details and its charges.
 */
public class SubscriptionResponse {

    private SubscriptionDetails subscription;
    private List<Charge> charges;

    public SubscriptionDetails getDetails() {
        return subscription;
    }

    /**
     * Delegates to the details object, so the subscription field must be non-null here or the call
     * throws a NullPointerException.
     */
    public boolean hasPaymentMethod() {
        return subscription.hasPaymentMethod();
    }

    public List<Charge> getCharges() {
        return charges;
    }

    @Override
    public String toString() {
        return "XSubscriptionResponse{" +
                "subscription=" + subscription +
                ", charges=" + charges +
                '}';
    }
}
