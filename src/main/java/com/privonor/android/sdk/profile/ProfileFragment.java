/*
 * Shows the profile sections as tabs in a ViewPager. onCreate builds an empty pager adapter, and
 * onCreateView binds it to the pager and the TabLayout. Resume and pause are forwarded to the
 * presenter given through setPresenter. The presenter's load then calls onProfileLoaded, which
 * fills the adapter with the section items and, for a non-zero start tab, moves to the accounts
 * tab. Pages restored by the child fragment manager get their presenters through onAttachFragment.
 */
package com.privonor.android.sdk.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privonor.android.sdk.R;
import com.privonor.android.sdk.data.localization.NavItem;
import com.privonor.android.sdk.data.localization.UserSection;
import com.privonor.android.sdk.data.localization.Utils;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends Fragment implements ProfileContract.ProfileView {

    ProfilePagerAdapter pagerAdapter;
    ProfileContract.ProfilePresenter presenter;
    ViewPager viewPager;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created before onCreateView so the pager gets an adapter at once. It has
        // no tabs until onProfileLoaded supplies them.
        pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager(), new ArrayList<NavItem<UserSection>>());
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // Pages restored after a recreate are attached inside super.onCreate, before the adapter
        // exists, and get no presenter from getItem; later pages have theirs from getItem.
        if (pagerAdapter != null) return;
        // Mode 0: the start tab's message was shown before the recreate.
        ProfilePagerAdapter.setUpPresenter(childFragment, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter must already be set here, or this call fails; the activity builds it in
        // its own onCreate.
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.privonor_fragment_profile, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        // Give the TabLayout the ViewPager
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        return rootView;
    }

    @Override
    public void setPresenter(ProfileContract.ProfilePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onProfileLoaded(Utils utils, int startTab) {
        // The start tab is set before setTabs because setTabs refreshes the pager, and pages built
        // afterwards read the start tab in getItem.
        pagerAdapter.setStartTab(startTab);
        pagerAdapter.setTabs(utils.getSectionItems());

        if (startTab > 0) {
            // If no item holds ACCOUNTS, the index stays -1 and the pager stays where it is.
            List<NavItem<UserSection>> items = utils.getSectionItems();
            int accountsTabIndex = -1;
            // The loop does not stop at a match, so if several items hold ACCOUNTS, the last one's
            // index is kept.
            for (int i = 0; i < items.size(); i++) if (items.get(i).getValue() == UserSection.ACCOUNTS) accountsTabIndex = i;
            viewPager.setCurrentItem(accountsTabIndex);
        }
    }
}
