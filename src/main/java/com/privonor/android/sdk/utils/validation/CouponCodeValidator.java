package com.privonor.android.sdk.utils.validation;

/**
 * A coupon code must not be blank either.
 */
public class CouponCodeValidator extends DefaultValidator {
}
