/*
 * Extends the purchase state parse with two more parts of the same JSON object: the "settings"
 * flags and the "groups" array, each entry parsed as a Group. Settings and the groups list are
 * created with the instance, so their getters never return null. Parse fills them in place, so
 * calling it twice on one instance appends a second copy of the groups.
 */
package com.privonor.android.sdk.core.model.utils;

import com.privonor.android.sdk.api.model.purchase.PurchaseState;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The opening state of the shop: the purchase state, what the game has preset, and the shop
 * groups (each a Group).
 */
public class CheckoutState extends PurchaseState {

    private Settings settings = new Settings();
    private ArrayList<PurchaseItem> groups = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        // The superclass fields are read first, from the same object.
        super.parse(jsonObject);
        // Without a "settings" object both flags keep their current values, false on a fresh
        // instance.
        JSONObject settingsObj = jsonObject.optJSONObject("settings");
        if (settingsObj != null) {
            settings.purchaseSet = settingsObj.optBoolean("purchase_set");
            settings.paymentSystemSet = settingsObj.optBoolean("payment_system_set");
        }
        JSONArray array = jsonObject.optJSONArray("groups");
        // A missing "groups" array leaves the list unchanged.
        for (int i = 0; array != null && i < array.length(); i++) {
            Group group = new Group();
            group.parse(array.optJSONObject(i));
            groups.add(group);
        }
    }

    public Settings getSettings() {
        return settings;
    }

    public ArrayList<PurchaseItem> getGroups() {
        return groups;
    }

    public static class Settings {
        private boolean purchaseSet;
        private boolean paymentSystemSet;

        public boolean isPurchaseSet() {
            return purchaseSet;
        }

        public boolean isPaymentSystemSet() {
            return paymentSystemSet;
        }
    }

    /**
     * Type 0 is virtual items, 1 subscriptions, 2 physical goods.
     */
    public static class Group extends PurchaseItem {
        private int type;

        @Override
        public void parse(JSONObject jsonObject) {
            super.parse(jsonObject);
            // A missing "type" reads as 0.
            type = jsonObject.optInt("type");
        }

        public int getType() {
            return type;
        }
    }
}
