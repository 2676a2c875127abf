/*
 * Opens the SDK's screens from a Context by building an explicit Intent with the extras for the
 * target activity and calling startActivity. The methods are stateless and independent of each
 * other. The extra keys and value types here must match what the receiving activities look up. No
 * new-task flag is added, so the context passed in should be an Activity.
 */
package com.privonor.android.sdk.ui;

import android.content.Context;
import android.content.Intent;

import com.privonor.android.sdk.directpayment.DirectPaymentActivity;
import com.privonor.android.sdk.payment.PaymentMethodsActivity;
import com.privonor.android.sdk.profile.ProfileActivity;
import com.privonor.android.sdk.profile.managesubscriptions.subscriptiondetails.SubscriptionDetailsActivity;
import com.privonor.android.sdk.shop.subscriptions.SubscriptionsActivity;

import java.util.HashMap;

public class Navigator {

    /**
     * The three add-account methods differ only in add_account_state:
     * openProfileAddAccountCancelledByUser sends 1, openProfileAddAccountCancelled sends 2 and
     * openProfileAddAccountSucceeded sends 3.
     */
    public static void openProfileAddAccountCancelledByUser(Context context) {
        final Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("add_account_state", 1);
        context.startActivity(intent);
    }

    public static void openProfileAddAccountCancelled(Context context) {
        final Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("add_account_state", 2);
        context.startActivity(intent);
    }

    public static void openProfileAddAccountSucceeded(Context context) {
        final Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("add_account_state", 3);
        context.startActivity(intent);
    }

    public static void openSubscriptionDetails(Context context, long subscriptionId) {
        final Intent intent = new Intent(context, SubscriptionDetailsActivity.class);
        // Stored as a long extra, so an int getter on the receiving side returns its default
        // instead.
        intent.putExtra("arg_subscription_id", subscriptionId);
        context.startActivity(intent);
    }

    /**
     * The parameters travel as one Serializable HashMap extra under arg_params. pid is boxed as an
     * Integer, and paymentWithSavedMethod is 0 here.
     */
    public static void openDirectPayment(Context context, int pid) {
        final HashMap<String, Object> map = new HashMap<>();
        map.put("pid", pid);
        map.put("paymentWithSavedMethod", 0);
        final Intent intent = new Intent(context, DirectPaymentActivity.class);
        intent.putExtra("arg_params", map);
        context.startActivity(intent);
    }

    /**
     * Builds the same map as openDirectPayment, adds saved_method_id and paymentSid, and sets
     * paymentWithSavedMethod to 1.
     */
    public static void openDirectPaymentWithSavedMethod(Context context, int pid, int savedMethodId, String paymentSid) {
        final HashMap<String, Object> map = new HashMap<>();
        map.put("pid", pid);
        map.put("saved_method_id", savedMethodId);
        map.put("paymentSid", paymentSid);
        map.put("paymentWithSavedMethod", 1);
        final Intent intent = new Intent(context, DirectPaymentActivity.class);
        intent.putExtra("arg_params", map);
        context.startActivity(intent);
    }

    public static void openSubscriptions(Context context, long planId, String planExternalId) {
        final Intent intent = new Intent(context, SubscriptionsActivity.class);
        intent.putExtra("arg_plan_id", planId);
        intent.putExtra("arg_plan_ext_id", planExternalId);
        context.startActivity(intent);
    }

    /**
     * params is passed on unchanged; every value in it must be Serializable, because the whole map
     * is serialized with the Intent.
     */
    public static void openPaymentMethods(Context context,
                                          boolean isSavedRequested,
                                          HashMap<String, Object> params) {
        final Intent intent = new Intent(context, PaymentMethodsActivity.class);
        intent.putExtra("arg_is_saved_required", isSavedRequested);
        intent.putExtra("arg_params", params);
        context.startActivity(intent);
    }
}
