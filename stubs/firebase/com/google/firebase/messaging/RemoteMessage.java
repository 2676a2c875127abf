/*
 * Stand-in for a push message (com.google.firebase.messaging.RemoteMessage) read from the delivering intent's
 * extras: "from" is the sender, "gcm.notification.body" the notification's body, every other extra a data entry.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_NOTIFICATION_BODY = "gcm.notification.body";

    private final String from;
    private final Map<String, String> data = new HashMap<String, String>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        Bundle bundle = extras == null ? new Bundle() : extras;
        from = bundle.getString(EXTRA_FROM);
        for (String key : bundle.keySet()) {
            // Every other extra, including other gcm. keys, becomes data here; Firebase leaves
            // keys with the google. and gcm. prefixes out of the data map.
            if (!key.equals(EXTRA_FROM) && !key.equals(EXTRA_NOTIFICATION_BODY)) data.put(key, String.valueOf(bundle.get(key)));
        }
        notification = bundle.containsKey(EXTRA_NOTIFICATION_BODY) ? new Notification(bundle.getString(EXTRA_NOTIFICATION_BODY)) : null;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static final class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
