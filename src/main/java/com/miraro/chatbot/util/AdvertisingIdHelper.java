package com.miraro.chatbot.util;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the device's advertising id and its limit-ad-tracking flag from Play services.
 * Must run off the main thread.
 */
public class AdvertisingIdHelper {

    public static AdvertisingIdResult fetch(Activity activity) {
        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
        return new AdvertisingIdResult(info.getId(), info.isLimitAdTrackingEnabled());
    }

    public static class AdvertisingIdResult {
        private final String id;
        private final boolean limitAdTracking;

        AdvertisingIdResult(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
