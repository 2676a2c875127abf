/*
 * Checks the history tab's paging, both through the real ProfileActivity and through
 * HistoryPresenterImpl with a recording view. The screen test expects a first page of 5 operations
 * and a total of 7 after scrolling to the end. The presenter test walks the page counter through a
 * load, a resume, a failure and a retry. It points Api at an unreachable address to force errors,
 * then back at the configured URL to recover. Page records each callback, and waitFor polls its
 * fields because loads finish asynchronously.
 */
package com.privonor.android.sdk.profile.history;

import static com.privonor.android.sdk.StandIn.row;
import static com.privonor.android.sdk.StandIn.text;
import static com.privonor.android.sdk.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.privonor.android.sdk.R;
import com.privonor.android.sdk.ServiceLocator;
import com.privonor.android.sdk.StandIn;
import com.privonor.android.sdk.data.api.Api;
import com.privonor.android.sdk.data.localization.Utils;
import com.privonor.android.sdk.data.model.Item;
import com.privonor.android.sdk.profile.ProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The history tab pages in more operations when scrolled to its end; the paging rules of its presenter.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @Test
    public void scrollingToTheEndPagesInMoreOperations() throws Exception {
        // Built directly with Robolectric rather than through Navigator, so the intent carries no
        // extras.
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)).setup().get();
        waitFor(() -> StandIn.page(screen, HistoryFragment.class) != null);
        HistoryFragment history = StandIn.page(screen, HistoryFragment.class);
        RecyclerView list = (RecyclerView) history.getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("9012", text(row(list, 0), R.id.tvTransactionId));
        assertEquals("Purchase", text(row(list, 0), R.id.tvDescription));
        assertEquals("70 Gems", text(row(list, 0), R.id.tvBalance));

        // Scrolling far past the end triggers the next page. The count grows from 5 to 7, so the
        // second page holds 2 operations, and its first one sits at position 5.
        list.scrollBy(0, 10000);
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        assertEquals("$0.1", text(row(list, 5), R.id.tvPrice));
    }

    @Test
    public void pagesAdvanceOnlyAfterALoadCompletes() throws Exception {
        Page view = new Page();
        HistoryPresenterImpl presenter = new HistoryPresenterImpl(ServiceLocator.getInstance(), view);
        presenter.start();
        // loadMore is called while the first load from start is still running. Afterwards there
        // are 5 operations, one page's worth, and getPage reports 1, so the early call added
        // nothing.
        presenter.loadMore();
        waitFor(() -> !view.refreshing);
        assertEquals(5, view.operations.size());
        assertEquals(1, presenter.getPage());

        // a resume loads the first page again, in place of the list paged so far
        presenter.loadMore();
        waitFor(() -> view.operations.size() == 7);
        // Stop then start reloads from the first page: setOperations replaces the 7 rows with 5.
        presenter.stop();
        presenter.start();
        waitFor(() -> !view.refreshing);
        assertEquals(5, view.operations.size());

        // Port 1 on localhost is expected to refuse connections. The failed loadMore must then
        // report exactly one error, keep the page at 1 and turn refreshing off.
        Api.setBaseUrl("http://127.0.0.1:1/");
        presenter.loadMore();
        waitFor(() -> view.errors == 1);
        assertEquals(1, presenter.getPage());
        assertFalse(view.refreshing);

        // a failed first load stops the spinner too, and pulling to refresh loads the first page again
        Page first = new Page();
        HistoryPresenterImpl retried = new HistoryPresenterImpl(ServiceLocator.getInstance(), first);
        retried.start();
        waitFor(() -> first.errors == 1);
        assertFalse(first.refreshing);
        // The base URL is restored from the app's string resource before the retry; otherwise
        // loadMore would still hit the refused address.
        Api.setBaseUrl(RuntimeEnvironment.getApplication().getString(R.string.privonor_api_url));
        retried.loadMore();
        waitFor(() -> first.operations.size() == 5);
    }

    /**
     * Recording view. setOperations copies the list, so later addOperations calls do not touch the
     * presenter's own list. showSummary asserts on every call that the purchase translation key is
     * present.
     */
    static class Page implements HistoryContract.HistoryView {
        List<Item> operations = new ArrayList<>();
        boolean refreshing;
        int errors;

        public void showError() {
            errors++;
        }

        public void showSummary(Utils summary) {
            assertTrue(summary.getTranslations().containsKey("balance_history_purchase"));
        }

        public void setOperations(List<Item> list) {
            operations = new ArrayList<>(list);
        }

        public void addOperations(List<Item> list) {
            operations.addAll(list);
        }

        public void setRefreshing(boolean refreshing) {
            this.refreshing = refreshing;
        }

        public void setPresenter(HistoryContract.HistoryPresenter presenter) {
        }
    }
}
