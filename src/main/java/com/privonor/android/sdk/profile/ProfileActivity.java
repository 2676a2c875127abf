/*
 * Hosts the profile screen. It creates the ProfileFragment or recovers it from the container,
 * builds a ProfilePresenterImpl that registers itself with that fragment, and passes the intent's
 * "add_account_state" extra to the presenter as the start tab.
 */
package com.privonor.android.sdk.profile;

import android.os.Bundle;

import com.privonor.android.sdk.BaseActivity;
import com.privonor.android.sdk.R;
import com.privonor.android.sdk.ServiceLocator;

public class ProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privonor_activity_container);

        // A recreated activity gets its fragment back from the fragment manager, without a presenter.
        ProfileFragment fragment = savedInstanceState == null ? ProfileFragment.newInstance()
                : (ProfileFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // A presenter is built on every onCreate, recreated or not, so a restored fragment also
        // gets one before it resumes.
        ProfilePresenterImpl presenter = new ProfilePresenterImpl(ServiceLocator.getInstance(), fragment);
        if (getIntent().getExtras() != null) {
            // getIntExtra gives 0 when the key is absent. The value reaches the pages only once
            // the profile loads and the fragment rebuilds its tabs.
            presenter.setStartTab(getIntent().getIntExtra("add_account_state", 0));
        }

        if (savedInstanceState == null) addFragment(R.id.container, fragment);
    }

    @Override
    public void hideTitle() {
        setTitle("");
    }

}
