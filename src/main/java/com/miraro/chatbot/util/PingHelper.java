package com.miraro.chatbot.util;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the device's advertising id and its limit-ad-tracking flag from Play services.
 * Must run off the main thread.
 */
public class PingHelper {

    public static PingHelperResult fetch(Activity activity) {
        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
        return new PingHelperResult(info.getId(), info.isLimitAdTrackingEnabled());
    }

    public static class PingHelperResult {
        private final String first;
        private final boolean second;

        PingHelperResult(String first, boolean second) {
            this.first = first;
            this.second = second;
        }

        public String getFirst() {
            return first;
        }

        public boolean getSecond() {
            return second;
        }
    }
}
