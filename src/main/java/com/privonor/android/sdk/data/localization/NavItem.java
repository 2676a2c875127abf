/*
 * Pairs a value with a display title; Utils builds lists of these, pairing each UserSection with a
 * translated title.
 */
package com.privonor.android.sdk.data.localization;

public class NavItem<T> {

    T value;
    String title;

    /**
     * The constructor is package-private, so only classes in this package create items.
     */
    NavItem(T value, String title) {
        this.value = value;
        this.title = title;
    }

    public T getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }
}
