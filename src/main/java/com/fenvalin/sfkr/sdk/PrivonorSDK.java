/*
 * Logs when created and opens Shop for the current activity with the given user token.
 */
package com.fenvalin.sfkr.sdk;

import android.app.Activity;
import android.util.Log;

public class PrivonorSDK extends SDKBase {
    public PrivonorSDK(Activity activity) {
        super(activity);
        Log.d("Unity", "PrivonorSDK Init");
    }

    public void openShop(String userToken) {
        Log.d("Unity", "PrivonorSDK openShop");
        com.privonor.android.sdk.Shop.open(_activity, userToken,false);
    }
}
