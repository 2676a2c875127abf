/*
 * Supplies one page fragment per profile section tab, each wired to a presenter. getItem picks the
 * page type from the tab's UserSection value and hands the page to setUpPresenter, which builds
 * the matching presenter without keeping it. The start tab set by ProfileFragment is passed to
 * accounts pages as their mode. setTabs swaps the tab list and tells the pager to refresh.
 */
package com.privonor.android.sdk.profile;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.privonor.android.sdk.ServiceLocator;
import com.privonor.android.sdk.data.localization.NavItem;
import com.privonor.android.sdk.data.localization.UserSection;
import com.privonor.android.sdk.profile.accounts.AccountsFragment;
import com.privonor.android.sdk.profile.accounts.AccountsPresenterImpl;
import com.privonor.android.sdk.profile.history.HistoryFragment;
import com.privonor.android.sdk.profile.history.HistoryPresenterImpl;
import com.privonor.android.sdk.profile.managesubscriptions.subscriptionslist.UserSubscriptionsFragment;
import com.privonor.android.sdk.profile.managesubscriptions.subscriptionslist.UserSubscriptionsPresenterImpl;

import java.util.List;

class ProfilePagerAdapter extends FragmentStatePagerAdapter {

    private List<NavItem<UserSection>> tabs;
    /**
     * Passed to each accounts page built after it is set; it stays 0 until ProfileFragment calls
     * setStartTab.
     */
    private int startTab = 0;

    private ProfilePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    ProfilePagerAdapter(FragmentManager fm, List<NavItem<UserSection>> tabs) {
        this(fm);

        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // position must be below getCount, which is the size of the current tab list.
        NavItem<UserSection> sectionNavItem = tabs.get(position);
        switch (sectionNavItem.getValue()) {
            case HISTORY:
                HistoryFragment historyFragment = HistoryFragment.newInstance();
                setUpPresenter(historyFragment, startTab);
                return historyFragment;
            case SUBSCRIPTIONS:
                UserSubscriptionsFragment subscriptionsFragment = UserSubscriptionsFragment.newInstance();
                setUpPresenter(subscriptionsFragment, startTab);
                return subscriptionsFragment;
            case ACCOUNTS:
                AccountsFragment accountsFragment = AccountsFragment.newInstance();
                setUpPresenter(accountsFragment, startTab);
                return accountsFragment;
            // A section value with no case here yields a null page.
            default:
                return null;
        }
    }

    /**
     * Gives a page the presenter of its section; an accounts page takes accountsMode as its mode.
     */
    static void setUpPresenter(Fragment page, int accountsMode) {
        // A page of any other type gets no presenter.
        if (page instanceof HistoryFragment) {
            new HistoryPresenterImpl(ServiceLocator.getInstance(), (HistoryFragment) page);
        } else if (page instanceof AccountsFragment) {
            new AccountsPresenterImpl(ServiceLocator.getInstance(), (AccountsFragment) page, accountsMode);
        } else if (page instanceof UserSubscriptionsFragment) {
            new UserSubscriptionsPresenterImpl(ServiceLocator.getInstance(), (UserSubscriptionsFragment) page);
        }
    }

    void setTabs(List<NavItem<UserSection>> tabs) {
        this.tabs = tabs;
        // notifyDataSetChanged makes the pager read getCount and the page titles again, so the new
        // list shows.
        notifyDataSetChanged();
    }

    public void setStartTab(int tab) {
        this.startTab = tab;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }
}
