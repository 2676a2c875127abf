/*
 * Defines the two sides of the subscription details screen. The presenter side lists the user
 * actions, and the view side lists the show and hide calls that the presenter drives and the
 * fragment implements.
 */
package com.privonor.android.sdk.profile.managesubscriptions.subscriptiondetails;

import com.privonor.android.sdk.BasePresenter;
import com.privonor.android.sdk.BaseView;
import com.privonor.android.sdk.data.model.Charge;

import java.util.List;

interface SubscriptionDetailsContract {

    interface PresenterContract extends BasePresenter {

        void unlinkPayment();

        void unhold();

        /**
         * The fragment passes 0 from the renew button and 1 when adding a payment account. The
         * value reaches openChangeAccount unchanged.
         */
        void changeAccount(int type);

        void changePlan(long id, String externalId);

    }

    interface ViewContract extends BaseView<PresenterContract> {

        void setLoading(boolean isLoading);

        void showSubDetails(String title, List<String[]> items);

        void showRenewButton(String text);

        void hideRenewButton();

        void showUnholdButton(String text);

        /**
         * The three flags tell the dialog which of hold, cancel at renewal and cancel now it
         * should offer. activeUntil goes to the dialog as is.
         */
        void showHoldOrCancel(String text, boolean isHoldPossible, boolean isCancelAtRenew, boolean isCancelPossible, String activeUntil);

        void hideHoldOrCancel();

        void showChangePlan(long id, String externalId, String text);

        void hideChangePlan();

        void showUnholdText(String text);

        void hideUnhold();

        /**
         * isLinked decides whether the action text unlinks the current account or starts adding
         * one.
         */
        void showPaymentDetails(boolean isLinked, String title, String buttonText, List<String[]> items);

        void hidePaymentDetails();

        void showPaymentHistory(String title, String dateTitle, String statusTitle, String priceTitle, List<Charge> items);

        void showSnackbar(boolean isError, String message);

        /**
         * The presenter fills paymentAccountId and paymentAccountType. The view puts all four
         * values into the navigation parameters.
         */
        void openChangeAccount(int type, long id, String paymentAccountId, String paymentAccountType);

        void openChangePlan(long id, String externalId);

    }

}
