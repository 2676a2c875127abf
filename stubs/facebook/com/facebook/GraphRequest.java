/*
 * Stand-in for a Graph API request (com.facebook.GraphRequest): /me answers with the id and name of the user the
 * stand-in server issued the token to. executeAsync: the answer comes on the main thread. A failed request
 * (no network, or a token the server doesn't know) hands null, as the Graph API does.
 */
package com.facebook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                // A null token throws here; the SDK would answer the callback with a null object
                // and an error.
                String[] user = FacebookActivity.USERS.get(accessToken.getToken());
                NetworkInfo network = ((ConnectivityManager) FacebookSdk.applicationContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                try {
                    if (user != null && network != null && network.isConnected()) {
                        me = new JSONObject().put("id", user[0]).put("name", user[1]);
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
