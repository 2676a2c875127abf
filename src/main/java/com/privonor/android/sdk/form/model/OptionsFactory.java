/*
 * Picks which XFormOptions subclass describes an element's choices, based on its FieldType. A
 * TABLE reads its nested "options" object. Every other type, UNKNOWN included, is parsed from the
 * whole element object. A null object yields null.
 */
package com.privonor.android.sdk.form.model;

import org.json.JSONObject;

public class OptionsFactory {

    public static XFormOptions create(FieldType type, JSONObject jsonObject) {
        if (jsonObject != null) {
            switch (type) {
                case TABLE: {
                    // If "options" is absent this passes null on to XOptionsTable.parse.
                    JSONObject optionsObj = jsonObject.optJSONObject("options");
                    XOptionsTable optionsTable = new XOptionsTable();
                    optionsTable.parse(optionsObj);
                    return optionsTable;
                }
                default: {
                    XSelectElement selectElement = new XSelectElement();
                    selectElement.parse(jsonObject);
                    return selectElement;
                }
            }
        }
        return null;
    }
}
