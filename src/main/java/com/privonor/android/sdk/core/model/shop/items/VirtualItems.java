package com.privonor.android.sdk.core.model.shop.items;

import com.privonor.android.sdk.core.model.JsonParsable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A list of shop items, each an Item; T is the element type its callers read them as.
 */
public class VirtualItems<T> implements JsonParsable {

    /**
     * parse appends to this list, so parsing twice repeats the items.
     */
    private ArrayList<T> items = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public void parse(JSONObject jsonObject) {
        JSONArray array = jsonObject.optJSONArray("items");
        // A missing "items" array leaves the list unchanged.
        for (int i = 0; array != null && i < array.length(); i++) {
            Item item = new Item();
            item.parse(array.optJSONObject(i));
            // The cast is unchecked, so every element is an Item whatever T is. Reading them as
            // any T other than Item or Object throws ClassCastException.
            items.add((T) item);
        }
    }

    public ArrayList<T> getItems() {
        return items;
    }
}
