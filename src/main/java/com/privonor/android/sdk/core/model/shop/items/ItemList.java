package com.privonor.android.sdk.core.model.shop.items;

import com.privonor.android.sdk.core.model.JsonParsable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ItemList implements JsonParsable {

    private List<Item> items = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        JSONArray array = jsonObject.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            Item item = new Item();
            item.parse(array.optJSONObject(i));
            items.add(item);
        }
    }

    public List<Item> getItems() {
        return items;
    }
}
