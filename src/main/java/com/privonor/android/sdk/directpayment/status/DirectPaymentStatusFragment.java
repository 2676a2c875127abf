/*
 * Shows a fixed status screen: the fragment inflates its layout into the container and holds no
 * state or logic of its own.
 */
package com.privonor.android.sdk.directpayment.status;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privonor.android.sdk.R;

public class DirectPaymentStatusFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.privonor_fragment_direct_payment_status, container, false);
    }

}
