package com.privonor.android.sdk.data.model.payment;

/**
 * The outcome of adding a payment account: whether it replaced an earlier one.
 */
public class AccountResult {

    /**
     * Stays false unless set, so a missing value reads as no replacement.
     */
    private boolean replace;

    public boolean isReplace() {
        return replace;
    }
}
