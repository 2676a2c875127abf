/*
 * Pairs the transaction-history screen with its presenter. The view only draws what the presenter
 * hands it, and it asks for the next page through loadMore.
 */
package com.privonor.android.sdk.profile.history;

import com.privonor.android.sdk.BasePresenter;
import com.privonor.android.sdk.BaseView;
import com.privonor.android.sdk.data.localization.Utils;
import com.privonor.android.sdk.data.model.Item;

import java.util.List;

public interface HistoryContract {

    interface HistoryPresenter extends BasePresenter {
        void loadMore();
    }

    interface HistoryView extends BaseView<HistoryContract.HistoryPresenter> {
        void showError();
        void showSummary(Utils summary);
        void setOperations(List<Item> operations);
        /**
         * Appends to the rows already shown, while setOperations replaces them.
         */
        void addOperations(List<Item> operations);
        void setRefreshing(boolean refreshing);
    }
}
