/*
 * Drives the saved payment accounts page. On each resume it loads the user data to show the add
 * texts and a one-time message chosen by mode, and it loads the saved methods into the list.
 * Deletes go to the API and, on success, show a message and reload the list. Network work runs on
 * the IO scheduler and results arrive on the main thread. List loads and deletes share one
 * CompositeSubscription, which is cleared before each such request and on pause; the user-data
 * load is not tracked there.
 */
package com.privonor.android.sdk.profile.accounts;

import okhttp3.ResponseBody;

import com.privonor.android.sdk.api.CachedDataSource;
import com.privonor.android.sdk.data.model.payment.AccountResult;
import com.privonor.android.sdk.data.model.payment.PrePaymentItem;
import com.privonor.android.sdk.data.localization.Utils;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AccountsPresenterImpl implements AccountsContract.AccountsPresenter {

    private final CachedDataSource api;
    private final AccountsContract.AccountsView view;
    private CompositeSubscription subscriptions;

    /**
     * Comes from the start tab that the pager passes in; the switch in showResult maps it to a
     * message.
     */
    private int mode = 0;

    public AccountsPresenterImpl(CachedDataSource api, AccountsContract.AccountsView view, int mode) {
        this.api = api;
        this.view = view;
        this.view.setPresenter(this);

        subscriptions = new CompositeSubscription();
        this.mode = mode;
    }

    public void loadProfile() {
        // Not added to subscriptions, so neither pause nor later requests cancel it.
        api
                .getUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Utils>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Utils utils) {
                        handleUtils(utils);
                    }

                    public void handleUtils(Utils result) {
                        // Mode 3 reads isReplace from this new AccountResult to choose between the
                        // replace text and the plain success text.
                        showResult(result, new AccountResult());
                    }
                });
    }

    private void showResult(Utils utils, AccountResult result) {
        view.showAddTexts(utils.getTranslations());

        String message = null;

        // mode: 1 and 2 report a cancelled attempt, 3 a successfully added account
        switch (mode) {
            // Example: with mode 2, the payment_account_message_cancel text shows as an error
            // snackbar, then mode becomes 0, so the next resume shows nothing.
            case 1: {
                message = utils.getTranslations().get("payment_account_message_canceluser");
                view.showError(message);
                break;
            }
            case 2: {
                message = utils.getTranslations().get("payment_account_message_cancel");
                view.showError(message);
                break;
            }
            case 3: {
                if (result.isReplace()) {
                    message = utils.getTranslations().get("payment_account_message_success_replace");
                } else {
                    message = utils.getTranslations().get("payment_account_message_success");
                }
                view.showSuccess(message);
                break;
            }
        }
        // The message is shown once; later resumes show none.
        mode = 0;
    }

    @Override
    public void loadAccounts() {
        // The spinner goes on before the request, and onCompleted or onError turns it off.
        view.setRefreshing(true);

        // Clearing cancels any list load or delete still running, so its answer can no longer
        // reach the view.
        subscriptions.clear();
        Subscription subscription = api
                .getSavedMethods()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<PrePaymentItem>>() {
                    @Override
                    public void onCompleted() {
                        view.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        view.setRefreshing(false);
                        // A failed load shows the empty panel, not an error message.
                        view.showEmptyState();
                    }

                    @Override
                    public void onNext(List<PrePaymentItem> accounts) {
                        handleAccounts(accounts);
                    }

                    public void handleAccounts(List<PrePaymentItem> result) {
                        // An empty list gets the empty panel, so the add texts show instead of a
                        // blank list.
                        if (result.size() > 0) {
                            view.showAccounts(result);
                        } else {
                            view.showEmptyState();
                        }
                    }
                });

        subscriptions.add(subscription);
    }

    @Override
    public void deleteAccount(int id, String txnID) {
        view.setRefreshing(true);

        // Also cancels a pending list load; a delete started while another runs drops the earlier
        // one's answer.
        subscriptions.clear();
        Subscription subscription = api
                .deleteSavedMethod(id, txnID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // On failure only the spinner stops; no message is shown and the list
                        // stays as it was.
                        view.setRefreshing(false);
                    }

                    @Override
                    public void onNext(ResponseBody response) {
                        handleDelete(response);
                    }

                    public void handleDelete(ResponseBody response) {
                        // The text comes from the shared Utils instance rather than from a fresh
                        // load.
                        String message = Utils.getInstance().getTranslations().get("payment_account_message_delete_account_successfully");
                        view.showSuccess(message);
                        // The reload keeps the spinner on and clears the subscriptions, this
                        // delete's included, since its answer is already handled.
                        loadAccounts();
                    }
                });

        subscriptions.add(subscription);
    }

    @Override
    public void addAccount() {
        // Only opens the payment page; an added account shows when the next resume reloads the
        // list.
        view.openPaymentPage();
    }

    @Override
    public void onResume() {
        // Each resume loads again; a non-zero mode shows its message only on the first load.
        loadProfile();
        loadAccounts();
    }

    @Override
    public void onPause() {
        // Stops a list or delete answer from reaching a page that is not in front; resume loads again.
        subscriptions.clear();
    }
}
