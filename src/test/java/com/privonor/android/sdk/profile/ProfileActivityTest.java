/*
 * Builds ProfileActivity either through Navigator and StandIn.next or straight through
 * Robolectric, then waits for its tabs and pages to fill. It checks the three tab titles and the
 * starting page, that a recreated activity keeps a single fragment and still lists two accounts,
 * and that tapping a row on the subscriptions page starts SubscriptionDetailsActivity with that
 * subscription's id.
 */
package com.privonor.android.sdk.profile;

import static com.privonor.android.sdk.StandIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.privonor.android.sdk.R;
import com.privonor.android.sdk.StandIn;
import com.privonor.android.sdk.profile.accounts.AccountsFragment;
import com.privonor.android.sdk.profile.managesubscriptions.subscriptiondetails.SubscriptionDetailsActivity;
import com.privonor.android.sdk.ui.Navigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The profile, one tab per section of the user; the subscriptions tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @Test
    public void opensOnTheAccountsTabOfTheUsersSections() throws Exception {
        // This entry point opens on page 1, the accounts tab, rather than on the first tab.
        Navigator.openProfileAddAccountSucceeded(StandIn.host());
        ProfileActivity screen = StandIn.next(ProfileActivity.class).get();

        TabLayout tabs = (TabLayout) screen.findViewById(R.id.tabs);
        // The tabs are added after the screen starts, so the test waits until there are three.
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("History", tabs.getTabAt(0).getText());
        assertEquals("Payment accounts", tabs.getTabAt(1).getText());
        assertEquals("Subscriptions", tabs.getTabAt(2).getText());
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void aRecreatedScreenKeepsOneProfileWithItsPages() throws Exception {
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)).setup();
        waitFor(() -> accountRows(controller.get()) == 2);

        // recreate destroys the activity and builds it again from its saved state, as a
        // configuration change would.
        controller.recreate();
        ProfileActivity screen = controller.get();
        waitFor(() -> ((ViewPager) screen.findViewById(R.id.pager)).getAdapter().getCount() == 3 && accountRows(screen) == 2);
        // There is exactly one fragment in the activity's manager, so recreation did not add a
        // second profile beside the restored one.
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
    }

    private static int accountRows(ProfileActivity screen) {
        AccountsFragment accounts = StandIn.page(screen, AccountsFragment.class);
        // Returns 0 while the accounts page or its view does not exist yet, so waitFor can poll
        // before the pager has built it.
        return accounts == null || accounts.getView() == null ? 0
                : ((RecyclerView) accounts.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void subscriptionsTabListsThemAndATapOpensTheDetails() throws Exception {
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter().getCount() == 3);
        // The subscriptions list is looked up only after moving to page 2, and it may be missing
        // or without an adapter at first, hence the null checks.
        pager.setCurrentItem(2);
        waitFor(() -> screen.findViewById(R.id.listView) != null
                && ((ListView) screen.findViewById(R.id.listView)).getAdapter() != null);

        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // The second row's text1 holds that subscription's plan name.
        TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(android.R.id.text1);
        assertEquals("VIP year", row.getText().toString());
        // performItemClick with position 1 and id 1 acts as a tap on the second row; 0 is the
        // value read if the id extra is absent.
        list.performItemClick(row, 1, 1);
        assertEquals(72, StandIn.nextIntent(SubscriptionDetailsActivity.class).getLongExtra("arg_subscription_id", 0));
    }
}
