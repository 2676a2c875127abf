package com.fenvalin.sfkr.billing;

/**
 * The outcome of an in-app billing operation: a response code (BILLING_RESPONSE_RESULT_* or IABHELPER_*) and a
 * message describing it.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // The code is appended to the message, so new IabResult(5, "x") holds "x (response: 5)".
        mMessage = message + " (response: " + response + ")";
    }

    /**
     * Only BILLING_RESPONSE_RESULT_OK counts as success; every other code, including the
     * IABHELPER_* ones, is a failure.
     */
    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return "IabResult: " + mMessage; }
}
