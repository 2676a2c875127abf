/*
 * Carries the list of items an items answer holds; the getter hands out the stored list itself.
 */
package com.privonor.android.sdk.data.model.response;

import com.privonor.android.sdk.data.model.Item;

import java.util.List;

public class ItemsResponse {

    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }
}
