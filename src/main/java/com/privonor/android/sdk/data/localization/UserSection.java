/*
 * Names the three user sections that Utils.getSectionItems can list.
 */
package com.privonor.android.sdk.data.localization;

public enum UserSection {
    HISTORY,
    ACCOUNTS,
    SUBSCRIPTIONS
}
