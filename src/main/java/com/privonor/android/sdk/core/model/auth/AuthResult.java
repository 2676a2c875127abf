/*
 * Reads the single "authorized" flag of a JSON answer; it stays false when the key is missing.
 */
package com.privonor.android.sdk.core.model.auth;

import com.privonor.android.sdk.core.model.JsonParsable;

import org.json.JSONObject;

public class AuthResult implements JsonParsable {

    private boolean authorized;

    @Override
    public void parse(JSONObject jsonObject) {
        authorized = jsonObject.optBoolean("authorized");
    }

    public boolean isAuthorized() {
        return authorized;
    }
}
