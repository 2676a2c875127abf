/*
 * Declares no members; User holds one instance in its geoip field.
 */
package com.privonor.android.sdk.data.localization;

public class ReservedStub {
}
