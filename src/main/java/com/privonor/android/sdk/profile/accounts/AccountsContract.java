/*
 * Defines the accounts screen's presenter and view. The presenter loads, deletes and adds saved
 * payment accounts. The view shows the list or an empty state, the refresh spinner, the add texts
 * from a translation map, the payment page, and success or error messages.
 */
package com.privonor.android.sdk.profile.accounts;

import com.privonor.android.sdk.BasePresenter;
import com.privonor.android.sdk.BaseView;
import com.privonor.android.sdk.data.model.payment.PrePaymentItem;

import java.util.List;
import java.util.Map;

public interface AccountsContract {

    interface AccountsPresenter extends BasePresenter {
        void loadAccounts();

        void deleteAccount(int id, String txnID);

        void addAccount();
    }

    interface AccountsView extends BaseView<AccountsPresenter> {
        void showAccounts(List<PrePaymentItem> accounts);

        void showEmptyState();

        void setRefreshing(boolean refreshing);

        void showAddTexts(Map<String, String> translations);

        void openPaymentPage();

        void showSuccess(String message);

        void showError(String message);
    }

}
