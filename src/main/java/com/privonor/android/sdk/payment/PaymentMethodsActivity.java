/*
 * Hosts the payment method list. It reads two intent extras, builds the fragment and its
 * presenter, then shows the fragment in the container.
 */
package com.privonor.android.sdk.payment;

import android.os.Bundle;

import com.privonor.android.sdk.BaseActivity;
import com.privonor.android.sdk.R;
import com.privonor.android.sdk.ServiceLocator;
import com.privonor.android.sdk.data.localization.Utils;

import java.util.HashMap;

public class PaymentMethodsActivity extends BaseActivity {

    @Override
    public void setupTitle() {
        setTitle(Utils.getInstance().translate("payment_methods_page_title"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privonor_activity_container);
        // Without extras, saved methods are tried first and params is an empty map; with extras
        // but no "arg_params" entry, getSerializableExtra gives null for params.
        boolean savedEnabled = true;
        HashMap<String, Object> params = new HashMap<>();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            savedEnabled = getIntent().getBooleanExtra("arg_is_saved_required", true);
            params = (HashMap<String, Object>) getIntent().getSerializableExtra("arg_params");
        }

        PaymentMethodsFragment fragment = PaymentMethodsFragment.newInstance();
        // the presenter registers itself with the fragment
        new PaymentMethodsPresenter(ServiceLocator.getDataSource(), fragment, savedEnabled, params);
        // The presenter is wired before the fragment is shown, since the fragment's onResume calls
        // presenter.start().
        showFragment(R.id.container, fragment);
    }
}
