package com.privonor.android.sdk.api.model.checkout.form;

import com.privonor.android.sdk.form.model.XForm;

import java.util.HashMap;

public class Form extends XForm {

    /**
     * The values to send on, keyed "xps_" + element name.
     */
    public HashMap<String, Object> getParams() {
        // Same as getValues.
        return getValues();
    }
}
