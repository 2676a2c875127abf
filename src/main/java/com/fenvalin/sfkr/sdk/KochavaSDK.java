/*
 * Configures the Tracker library in the constructor with appKey and sends revenue events in USD.
 */
package com.fenvalin.sfkr.sdk;

import android.app.Activity;

import com.kochava.base.Tracker;

public class KochavaSDK  extends SDKBase {
    private final String appKey = "YOUR_KOCHAVA_APP_GUID";
    public KochavaSDK(Activity activity){
        super(activity);
        Tracker.configure(
                new Tracker.Configuration(_activity)
                        .a(appKey).a(3));
    }

    public void trackRevenue(String revenue){
        // The string must parse as a double, for example "4.99", or Double.valueOf throws
        // NumberFormatException.
        double value = Double.valueOf(revenue);
        Tracker.sendEvent(
                new Tracker.Event(6)
                        .b(value)
                        .a("USD")
        );
    }
}
