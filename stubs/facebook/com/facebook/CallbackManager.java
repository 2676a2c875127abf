/*
 * Stand-in for the Facebook SDK's callback manager (com.facebook.CallbackManager): it hands the stand-in Facebook
 * screen's activity results to the login or share callback registered for them.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    interface ResultCallback {
        void onActivityResult(int resultCode, Intent data);
    }

    /** Results are told apart by the action of the request, which FacebookActivity returns. */
    final class Impl implements CallbackManager {
        private final Map<String, ResultCallback> callbacks = new HashMap<String, ResultCallback>();

        public void registerCallback(String action, ResultCallback callback) {
            callbacks.put(action, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // A result with null data is dropped, while the SDK's login callback hears it as a
            // cancel.
            ResultCallback callback = requestCode == FacebookActivity.REQUEST_CODE && data != null
                    ? callbacks.get(data.getAction()) : null;
            if (callback == null) return false;
            callback.onActivityResult(resultCode, data);
            return true;
        }
    }
}
