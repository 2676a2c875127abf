/*
 * Declares no members; User uses it for both of its balance fields.
 */
package com.privonor.android.sdk.data.localization;

class Balance {
}
