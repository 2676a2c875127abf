/*
 * Reads a "ready" flag and a "message" text from a JSON answer; a missing flag reads as false and
 * a missing message as an empty string.
 */
package com.privonor.android.sdk.core.model.orders;

import com.privonor.android.sdk.core.model.JsonParsable;

import org.json.JSONObject;

public class OrderInfo implements JsonParsable {

    private boolean ready;
    private String message;

    @Override
    public void parse(JSONObject jsonObject) {
        ready = jsonObject.optBoolean("ready");
        message = jsonObject.optString("message");
    }

    public boolean isReady() {
        return ready;
    }

    public String getMessage() {
        return message;
    }
}
