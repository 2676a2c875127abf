package com.privonor.android.sdk.utils.validation;

/**
 * A value is valid when it is not blank.
 */
public class DefaultValidator extends Validator {

    @Override
    public boolean isValid(String value) {
        // value must not be null. A value of only whitespace counts as blank.
        return !"".equals(value.trim());
    }
}
