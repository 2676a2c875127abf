/*
 * Base of field validators: each subclass decides whether a string is valid, while the error
 * message to show is set from outside and stays null until then.
 */
package com.privonor.android.sdk.utils.validation;

public abstract class Validator {

    private String errorMessage;

    public abstract boolean isValid(String value);

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
