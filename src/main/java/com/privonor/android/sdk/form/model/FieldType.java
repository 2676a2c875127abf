/*
 * Kinds of form field that a parsed element can be tagged with.
 */
package com.privonor.android.sdk.form.model;

public enum FieldType {
    UNKNOWN, HIDDEN, TEXT, SELECT, VISIBLE, TABLE, CHECK, HTML, LABEL, AMOUNT, COUPON, PASSWORD, PHONE, PIN, PROXY, RADIO_GROUP, SCRIPT, SWIFT
}
