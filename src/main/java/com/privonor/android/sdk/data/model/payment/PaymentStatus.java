/*
 * Reads a payment's state text and its detail rows from a JSON answer. The details holder is
 * created with the instance, so getDetails never returns null. Parse appends rows to it, so
 * parsing twice keeps the first rows as well.
 */
package com.privonor.android.sdk.data.model.payment;

import com.privonor.android.sdk.core.model.JsonParsable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The state of a payment (e.g. "invoice", "delivering", "done") and its details as name/value rows.
 */
public class PaymentStatus implements JsonParsable {

    private String state;
    private StatusDetails details = new StatusDetails();

    @Override
    public void parse(JSONObject jsonObject) {
        state = jsonObject.optString("state");
        JSONObject detailsObj = jsonObject.optJSONObject("details");
        // Either a missing "details" object or a missing "items" array adds no rows.
        JSONArray array = detailsObj != null ? detailsObj.optJSONArray("items") : null;
        for (int i = 0; array != null && i < array.length(); i++) {
            StatusDetails.StatusItem item = new StatusDetails.StatusItem();
            // Each element must be a JSON object; for any other element optJSONObject returns null
            // and this call throws NullPointerException.
            item.name = array.optJSONObject(i).optString("name");
            item.value = array.optJSONObject(i).optString("value");
            details.items.add(item);
        }
    }

    public String getState() {
        return state;
    }

    public StatusDetails getDetails() {
        return details;
    }

    public static class StatusDetails {
        private ArrayList<StatusItem> items = new ArrayList<>();

        public ArrayList<StatusItem> getItems() {
            return items;
        }

        public static class StatusItem {
            private String name;
            private String value;

            public String getName() {
                return name;
            }

            public String getValue() {
                return value;
            }
        }
    }
}
