package com.privonor.android.sdk.data.model.bundle;

import com.privonor.android.sdk.data.model.SubscriptionOffer;

/**
 * A plan a subscription can change to, with its offer.
 */
public class SubscriptionPlan extends SubscriptionOffer {

    /**
     * The id a plan change sends; it is also compared with the current plan's id to leave that
     * plan out of the list.
     */
    private String idExternal;
    private String name;

    public String getIdExternal() {
        return idExternal;
    }

    public String getName() {
        return name;
    }
}
