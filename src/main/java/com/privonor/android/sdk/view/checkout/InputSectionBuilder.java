/*
 * Turns the checkout form into a vertical column of field views and attaches a validating text
 * watcher to every field whose row holds an R.id.editText. createView must run first: it stores
 * the model and builds the rows. Each watcher validates the input and also copies the text into
 * the form under the key held in the EditText's tag. getInvalidValue then walks the stored
 * watchers in the order the rows were built and reports the first failing message, or null when
 * all of them pass.
 */
package com.privonor.android.sdk.view.checkout;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.privonor.android.sdk.R;
import com.privonor.android.sdk.api.model.checkout.CheckoutData;
import com.privonor.android.sdk.api.model.checkout.form.Form;
import com.privonor.android.sdk.utils.validation.CouponCodeValidator;
import com.privonor.android.sdk.utils.validation.DefaultValidator;
import com.privonor.android.sdk.utils.validation.Validator;
import com.privonor.android.sdk.view.adapter.FormAdapter;
import com.privonor.android.sdk.view.widget.watcher.ValidationWatcher;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Creates input fields of the checkout form
 */
public class InputSectionBuilder implements SectionBuilder {

    private CheckoutData model;
    /**
     * Filled by addWatcher in row order, and scanned in that same order by getInvalidValue.
     */
    private ArrayList<ValidationWatcher> watchers = new ArrayList<>();

    @Override
    public View createView(Context context, CheckoutData model, HashMap<String, String> strings) {
        this.model = model;
        return createFieldList(context, new FormAdapter(context, model.getForm()));
    }

    private View createFieldList(Context context, FormAdapter adapter) {
        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        // getDimension returns pixels as a float, and the cast drops the fraction; the padding
        // goes on top and bottom only.
        int padding = (int) context.getResources().getDimension(R.dimen.privonor_base_16);
        wrapper.setPadding(0, padding, 0, padding);
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, null);
            EditText editText = (EditText) v.findViewById(R.id.editText);
            // Rows without an R.id.editText get no validator and are added unchanged, so they
            // never affect getInvalidValue.
            if (editText != null) {
                Validator validator;
                // Calling equals on the literal keeps a null element name from throwing; such a
                // field gets DefaultValidator, as does any name other than couponCode.
                if (!"couponCode".equals(adapter.getElementAt(i).getName())) {
                    validator = new DefaultValidator();
                } else {
                    validator = new CouponCodeValidator();
                }
                // Every validator gets this same message, and it is what getInvalidValue returns
                // for any failing field.
                validator.setErrorMessage("Can not be empty");
                addWatcher(model.getForm(), editText, validator);
            }
            wrapper.addView(v);
        }

        return wrapper;
    }

    private ValidationWatcher addWatcher(final Form model, final EditText editText, Validator validator) {
        ValidationWatcher watcher = new ValidationWatcher(editText, validator) {
            @Override
            public void afterTextChanged(Editable s) {
                // The base watcher's handling runs before the text is written into the form.
                super.afterTextChanged(s);
                // the field's tag holds the form key
                model.setValue(inputView.getTag().toString(), s.toString());
            }
        };
        editText.addTextChangedListener(watcher);
        watchers.add(watcher);

        return watcher;
    }

    @Override
    public String getInvalidValue() {
        // Stops at the first invalid watcher, so if two fields fail only the earlier row's message
        // is returned.
        for (ValidationWatcher watcher : watchers) {
            if (!watcher.isValid()) {
                return watcher.getErrorMessage();
            }
        }

        return null;
    }
}
