package com.privonor.android.sdk.data.api;

import com.privonor.android.sdk.ui.PriceFormatter;

/**
 * The amount of a charge; its display text is the formatted price.
 */
public class ChargeInfo {

    /**
     * Gson fills these fields from "amount" and "currency". A float keeps only about seven
     * significant digits.
     */
    private float amount;
    private String currency;

    public String getDisplayText() {
        return PriceFormatter.formatPrice(currency, amount);
    }

    @Override
    public String toString() {
        return "XCharge{" +
                "amount=" + amount +
                ", currency='" + currency + '\'' +
                '}';
    }
}
