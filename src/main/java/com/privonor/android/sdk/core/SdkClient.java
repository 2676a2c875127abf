package com.privonor.android.sdk.core;

import com.privonor.android.sdk.callback.Callbacks;

/**
 * The shop session of one user: the request params built step by step, and the listener that
 * receives the results.
 */
public class SdkClient extends RequestParams {

    /**
     * The listener is transient, so it is not serialized with the params and is null after
     * deserialization.
     */
    private transient Callbacks.ResultListener resultListener;

    public SdkClient(String accessToken) {
        // The token is set as a single value, so no rollback removes it.
        put(Section.TOKEN, "access_token", accessToken);
    }

    public Callbacks.ResultListener getResultListener() {
        return resultListener;
    }

    public void setResultListener(Callbacks.ResultListener resultListener) {
        this.resultListener = resultListener;
    }
}
