/*
 * Shows the user's subscriptions as a two-line list: the presenter loads them on resume and passes
 * them to showSubscriptions, and a tap opens the details of the tapped subscription by its id. The
 * presenter is attached from outside through setPresenter and must be set before onResume, because
 * onResume and onPause call it without a null check.
 */
package com.privonor.android.sdk.profile.managesubscriptions.subscriptionslist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privonor.android.sdk.BaseView;
import com.privonor.android.sdk.R;
import com.privonor.android.sdk.data.model.UserSubscription;
import com.privonor.android.sdk.ui.Navigator;

import java.util.List;

/**
 * Page of the user's subscriptions; a tap opens the subscription's details.
 */
public class UserSubscriptionsFragment extends Fragment implements BaseView<UserSubscriptionsPresenterImpl> {

    /**
     * Set by the presenter's constructor; null until that constructor has run.
     */
    private UserSubscriptionsPresenterImpl presenter;
    private ListView listView;

    public static UserSubscriptionsFragment newInstance() {
        return new UserSubscriptionsFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a ListView, since it is cast and returned as the whole page.
        listView = (ListView) inflater.inflate(R.layout.privonor_list, container, false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's item is the UserSubscription from the adapter that showSubscriptions
                // set.
                UserSubscription subscription = (UserSubscription) parent.getItemAtPosition(position);
                Navigator.openSubscriptionDetails(getActivity(), subscription.getId());
            }
        });
        return listView;
    }

    /**
     * Each call replaces the whole adapter; it must run after onCreateView, which creates
     * listView.
     */
    void showSubscriptions(List<UserSubscription> subscriptions) {
        listView.setAdapter(new ArrayAdapter<UserSubscription>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, subscriptions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter fills text1 from toString; both lines are then set by hand,
                // e.g. the name on the first and the status name and next charge date, joined by a
                // space, on the second.
                View row = super.getView(position, convertView, parent);
                UserSubscription subscription = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(subscription.getName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(String.format("%s %s", subscription.getStatusName(), subscription.getNextChargeDate()));
                return row;
            }
        });
    }

    @Override
    public void setPresenter(UserSubscriptionsPresenterImpl presenter) {
        this.presenter = presenter;
    }
}
