/*
 * Receives Firebase Cloud Messaging messages and logs each under the "Unity" tag. A non-empty data
 * payload schedules a MyJobService job and may set the AI Help flag. The notification payload is
 * checked next, and SDKManager.OnAiHelpDidReceiveNotification runs only when both the flag is set
 * and a notification is present.
 */
package com.fenvalin.sfkr.sdk.Firebase;

import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenvalin.sfkr.sdk.SDKManager;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("Unity", "From: " + remoteMessage.getFrom());
        boolean elvaApPush = false;


        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("Unity", "Message data payload: " + remoteMessage.getData());

            // A plain substring test on the map's printed form: a payload {elva=yes, id=7} prints
            // with "elva=yes" in it and sets the flag.
            elvaApPush = remoteMessage.getData().toString().contains("elva=yes");
            scheduleJob();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null)  {
            Log.d("Unity", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            
            if (elvaApPush)
            {
                // notify ai help to get new message
                Log.d("Unity", "Message Notification OnAiHelpDidReceiveNotification");
                SDKManager.getInstance().OnAiHelpDidReceiveNotification();
            }
        }
    }
    private void scheduleJob() {
        // Builds a job for MyJobService tagged "my-job-tag" and hands it to a dispatcher backed by
        // the Google Play driver.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        dispatcher.a(dispatcher.a()
                .a(MyJobService.class)
                .a("my-job-tag")
                .j());
    }
}
