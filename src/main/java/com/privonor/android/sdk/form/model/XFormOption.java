/*
 * One choice in a field's options list. toString returns the label, while getValue returns the
 * value.
 */
package com.privonor.android.sdk.form.model;

import com.privonor.android.sdk.core.model.JsonParsable;

import org.json.JSONObject;

public class XFormOption implements JsonParsable {

    private String value;
    private String label;

    @Override
    public void parse(JSONObject jsonObject) {
        value = jsonObject.optString("value");
        // A missing key gives an empty string here, not null.
        label = jsonObject.optString("label");
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}
