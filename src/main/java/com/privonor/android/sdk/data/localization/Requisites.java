/*
 * Holds an id and value with two flags. Only idAllowModify is read outside this class, by
 * User.isRequisitesBlocked, which inverts it.
 */
package com.privonor.android.sdk.data.localization;

class Requisites {

    private String id;
    private String value;
    private boolean idAllowModify;
    private boolean isVisible;

    public boolean isIdAllowModify() {
        return idAllowModify;
    }

    @Override
    public String toString() {
        // The idAllowModify flag is labelled in snake_case while the other labels are not.
        return "XRequisites{" +
                "id='" + id + '\'' +
                ", value='" + value + '\'' +
                ", id_allow_modify=" + idAllowModify +
                ", isVisible=" + isVisible +
                '}';
    }
}
