package com.privonor.android.sdk.core.model;

import org.json.JSONObject;

/**
 * A model filled from the JSON answer of the pay station.
 */
public interface JsonParsable {
    /**
     * The models here read with opt getters, so absent keys give defaults instead of throwing.
     */
    void parse(JSONObject jsonObject);
}
