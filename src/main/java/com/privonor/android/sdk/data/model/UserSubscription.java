/*
 * A base subscription record that SubscriptionDetails extends. Its getters format the next-charge
 * date through DateUtils, join the payment method with its visible name, and delegate charge text
 * to ChargeInfo. getStatus and getStatusName switch on the same three raw strings, and
 * getStatusName looks its text up through the translations held by the Utils singleton.
 */
package com.privonor.android.sdk.data.model;

import com.privonor.android.sdk.data.api.ChargeInfo;
import com.privonor.android.sdk.data.localization.Utils;
import com.privonor.android.sdk.ui.DateUtils;

/**
 * UserSubscription is the base subscription record, and its raw status string is mapped to an enum
 * and to translated text.
 */
public class UserSubscription {

    private long id;
    private String idExternal;
    private String name;
    private String status;
    private String nextChargeDate;
    private String paymentMethod;
    private String paymentVisibleName;
    private String paymentType;
    /**
     * Holds a DateRange, and SubscriptionDetails adds a detail row with its formatted text when it
     * is non-null.
     */
    private DateRange offerType;
    private ChargeInfo charge;

    public long getId() {
        return id;
    }

    public String getIdExternal() {
        return idExternal;
    }

    public String getName() {
        return name;
    }

    /**
     * Formats the raw stored string on each call; toString prints the unformatted value.
     */
    public String getNextChargeDate() {
        return DateUtils.formatIsoDate("", nextChargeDate);
    }

    public boolean hasPaymentMethod() {
        return paymentMethod != null;
    }

    public String getPaymentMethodName() {
        // For example, "card" with visible name "1234" gives "card 1234", and a null visible name
        // gives "card null". A null payment method gives an empty string.
        return paymentMethod != null ? String.format("%s %s", paymentMethod, paymentVisibleName) : "";
    }

    public DateRange getOfferType() {
        return offerType;
    }

    /**
     * Requires charge to be non-null, otherwise a NullPointerException is thrown.
     */
    public String getChargeStatus() {
        return charge.getDisplayText();
    }

    public SubscriptionStatus getStatus() {
        // Status must be non-null, because a switch on a null String throws a
        // NullPointerException. Matching is exact, so "Active" maps to UNKNOWN.
        switch (status) {
            case "active":
                return SubscriptionStatus.ACTIVE;
            case "non_renewing":
                return SubscriptionStatus.NON_RENEWING;
            case "freeze":
                return SubscriptionStatus.FREEZE;
            default:
                return SubscriptionStatus.UNKNOWN;
        }
    }

    /**
     * When no translations are loaded, translate returns the key, so "active" shows as
     * user_subscription_status_active. The default branch returns the literal "UNKNOWN" without
     * translating it.
     */
    public String getStatusName() {
        switch (status) {
            case "active":
                return Utils.getInstance().translate("user_subscription_status_active");
            case "non_renewing":
                return Utils.getInstance().translate("user_subscription_status_non_renewing");
            case "freeze":
                return Utils.getInstance().translate("user_subscription_status_freeze");
            default:
                return "UNKNOWN";
        }
    }

    @Override
    public String toString() {
        // Leaves out the offerType field.
        return "XSubscription{" +
                "id=" + id +
                ", id_external='" + idExternal + '\'' +
                ", name='" + name + '\'' +
                ", status='" + status + '\'' +
                ", date_next_charge='" + nextChargeDate + '\'' +
                ", payment_method='" + paymentMethod + '\'' +
                ", payment_visible_name='" + paymentVisibleName + '\'' +
                ", payment_type='" + paymentType + '\'' +
                ", charge=" + charge +
                '}';
    }

    /**
     * As an inner class, each DateRange instance is tied to an enclosing UserSubscription.
     */
    class DateRange {

        /**
         * Raw date strings, formatted only when toString runs.
         */
        private String from;
        private String to;

        @Override
        public String toString() {
            // Formats each end separately and joins them with a spaced em dash, so a null end
            // appears as whatever formatIsoDate returns for null.
            return String.format("%s — %s", DateUtils.formatIsoDate("", from), DateUtils.formatIsoDate("", to));
        }
    }
}
