package com.privonor.android.sdk.data.model.response;

/**
 * The answer to a plan change; the screen needs only its arrival.
 */
public class RecurrentSubscription {
}
