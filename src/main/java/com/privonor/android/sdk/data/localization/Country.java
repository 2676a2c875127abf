/*
 * Declares no members; User holds one instance as its country field.
 */
package com.privonor.android.sdk.data.localization;

class Country {
}
