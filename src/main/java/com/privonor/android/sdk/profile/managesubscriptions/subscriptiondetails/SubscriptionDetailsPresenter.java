/*
 * Loads one subscription's details and turns them into view calls. It also runs the unhold and
 * unlink actions against the CachedDataSource. Every request runs on the IO scheduler and reports
 * on the main thread. Each one first clears the CompositeSubscription, so at most one request is
 * in flight and a new one cancels the old. The unhold and unlink flows show a snackbar from their
 * response and reload the details on completion. changeAccount and changePlan only forward to the
 * view's navigation.
 */
package com.privonor.android.sdk.profile.managesubscriptions.subscriptiondetails;

import android.util.Log;

import com.privonor.android.sdk.api.CachedDataSource;
import com.privonor.android.sdk.data.model.ActionResponse;
import com.privonor.android.sdk.data.model.response.SubscriptionResponse;
import com.privonor.android.sdk.data.localization.Utils;
import com.privonor.android.sdk.data.model.SubscriptionDetails;
import com.privonor.android.sdk.data.model.SubscriptionStatus;

import java.util.Map;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

class SubscriptionDetailsPresenter implements SubscriptionDetailsContract.PresenterContract {

    private static final String TAG = "d";

    private final SubscriptionDetailsContract.ViewContract view;
    private final CachedDataSource subscriptionService;
    /**
     * Holds the current request. It is cleared, never unsubscribed, so it stays usable for later
     * requests.
     */
    private CompositeSubscription subscriptions;

    /**
     * Fixed at construction and used for every request and for changeAccount.
     */
    private long subscriptionId;

