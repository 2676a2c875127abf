package com.privonor.android.sdk.data.model.payment;

/**
 * A saved payment account: the method (option) it pays with, its own ids and the parameter a
 * payment with it sends.
 */
public class PrePaymentItem {

    /**
     * The account's own id, separate from the option and method ids below. Each int field reads 0
     * when unset.
     */
    private int id;
    private String txnId;
    private int optionId;
    private int paymentMethodId;
    private String param;
    private String title;
    private String subtitle;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public String getTxnId() {
        return txnId;
    }

    public int getOptionId() {
        return optionId;
    }

    public int getPaymentMethodId() {
        return paymentMethodId;
    }

    public String getParam() {
        return param;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
