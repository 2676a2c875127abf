/*
 * Holds user account fields, and two predicates drive Utils.getSectionItems. A non-null virtual
 * currency balance adds the history entry, and a requisites id that may not be modified adds the
 * accounts and subscriptions entries. toString prints the fields under snake_case labels and nests
 * each referenced object's own toString.
 */
package com.privonor.android.sdk.data.localization;

class User {

    private int savedPaymentMethodCount;
    private int savedChargePaymentMethodCount;
    private boolean vatRequired;
    private String local;
    private String acceptLanguage;
    private String acceptEncoding;
    private String phone;
    private String trackingId;
    private Requisites requisites;
    private Country country;
    private ReservedStub geoip;
    private Balance virtualCurrencyBalance;
    private Balance userBalance;
    private ReservedMarker email;

    /**
     * Checks presence only; the contents of the balance are never examined.
     */
    boolean hasVirtualCurrencyBalance() {
        return virtualCurrencyBalance != null;
    }

    /**
     * Requires requisites to be non-null, otherwise a NullPointerException is thrown. Returns true
     * exactly when idAllowModify is false.
     */
    boolean isRequisitesBlocked() {
        return !requisites.isIdAllowModify();
    }

    @Override
    public String toString() {
        return "XUser{" +
                "saved_payment_method_count=" + savedPaymentMethodCount +
                ", saved_charge_payment_method_count=" + savedChargePaymentMethodCount +
                ", vat_required=" + vatRequired +
                ", local='" + local + '\'' +
                ", accept_language='" + acceptLanguage + '\'' +
                ", accept_encoding='" + acceptEncoding + '\'' +
                ", phone='" + phone + '\'' +
                ", tracking_id='" + trackingId + '\'' +
                ", requisites=" + requisites +
                ", country=" + country +
                ", geoip=" + geoip +
                ", virtual_currency_balance=" + virtualCurrencyBalance +
                ", user_balance=" + userBalance +
                ", email=" + email +
                '}';
    }
}
