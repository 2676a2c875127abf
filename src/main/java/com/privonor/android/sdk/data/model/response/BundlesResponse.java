package com.privonor.android.sdk.data.model.response;

import com.privonor.android.sdk.data.model.bundle.Subscription2;

import java.util.List;

public class BundlesResponse {

    private List<Subscription2> items;

    public List<Subscription2> getItems() {
        return items;
    }
}
