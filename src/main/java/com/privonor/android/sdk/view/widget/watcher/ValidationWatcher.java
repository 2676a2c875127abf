/*
 * Ties a text field to a Validator: isValid checks the field's current text, and afterTextChanged
 * sets or clears the field's error after every edit. The error text is whatever the validator
 * holds, so it is null until set there.
 */
package com.privonor.android.sdk.view.widget.watcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.privonor.android.sdk.utils.validation.Validator;

/**
 * Checks the field's text with the validator; after each edit an invalid field shows the error.
 */
public class ValidationWatcher implements TextWatcher {

    protected EditText inputView;
    private Validator validator;

    public ValidationWatcher(EditText inputView, Validator validator) {
        this.inputView = inputView;
        this.validator = validator;
    }

    public boolean isValid() {
        return validator.isValid(inputView.getText().toString());
    }

    public String getErrorMessage() {
        return validator.getErrorMessage();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Passing null clears the error once the text is valid, e.g. with DefaultValidator a blank
        // field loses its error after one letter is typed.
        inputView.setError(isValid() ? null : getErrorMessage());
    }
}
