/*
 * Holds request parameters in named groups and flattens them into one map for API calls.
 * RemoteDataSource fills, replaces and clears groups as its methods run, so each request built
 * from getAllParams carries whatever earlier calls left in the store.
 */
package com.privonor.android.sdk.repository.store;

import java.util.HashMap;
import java.util.Map;

public class ParamStore {
    private static ParamStore instance;

    public static ParamStore getInstance() {
        if (instance == null) {
            instance = new ParamStore();
        }
        return instance;
    }

    private Map<ParamGroup, Map<String, Object>> params;

    private ParamStore() {
        params = new HashMap<>();
    }

    void putParam(ParamGroup group, String key, Object value){
        if (params.containsKey(group)) {
            params.get(group).put(key, value);
        } else {
            Map<String, Object> values = new HashMap<>();
            values.put(key, value);
            params.put(group, values);
        }
    }

    /**
     * Stores the caller's map itself, so later putParam calls on this group write into that map.
     */
    void setGroup(ParamGroup group, Map<String, Object> params){
        this.params.put(group, params);
    }

    void clearGroup(ParamGroup group){
        if (params.containsKey(group)) {
            params.remove(group);
        }
    }

    public boolean isSavePaymentAccountOnly() {
        // True when the PAYMENT group holds the key at all, whatever its value, null included.
        return params.containsKey(ParamGroup.PAYMENT) && params.get(ParamGroup.PAYMENT).containsKey("save_payment_account_only");
    }

    /**
     * Groups are merged in HashMap iteration order, so when two groups share a key, the code does
     * not fix which value wins.
     */
    Map<String, Object> getAllParams(){
        Map<String, Object> allParams = new HashMap<>();

        for (Map<String, Object> value : params.values()) {
            allParams.putAll(value);
        }

        return allParams;
    }
}
