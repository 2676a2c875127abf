/*
 * Holds the checkout form read from the answer's "form" object.
 */
package com.privonor.android.sdk.api.model.checkout;

import com.privonor.android.sdk.api.model.checkout.form.Form;
import com.privonor.android.sdk.core.model.JsonParsable;

import org.json.JSONObject;

/**
 * A checkout answer that carries a form.
 */
public class CheckoutData implements JsonParsable {

    private Form form = new Form();

    @Override
    public void parse(JSONObject jsonObject) {
        JSONObject formObj = jsonObject.optJSONObject("form");
        // Without a "form" object, the empty Form created with the instance is kept, so getForm
        // never returns null.
        if (formObj != null) {
            form.parse(formObj);
        }
    }

    public Form getForm() {
        return form;
    }
}
