/*
 * Stand-in for Google Play services' client (com.google.android.gms.common.api.GoogleApiClient): it keeps the
 * context and the options of each API added; it never connects, as the plug-in never asks it to.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
    public final Context context;
    private final Map<String, Object> options;

    private GoogleApiClient(Context context, Map<String, Object> options) {
        this.context = context;
        this.options = options;
    }

    public <O> O getOptions(Api<O> api) {
        return (O) options.get(api.name);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final Map<String, Object> options = new HashMap<String, Object>();

        public Builder(Context context) {
            this.context = context;
        }

        public <O> Builder addApi(Api<O> api, O apiOptions) {
            options.put(api.name, apiOptions);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, options);
        }
    }
}
