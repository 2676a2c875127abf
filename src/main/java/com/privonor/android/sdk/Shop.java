/*
 * Opens the shop in three steps: it stores the user token, points both HTTP clients at the API URL
 * taken from resources, then launches the checkout screen.
 */
package com.privonor.android.sdk;

import android.app.Activity;

import com.privonor.android.sdk.core.PaymentApi;
import com.privonor.android.sdk.core.SdkClient;
import com.privonor.android.sdk.data.api.Api;
import com.privonor.android.sdk.repository.store.RemoteDataSource;
import com.privonor.android.sdk.view.CheckoutActivity;

/**
 * Entry point of the shop: PrivonorSDK.openShop calls open(activity, token, false).
 */
public class Shop {
    public static void open(Activity activity, String userToken, boolean enabled) {
        RemoteDataSource.setAccessToken(userToken);
        String url = activity.getString(R.string.privonor_api_url);
        Api.setBaseUrl(url);
        // Both clients must be configured before the checkout screen starts, since PaymentApi
        // calls fail while its service is unset.
        PaymentApi.setBaseUrl(url);
        CheckoutActivity.open(activity, new SdkClient(userToken), enabled);
    }
}
