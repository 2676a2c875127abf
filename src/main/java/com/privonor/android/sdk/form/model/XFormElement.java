/*
 * Holds one form field read from JSON. parse copies the text attributes, turns the integer flags
 * into booleans, maps the type text to a FieldType, and then asks OptionsFactory for options that
 * match that type. The text getters replace the literal text "null" with an empty string. toString
 * prints the raw fields instead.
 */
package com.privonor.android.sdk.form.model;

import com.privonor.android.sdk.core.model.JsonParsable;

import org.json.JSONObject;

public class XFormElement implements JsonParsable {

    private String name;
    private String title;
    private FieldType type;
    private String example;
    private String value;
    private String tooltip;

    private boolean mandatory;
    private boolean readonly;
    private boolean visible;

    private XFormOptions options;

    @Override
    public void parse(JSONObject jsonObject) {
        name = jsonObject.optString("name");
        title = jsonObject.optString("title");
        example = jsonObject.optString("example");
        value = jsonObject.optString("value");
        tooltip = jsonObject.optString("tooltip");

        // Only the integer 1 counts as true, so 0, 2 or a missing key all give false.
        mandatory = jsonObject.optInt("isMandatory") == 1;
        readonly = jsonObject.optInt("isReadonly") == 1;
        visible = jsonObject.optInt("isVisible") == 1;

        // This must come before OptionsFactory.create, which switches on type to choose the
        // options class.
        type = parseType(jsonObject.optString("type"));
        options = OptionsFactory.create(type, jsonObject);
    }

    public String getName() {
        // A JSON null read through optString comes back as the text "null", which this maps to "".
        return "null".equals(name) ? "" : name;
    }

    public String getTitle() {
        return "null".equals(title) ? "" : title;
    }

    public FieldType getType() {
        return type;
    }

    public String getExample() {
        return "null".equals(example) ? "" : example;
    }

    public String getValue() {
        return "null".equals(value) ? "" : value;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isVisible() {
        return visible;
    }

    public XFormOptions getOptions() {
        return options;
    }

    /**
     * Stores the value as given. XForm.setValue also mirrors it into the form's value map.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    private FieldType parseType(String type) {
        // The type text must match exactly, with the same case.
        switch (type) {
            case "hidden": {
                return FieldType.HIDDEN;
            }
            case "text": {
                return FieldType.TEXT;
            }
            case "select": {
                return FieldType.SELECT;
            }
            // The text "isVisible", not "visible", maps to VISIBLE.
            case "isVisible": {
                return FieldType.VISIBLE;
            }
            case "table": {
                return FieldType.TABLE;
            }
            case "check": {
                return FieldType.CHECK;
            }
            case "html": {
                return FieldType.HTML;
            }
            case "label": {
                return FieldType.LABEL;
            }
            // Any unlisted text, including an empty string, gives UNKNOWN. So the remaining
            // constants, such as AMOUNT or PHONE, never come from this method.
            default: {
                return FieldType.UNKNOWN;
            }
        }
    }

    @Override
    public String toString() {
        // This uses the fields directly, so it can show "null" where the getters return "".
        return "\n\t XFormElement{" +
                "name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", example='" + example + '\'' +
                ", value='" + value + '\'' +
                ", tooltip='" + tooltip + '\'' +
                ", isMandatory=" + mandatory +
                ", isReadonly=" + readonly +
                ", isVisible=" + visible +
                ", options=" + options +
                '}';
    }
}
