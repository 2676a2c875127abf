/*
 * Callback for one picked string value, used in checkout for country choices.
 */
package com.privonor.android.sdk.view.fragment;

public interface SelectionListener {
    void onSelected(String value);
}
