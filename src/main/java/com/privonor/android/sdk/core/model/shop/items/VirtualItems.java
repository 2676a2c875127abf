package com.privonor.android.sdk.core.model.shop.items;

import com.privonor.android.sdk.core.model.JsonParsable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A list of shop items, each an Item.
 */
public class VirtualItems implements JsonParsable {

    private ArrayList<Object> items = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        JSONArray array = jsonObject.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            Item item = new Item();
            item.parse(array.optJSONObject(i));
            items.add(item);
        }
    }

    public ArrayList<Object> getItems() {
        return items;
    }
}
