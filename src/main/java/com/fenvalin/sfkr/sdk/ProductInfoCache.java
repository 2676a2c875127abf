/*
 * Keeps an in-memory table, parsed from one delimited string, that translates between numeric
 * product ids, store SKU ids and prices. loadProducts replaces the whole table. The three lookups
 * scan it in order and return the first match, or log and return a default when nothing matches.
 * getInstance creates the singleton on first use with no locking.
 */
package com.fenvalin.sfkr.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ProductInfoCache {
    private static ProductInfoCache instance;
    private final String logTag = "Unity";

    public class ProductInfo
    {
        private int productId;
        private String skuId;
        private String price;

        public ProductInfo(int productId, String skuId, String price)
        {
            this.productId = productId;
            this.skuId = skuId;
            this.price = price;
        }

        public int getProductId()
        {
            return productId;
        }

        public String getSkuId()
        {
            return skuId;
        }

        public String getPrice()
        {
            return price;
        }

    }

    private List<ProductInfo> productInfos = new ArrayList<ProductInfo>();

    private ProductInfoCache() {
    }

    public static ProductInfoCache getInstance() {
        if(instance == null) {
            instance = new ProductInfoCache();
        }
        return instance;
    }

    public void loadProducts(String strProductInfos) {
        // The table is cleared before parsing, so a string that fails partway leaves only the
        // entries read before the failure.
        productInfos.clear();

        // Entries are split on '|' and fields on ','. Each entry is id,price,sku, so
        // "101,0.99,gem_small" becomes ProductInfo(101, "gem_small", "0.99"). A non-numeric id, an
        // empty string or an entry with fewer than three fields throws.
        String[] productInfoArray = strProductInfos.split("\\|");
        for(String str: productInfoArray) {
            String[] productDetail = str.split(",");
            int productId = Integer.parseInt(productDetail[0]);
            String price = productDetail[1];
            String key = productDetail[2];

            productInfos.add(new ProductInfo(productId,key,price));
        }
    }

    public String getSkuId(int productId) {
        if(productInfos.isEmpty()) {
            Log.d(logTag, "GetSkuId productInfos is empty");
        } else {
            for (int i = 0; i < productInfos.size(); i++) {
                ProductInfo info = productInfos.get(i);
                if (info.getProductId() == productId) {
                    return info.getSkuId();
                }
            }
            Log.d(logTag, "GetSkuId productInfos not have productId:"+productId);
        }

        // An unknown id and an empty table both yield an empty string.
        return "";
    }

    public String getSkuPrice(String skuId) {
        if(productInfos.isEmpty()) {
            Log.d(logTag, "GetSkuPrice productInfos is empty");
        } else {
            for (int i = 0; i < productInfos.size(); i++) {
                ProductInfo info = productInfos.get(i);
                if (info.getSkuId().equals(skuId)) {
                    return info.getPrice();
                }
            }
            Log.d(logTag, "GetSkuPrice productInfos not have skuid:"+skuId);
        }

        // A missing SKU yields the price "0" rather than null.
        return "0";
    }

    public String getProductIdBySku(String skuId) {
        if(productInfos.isEmpty()) {
            Log.d(logTag, "GetProductId productInfos is empty");
        } else {
            for (int i = 0; i < productInfos.size(); i++) {
                ProductInfo info = productInfos.get(i);
                if (info.getSkuId().equals(skuId)) {
                    // The int id is returned as its decimal text, so 101 becomes "101".
                    return info.getProductId() + "";
                }
            }
            Log.d(logTag, "GetProductId productInfos not have skuid:"+skuId);
        }

        return "";
    }

    /**
     * Returns the live list, so changes made by the caller alter the cache.
     */
    public List<ProductInfo> getProductInfos() {
        return productInfos;
    }
}
