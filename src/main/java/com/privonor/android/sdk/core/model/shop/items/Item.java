package com.privonor.android.sdk.core.model.shop.items;

import com.privonor.android.sdk.core.model.JsonParsable;

import org.json.JSONObject;

/**
 * A shop item; toString returns its label so lists can show it directly.
 */
public class Item implements JsonParsable {

    private String sku;
    private String name;
    private String price;
    private String virtualPrice;
    private boolean favorite;

    @Override
    public void parse(JSONObject jsonObject) {
        sku = jsonObject.optString("sku");
        name = jsonObject.optString("name");
        price = jsonObject.optString("price");
        // An absent virtual_price becomes an empty string, which hasVirtualPrice reads as having
        // none.
        virtualPrice = jsonObject.optString("virtual_price");
        favorite = jsonObject.optBoolean("favorite");
    }

    public String getSku() {
        return sku;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Items with a virtual price are paid from the user's virtual balance.
     */
    public boolean hasVirtualPrice() {
        // Only the exact empty string counts as no virtual price.
        return !"".equals(virtualPrice);
    }

    @Override
    public String toString() {
        // For example, a favorite "Sword" with virtual price "100" gives "★ Sword  100", with two
        // spaces before the price.
        return (favorite ? "\u2605 " : "") + name + "  " + (hasVirtualPrice() ? virtualPrice : price);
    }
}
