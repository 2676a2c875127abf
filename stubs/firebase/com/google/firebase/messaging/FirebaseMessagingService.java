/*
 * Stand-in for Firebase's messaging service (com.google.firebase.messaging.FirebaseMessagingService): started with
 * MESSAGING_EVENT and the message in the extras, it calls onMessageReceived(message).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public static final String ACTION = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread, unlike Firebase, which calls onMessageReceived on a worker
        // thread.
        if (intent != null && ACTION.equals(intent.getAction())) onMessageReceived(new RemoteMessage(intent.getExtras()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
