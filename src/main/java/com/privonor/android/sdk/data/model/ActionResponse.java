package com.privonor.android.sdk.data.model;

/**
 * The answer to a subscription action: a message, or an error and its description.
 */
public class ActionResponse {

    /**
     * Absent keys leave these fields null, since Gson sets only the keys present.
     */
    private String error;
    /**
     * The naming rule reads this field from "error_description".
     */
    private String errorDescription;
    private String message;

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "XActionResponse{" +
                "error='" + error + '\'' +
                ", error_description='" + errorDescription + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
