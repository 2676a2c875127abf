/*
 * Categories returned by SubscriptionOffer.getOfferType; NONE is returned when no rule matches.
 */
package com.privonor.android.sdk.data.model;

public enum OfferType {
    SPECIAL_OFFER,
    BEST_DEAL,
    RECOMMENDED,
    NONE;
}
