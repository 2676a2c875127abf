/*
 * Parses one purchase's JSON once, in the constructor, into sku, developer payload and token, and
 * keeps the raw string for toString.
 */
package com.fenvalin.sfkr.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase as the billing service reports it in its JSON data.
 */
public class Purchase {
    String mSku;
    String mDeveloperPayload;
    String mToken;
    String mOriginalJson;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        // The token comes from "token", or from "purchaseToken" when "token" is absent; if neither
        // key is present, the token is an empty string.
        mToken = o.optString("token", o.optString("purchaseToken"));
    }

    public String getSku() { return mSku; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getToken() { return mToken; }

    @Override
    public String toString() { return "PurchaseInfo:" + mOriginalJson; }
}
