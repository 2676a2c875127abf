/*
 * Names the groups under which ParamStore keeps request parameters, so a group can be replaced or
 * cleared as a whole.
 */
package com.privonor.android.sdk.repository.store;

public enum  ParamGroup {
    TOKEN, PURCHASE, PRE_PAYMENT, PAYMENT, XPS, U_SUB, S_HOLD_DATES, OTHER
}
