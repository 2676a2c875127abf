/* Stand-in for the Facebook SDK's set-up (com.facebook.FacebookSdk): sign-in and sharing services are not rebuilt. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }
}
