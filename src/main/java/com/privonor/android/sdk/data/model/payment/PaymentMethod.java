package com.privonor.android.sdk.data.model.payment;

/**
 * A payment method that can be picked for a payment.
 */
public class PaymentMethod {

    /**
     * An int, so an unset id reads as 0, not null.
     */
    private int id;
    private String name;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
