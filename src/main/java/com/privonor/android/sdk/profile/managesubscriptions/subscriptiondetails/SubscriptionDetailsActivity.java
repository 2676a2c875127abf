/*
 * Shows the details of one subscription. It reads the id from the launching intent, builds the
 * details fragment with a presenter bound to the data source and that id, and places the fragment
 * in the container.
 */
package com.privonor.android.sdk.profile.managesubscriptions.subscriptiondetails;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.privonor.android.sdk.BaseActivity;
import com.privonor.android.sdk.R;
import com.privonor.android.sdk.ServiceLocator;
import com.privonor.android.sdk.data.localization.Utils;

public class SubscriptionDetailsActivity extends BaseActivity {

    @Override
    public void updateTitle() {
        setTitle(Utils.getInstance().translate("user_subscription_info_page_title"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privonor_activity_container);

        // Falls back to 0 when the intent has no such extra.
        long subscriptionId = getIntent().getLongExtra("arg_subscription_id", 0);

        SubscriptionDetailsFragment fragment = SubscriptionDetailsFragment.newInstance();
        new SubscriptionDetailsPresenter(ServiceLocator.getDataSource(), fragment, subscriptionId);
        replaceFragment(R.id.container, fragment);
    }

    @Override
    protected void replaceFragment(int containerId, Fragment fragment) {
        // commitAllowingStateLoss still commits after the state has been saved, at the cost that
        // the change may not be restored.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(containerId, fragment)
                .commitAllowingStateLoss();
    }
}
