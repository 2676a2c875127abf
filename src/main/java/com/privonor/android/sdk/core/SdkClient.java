package com.privonor.android.sdk.core;

import com.privonor.android.sdk.callback.Callbacks;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The shop session of one user: the request params built step by step, and the listener that
 * receives the results.
 */
public class SdkClient implements Serializable {

    private RequestParams params = new RequestParams();
    private transient Callbacks.ResultListener resultListener;

    public SdkClient(String accessToken) {
        params.put(RequestParams.Section.TOKEN, "access_token", accessToken);
    }

    public Callbacks.ResultListener getResultListener() {
        return resultListener;
    }

    public void setResultListener(Callbacks.ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void put(RequestParams.Section section, HashMap<String, Object> values) {
        params.put(section, values);
    }

    public void put(RequestParams.Section section, String key, Object value) {
        params.put(section, key, value);
    }

    public void rollback() {
        params.rollback();
    }

    public HashMap<String, Object> getParams() {
        return params.getParams();
    }
}
