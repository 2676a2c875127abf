/*
 * Holds an error's code and message, set either by the two-argument constructor or by parse from
 * the JSON keys "code" and "message".
 */
package com.privonor.android.sdk.core.model;

import org.json.JSONObject;

public class ApiError implements JsonParsable {

    private String code;
    private String message;

    public ApiError() {}

    public ApiError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        // Missing keys give empty strings.
        code = jsonObject.optString("code");
        message = jsonObject.optString("message");
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
