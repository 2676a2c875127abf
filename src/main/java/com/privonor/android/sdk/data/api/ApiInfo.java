package com.privonor.android.sdk.data.api;

/**
 * ApiInfo has no fields; Utils only holds it.
 */
public class ApiInfo {
}
