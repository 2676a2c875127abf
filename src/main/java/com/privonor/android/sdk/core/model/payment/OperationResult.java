/*
 * Keeps only the "message" text of a JSON answer, read with optString so a missing key yields an
 * empty string.
 */
package com.privonor.android.sdk.core.model.payment;

import com.privonor.android.sdk.core.model.JsonParsable;

import org.json.JSONObject;

public class OperationResult implements JsonParsable {

    private String message;

    @Override
    public void parse(JSONObject jsonObject) {
        message = jsonObject.optString("message");
    }

    public String getMessage() {
        return message;
    }
}
