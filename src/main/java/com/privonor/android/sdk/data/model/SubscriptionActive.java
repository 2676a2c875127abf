/*
 * Holds an active subscription's id, next-charge date, plan-change date and renew flag. toString
 * is its only method, and it prints the fields under snake_case labels.
 */
package com.privonor.android.sdk.data.model;

public class SubscriptionActive {

    private String id;
    private String dateNextCharge;
    private String datePlanChange;
    private boolean possibleRenew;

    @Override
    public String toString() {
        return "XSubscriptionActive{" +
                "id='" + id + '\'' +
                ", date_next_charge='" + dateNextCharge + '\'' +
                ", date_plan_change='" + datePlanChange + '\'' +
                ", is_possible_renew=" + possibleRenew +
                '}';
    }
}
