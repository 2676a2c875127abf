/*
 * Stand-in for Google Play's licence check (com.google.android.vending.licensing.LicenseChecker): the licence server
 * can't be had, and this stand-in for it ALWAYS refuses, whatever the app, key or device.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LicenseChecker {
    public static final int NOT_LICENSED = 0x0231;

    private final Context context;

    /** The key would check the server's signed answer; a refusal needs no check. */
    public LicenseChecker(Context context, String publicKey) {
        this.context = context;
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        Log.i("LicenseChecker", "licence check for " + context.getPackageName() + ": not licensed");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(NOT_LICENSED);
            }
        });
    }
}
