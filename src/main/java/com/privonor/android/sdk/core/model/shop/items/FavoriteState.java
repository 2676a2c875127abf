/*
 * Reads an item's sku and favorite flag from a JSON answer; no getter exposes them, so toString is
 * their only output, e.g. FavoriteState{sku='abc', favorite=true}.
 */
package com.privonor.android.sdk.core.model.shop.items;

import com.privonor.android.sdk.core.model.JsonParsable;

import org.json.JSONObject;

public class FavoriteState implements JsonParsable {

    private String sku;
    private boolean favorite;

    @Override
    public void parse(JSONObject jsonObject) {
        sku = jsonObject.optString("sku");
        favorite = jsonObject.optBoolean("favorite");
    }

    @Override
    public String toString() {
        return "FavoriteState{" +
                "sku='" + sku + '\'' +
                ", favorite=" + favorite +
                '}';
    }
}
