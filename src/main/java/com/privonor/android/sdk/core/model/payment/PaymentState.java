/*
 * Reads a payment's outcome: the success flag, the operation id and, when present, a nested error
 * object parsed into an ApiError.
 */
package com.privonor.android.sdk.core.model.payment;

import com.privonor.android.sdk.core.model.ApiError;
import com.privonor.android.sdk.core.model.JsonParsable;

import org.json.JSONObject;

public class PaymentState implements JsonParsable {

    private boolean success;
    private long operationId;
    private ApiError error;

    @Override
    public void parse(JSONObject jsonObject) {
        success = jsonObject.optBoolean("success");
        // A missing id reads as 0.
        operationId = jsonObject.optLong("operation_id");
        JSONObject errorObj = jsonObject.optJSONObject("error");
        // Without an "error" object the error field is left as it was, null on a fresh instance.
        if (errorObj != null) {
            error = new ApiError();
            error.parse(errorObj);
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public long getOperationId() {
        return operationId;
    }

    public ApiError getError() {
        return error;
    }
}
