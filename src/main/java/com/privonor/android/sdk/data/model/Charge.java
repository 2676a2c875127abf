/*
 * Holds one charge record. Its getters format the creation date through DateUtils and delegate
 * status text to the ChargeInfo.
 */
package com.privonor.android.sdk.data.model;

import com.privonor.android.sdk.data.api.ChargeInfo;
import com.privonor.android.sdk.ui.DateUtils;

public class Charge {

    private String dateCreate;
    private ChargeInfo charge;
    private String paymentMethod;

    public String getDateCreate() {
        // Formats on every call and leaves the raw string stored; toString prints the raw value.
        return DateUtils.formatIsoDate("", dateCreate);
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    /**
     * Requires charge to be non-null, otherwise a NullPointerException is thrown.
     */
    public String getChargeStatus() {
        return charge.getDisplayText();
    }

    @Override
    public String toString() {
        return "XCharges{" +
                "date_create='" + dateCreate + '\'' +
                ", charge=" + charge +
                ", payment_method='" + paymentMethod + '\'' +
                '}';
    }
}
