package com.fenvalin.sfkr.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The products the user owns, and the details of those products, as of an inventory query.
 */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    Inventory() { }

    public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }

    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }

    /**
     * Returns a copy of the keys, so changing the list leaves the inventory as it is.
     */
    List<String> getAllOwnedSkus() { return new ArrayList<String>(mPurchaseMap.keySet()); }

    /**
     * Keyed by product id; a second entry with the same id replaces the first.
     */
    void addSkuDetails(SkuDetails skuDetails) { mSkuMap.put(skuDetails.getProductId(), skuDetails); }

    /**
     * Keyed by sku; a later purchase of the same sku replaces the earlier one.
     */
    void addPurchase(Purchase purchase) { mPurchaseMap.put(purchase.getSku(), purchase); }
}
