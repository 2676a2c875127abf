/*
 * The values UserSubscription.getStatus maps raw status strings to; UNKNOWN covers every unmatched
 * string.
 */
package com.privonor.android.sdk.data.model;

public enum SubscriptionStatus {
    ACTIVE,
    NON_RENEWING,
    FREEZE,
    UNKNOWN;
}
