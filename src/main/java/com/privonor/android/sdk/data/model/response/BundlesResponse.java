/*
 * Carries the list of subscription plans that a bundles answer holds, as read into its items
 * field.
 */
package com.privonor.android.sdk.data.model.response;

import com.privonor.android.sdk.data.model.bundle.SubscriptionPlan;

import java.util.List;

public class BundlesResponse {

    private List<SubscriptionPlan> items;

    public List<SubscriptionPlan> getItems() {
        return items;
    }
}
