/*
 * Declares no members; User holds one instance in its email field.
 */
package com.privonor.android.sdk.data.localization;

public class ReservedMarker {
}
