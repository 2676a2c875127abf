/*
 * Extends UserSubscription with capability flags and nested plan, period and hold data, and turns
 * them into lists of label and value rows for display. Both row builders read the translation map
 * from the Utils singleton, so that map must be loaded first. Each row is a two-element array
 * holding a translated label and then a value. Optional rows appear only for non-null fields, so
 * the number of rows varies from one subscription to another.
 */
package com.privonor.android.sdk.data.model;

import com.privonor.android.sdk.data.localization.Utils;
import com.privonor.android.sdk.ui.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SubscriptionDetails extends UserSubscription {

    private String dateCreate;
    private boolean renewPossible;
    private boolean holdPossible;
    private boolean scheduledHoldExists;
    private boolean cancelPossible;
    private boolean changePlanAllowed;
    private PlanChange nextPeriodPlanChange;
    private PlanPeriod period;
    private PaymentAccount paymentAccount;
    private HoldLimit holdPeriodLimit;
    private DateRange scheduledHoldDates;

    public boolean isRenewPossible() {
        return renewPossible;
    }

    public boolean isHoldPossible() {
        return holdPossible;
    }

    public boolean isCancelPossible() {
        return cancelPossible;
    }

    /**
     * Any status other than non_renewing counts as auto-renewing. For example, "freeze" maps to
     * FREEZE and returns true, and an unrecognised string maps to UNKNOWN and also returns true.
     */
    public boolean isAutoRenewing() {
        return getStatus() != SubscriptionStatus.NON_RENEWING;
    }

    public boolean isScheduledHoldExists() {
        return scheduledHoldExists;
    }

    public boolean isChangePlanAllowed() {
        return changePlanAllowed;
    }

    /**
     * The paid period runs until the next charge.
     */
    public String getActiveUntil() {
        return getNextChargeDate();
    }

    /**
     * Checks presence only, because PaymentAccount declares no members.
     */
    public boolean hasPaymentAccount() {
        return paymentAccount != null;
    }

    /**
     * The four fixed rows always come first, in this order, and period must be non-null or a
     * NullPointerException is thrown. For example, a subscription with a plan change and hold
     * dates but a null offer type produces six rows.
     */
    public List<String[]> getDetailRows() {
        List<String[]> rows = new ArrayList<>();
        // A null map throws on the first get call. A missing key leaves that row's label null.
        Map<String, String> translations = Utils.getInstance().getTranslations();
        rows.add(new String[]{translations.get("user_subscription_name"), getName()});
        rows.add(new String[]{translations.get("user_subscription_status"), getStatusName()});
        rows.add(new String[]{translations.get("user_subscription_period"), period.toString()});
        rows.add(new String[]{translations.get("user_subscription_end_bill_date"), getNextChargeDate()});

        if (nextPeriodPlanChange != null) {
            rows.add(new String[]{translations.get("user_subscription_new_plan"), nextPeriodPlanChange.toString()});
        }
        if (scheduledHoldDates != null) {
            rows.add(new String[]{translations.get("user_subscription_hold_dates"), scheduledHoldDates.toString()});
        }
        // Uses the inherited getOfferType, which returns a DateRange, so the value text comes from
        // DateRange.toString.
        if (getOfferType() != null) {
            rows.add(new String[]{translations.get("user_subscription_hold_dates"), getOfferType().toString()});
        }
        return rows;
    }

    /**
     * Produces three rows when a payment method is present and two rows otherwise. The charge must
     * be non-null, or getChargeStatus throws.
     */
    public List<String[]> getPaymentRows() {
        List<String[]> rows = new ArrayList<>();

        Map<String, String> translations = Utils.getInstance().getTranslations();
        if (hasPaymentMethod()) {
            rows.add(new String[]{translations.get("user_subscription_payment_method"), getPaymentMethodName()});
        }
        rows.add(new String[]{translations.get("user_subscription_payment"), getChargeStatus()});
        rows.add(new String[]{translations.get("user_subscription_next_bill_date"), getNextChargeDate()});
        return rows;
    }

    @Override
    public String toString() {
        // Prints only this class's fields, because super.toString is not called, so inherited
        // fields such as the name and status are left out.
        return "XSubscriptionDetails{" +
                "date_create='" + dateCreate + '\'' +
                ", next_period_plan_change='" + nextPeriodPlanChange + '\'' +
                ", is_renew_possible=" + renewPossible +
                ", is_hold_possible=" + holdPossible +
                ", is_scheduled_hold_exist=" + scheduledHoldExists +
                ", is_cancel_possible=" + cancelPossible +
                ", is_change_plan_allowed=" + changePlanAllowed +
                ", scheduled_hold_dates='" + scheduledHoldDates + '\'' +
                ", period=" + period +
                ", payment_account=" + paymentAccount +
                ", limit_hold_period=" + holdPeriodLimit +
                '}';
    }

    private class PaymentAccount {
    }

    /**
     * Nested inner class, so each instance is tied to an enclosing SubscriptionDetails.
     */
    private class PlanChange {

        String planName;
        String planPrice;

        @Override
        public String toString() {
            // Each %s turns a null value into the text "null" rather than throwing.
            return String.format("%s %s", planName, DateUtils.formatIsoDate("", planPrice));
        }
    }

    private class PlanPeriod {
        int count;
        String unit;

        @Override
        public String toString() {
            // For example, count 3 with unit "month" gives "3 month", and a null unit gives "3
            // null".
            return String.format("%s %s", count, unit);
        }
    }

    /**
     * Declares no members; it appears only in toString, under the label limit_hold_period.
     */
    private class HoldLimit {

    }
}
