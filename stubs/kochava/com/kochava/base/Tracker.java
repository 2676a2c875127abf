/*
 * Stand-in for Kochava's attribution tracker (com.kochava.base.Tracker): analytics services are not rebuilt; events
 * go to the log. Names as the plug-in calls them: Configuration.a(String) = setAppGuid, a(int) = setLogLevel;
 * Event.b(double) = setPrice, a(String) = setCurrency.
 */
package com.kochava.base;

import android.content.Context;
import android.util.Log;

/**
 * Nothing is queued or sent: configure and sendEvent each only write one info log line, so no
 * configuration is kept between calls.
 */
public final class Tracker {
    private static final String TAG = "KochavaTracker";

    private Tracker() {
    }

    public static void configure(Configuration configuration) {
        Log.i(TAG, "configured " + configuration.appGuid + " for " + configuration.context.getPackageName() + ", log level " + configuration.logLevel);
    }

    public static void sendEvent(Event event) {
        Log.i(TAG, "event " + event.type + " price " + event.price + " " + event.currency);
    }

    public static final class Configuration {
        private final Context context;
        private String appGuid;
        private int logLevel;

        public Configuration(Context context) {
            this.context = context.getApplicationContext();
        }

        public Configuration a(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration a(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }

    public static final class Event {
        private final int type;
        private double price;
        private String currency;

        public Event(int type) {
            this.type = type;
        }

        public Event b(double price) {
            this.price = price;
            return this;
        }

        public Event a(String currency) {
            this.currency = currency;
            return this;
        }
    }
}
