/*
 * When a() is called, fetches the current Firebase instance id token, logs it under the "Unity"
 * tag, passes it to sendTokenToServer and then stores it through SDKManager.SetFirebaseToken.
 */
package com.fenvalin.sfkr.sdk.Firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.fenvalin.sfkr.sdk.SDKManager;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void a() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("Unity", "Refreshed token: " + refreshedToken);

        sendTokenToServer(refreshedToken);

        SDKManager.getInstance().SetFirebaseToken(refreshedToken);
    }
    private void sendTokenToServer(String token) {
    }
}
