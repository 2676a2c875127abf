package com.privonor.android.sdk.core.model.payment;

import com.privonor.android.sdk.core.model.ApiError;
import com.privonor.android.sdk.core.model.JsonParsable;

import org.json.JSONObject;

/**
 * The user's consent to pay from the balance; it carries the error of a failed payment once set.
 */
public class UserConsent implements JsonParsable {

    private boolean confirmed;
    private String text;
    private ApiError error;

    @Override
    public void parse(JSONObject jsonObject) {
        // parse never touches error. It changes only through setError.
        confirmed = jsonObject.optBoolean("confirmed");
        text = jsonObject.optString("text");
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public String getText() {
        return text;
    }

    public ApiError getError() {
        return error;
    }

    /**
     * This may be called before or after parse, since parse leaves error alone.
     */
    public void setError(ApiError error) {
        this.error = error;
    }
}
