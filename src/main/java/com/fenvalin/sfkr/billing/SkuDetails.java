/*
 * Holds one product listing parsed from its JSON text and keeps the raw JSON for toString.
 * optString leaves a field empty when its key is absent, while malformed JSON makes the
 * constructor throw JSONException.
 */
package com.fenvalin.sfkr.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails {
    String sku;
    String type;
    String price;
    String title;
    String description;
    String json;
    String productId;

    public SkuDetails(String sku, String json) throws JSONException {
        this.sku=sku;
        this.json=json;

        JSONObject jsonObject = new JSONObject(json);
        this.productId=jsonObject.optString("productId");
        this.type=jsonObject.optString("type");
        this.price=jsonObject.optString("price");
        this.title=jsonObject.optString("title");
        this.description=jsonObject.optString("description");
    }

    public String getProductId() { return productId; }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