    SubscriptionDetailsPresenter(CachedDataSource service,
                                 SubscriptionDetailsContract.ViewContract view,
                                 long subscriptionId) {
        subscriptionService = service;
        this.view = view;
        this.subscriptionId = subscriptionId;

        // Registers itself with the view, so the fragment can reach it before its lifecycle calls
        // subscribe.
        this.view.setPresenter(this);
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void subscribe() {
        loadDetails();
    }

    @Override
    public void unsubscribe() {
        subscriptions.clear();
        // A cancelled request never hides its progress dialog, so it is hidden here; the next
        // subscribe shows a new one.
        view.setLoading(false);
    }

    public void loadDetails() {
        view.setLoading(true);
        subscriptions.clear();
        Subscription subscription = subscriptionService
                .getSubscription(subscriptionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubscriptionResponse>() {
                    @Override
                    public void onNext(SubscriptionResponse response) {
                        handleDetails(response);
                    }

                    @Override
                    public void onCompleted() {
                        // onNext runs before this, so the dialog hides only after the view has
                        // been filled.
                        view.setLoading(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        view.setLoading(false);
                        // Shows the throwable's own message and does not retry.
                        view.showSnackbar(true, e.getMessage());
                    }

                    public void handleDetails(SubscriptionResponse sub) {
                        Log.d(TAG, "loadSubscriptionsDetails " + sub.toString());

                        Map<String, String> translations = Utils.getInstance().getTranslations();
                        SubscriptionDetails details = sub.getDetails();

                        // The detail rows feed the first card's adapter as label and value pairs.
                        view.showSubDetails(translations.get("user_subscription_details_title"), details.getDetailRows());

                        // A frozen subscription changes both the shared button and the hold
                        // options below.
                        boolean isFreezed = (details.getStatus() == SubscriptionStatus.FREEZE);

                        if (details.isRenewPossible())
                            view.showRenewButton(translations.get("user_subscription_renew"));

                        // Runs after the renew check, so a renewable, frozen subscription ends
                        // with the trimmed unhold text and the unhold listener. For example, with
                        // renewal possible and status FREEZE, showRenewButton runs and then
                        // showUnholdButton overrides it.
                        if (isFreezed) {
                            view.showUnholdButton(translations.get("user_subscription_unhold_scheduled").trim());
                        }

                        // The button is hidden only when neither renew nor unhold applies.
                        if (!details.isRenewPossible() && !isFreezed)
                            view.hideRenewButton();

                        boolean isHoldPossible = details.isHoldPossible();
                        // An auto-renewing subscription is the one offered cancel at renewal.
                        boolean isCancelAtRenew = details.isAutoRenewing();
                        boolean isCancelPossible = details.isCancelPossible();

                        // For example, if the subscription is not frozen, hold is impossible and
                        // it is auto-renewing, the option shows with only cancel at renewal
                        // enabled. A frozen subscription never shows it.
                        if (!isFreezed && (isHoldPossible || isCancelAtRenew || isCancelPossible)) {
                            view.showHoldOrCancel(
                                    translations.get("user_subscription_hold"),
                                    isHoldPossible,
                                    isCancelAtRenew,
                                    isCancelPossible,
                                    details.getActiveUntil());
                        } else {
                            view.hideHoldOrCancel();
                        }

                        // Independent of the freeze check, so a scheduled hold shows the unhold
                        // text even when the button also offers unhold.
                        if (details.isScheduledHoldExists()) {
                            view.showUnholdText(translations.get("user_subscription_unhold_scheduled"));
                        } else {
                            view.hideUnhold();
                        }

                        if (details.isChangePlanAllowed()) {
                            view.showChangePlan(details.getId(), details.getIdExternal(), translations.get("user_subscription_change_plan"));
                        } else {
                            view.hideChangePlan();
                        }

                        // The response decides whether the payment card appears at all, while the
                        // details decide linked or not.
                        if (sub.hasPaymentMethod()) {
                            boolean isLinked = details.hasPaymentAccount();
                            String buttonText = isLinked ? translations.get("user_subscription_unlink_payment_account") : translations.get("user_subscription_add");

                            view.showPaymentDetails(
                                    isLinked,
                                    translations.get("user_subscription_payment_title"),
                                    buttonText,
                                    details.getPaymentRows());
                        } else {
                            view.hidePaymentDetails();
                        }

                        String subChargesTitle = translations.get("user_subscription_charges_title");
                        String dateTitle = translations.get("virtualstatus_check_time");
                        String statusTitle = translations.get("user_subscription_payment_header");
                        String priceTitle = translations.get("user_subscription_payment");

                        // The payment history card is shown on every successful load, whatever the
                        // charges list holds.
                        view.showPaymentHistory(subChargesTitle, dateTitle, statusTitle, priceTitle, sub.getCharges());
                    }
                });

        subscriptions.add(subscription);
    }

    @Override
    public void unhold() {
        view.setLoading(true);
        // Cancels any load in progress before the action starts.
        subscriptions.clear();
        Subscription subscription = subscriptionService
                .unholdSubscription(subscriptionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ActionResponse>() {
                    @Override
                    public void onCompleted() {
                        view.setLoading(false);
                        // Reloads only on completion. loadDetails shows the loading dialog again.
                        loadDetails();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        view.setLoading(false);
                        // Errors show a fixed translated message in place of the throwable's text.
                        view.showSnackbar(true, Utils.getInstance().getTranslations().get("user_subscription_message_unhold_no_active"));
                    }

                    @Override
                    public void onNext(ActionResponse response) {
                        handleUnhold(response);
                    }

                    public void handleUnhold(ActionResponse response) {
                        // onCompleted reloads whatever this check decides, so an error response is
                        // still followed by a reload.
                        if (response.getError() != null) {
                            Map<String, String> translations = Utils.getInstance().getTranslations();
                            view.showSnackbar(true, translations.get("user_subscription_message_unhold_no_active"));
                        } else {
                            view.showSnackbar(false, response.getMessage());
                        }
                    }
                });

        subscriptions.add(subscription);
    }

    @Override
    public void unlinkPayment() {
        view.setLoading(true);
        // Follows the same flow as unhold: clear, request, show a snackbar from the response, then
        // reload on completion.
        subscriptions.clear();
        Subscription subscription = subscriptionService
                .unlinkPaymentAccount(subscriptionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ActionResponse>() {
                    @Override
                    public void onCompleted() {
                        view.setLoading(false);
                        loadDetails();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        view.setLoading(false);
                        view.showSnackbar(true, Utils.getInstance().getTranslations().get("user_subscription_message_unlink_payment_account"));
                    }

                    @Override
                    public void onNext(ActionResponse response) {
                        handleUnlink(response);
                    }

                    public void handleUnlink(ActionResponse response) {
                        if (response.getError() != null) {
                            Map<String, String> translations = Utils.getInstance().getTranslations();
                            view.showSnackbar(true, translations.get("user_subscription_message_unlink_payment_account"));
                        } else {
                            view.showSnackbar(false, response.getMessage());
                        }
                    }
                });

        subscriptions.add(subscription);
    }

    @Override
    public void changeAccount(int type) {
        // The account id and type are always empty strings here. The type comes from the fragment
        // (0 for renew, 1 for add).
        view.openChangeAccount(type, subscriptionId, "", "");
    }

    @Override
    public void changePlan(long id, String externalId) {
        // Forwards to navigation without a network call.
        view.openChangePlan(id, externalId);
    }

}
