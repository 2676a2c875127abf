package com.privonor.android.sdk.form.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices of an element, read from its "options" array; an element without one has none.
 */
public class XSelectElement extends XFormOptions {

    private List<XFormOption> options = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        JSONArray array = jsonObject.optJSONArray("options");
        for (int i = 0; array != null && i < array.length(); i++) {
            XFormOption option = new XFormOption();
            option.parse(array.optJSONObject(i));
            options.add(option);
        }
    }

    public List<XFormOption> getOptions() {
        return options;
    }
}
