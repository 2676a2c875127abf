/*
 * Parses the purchase state answer block by block. The user, project and translations blocks are
 * each read only when present; otherwise the defaults created with the instance stay. Every entry
 * of "items" becomes a PurchaseItem. Missing strings inside a present block read as "" through
 * optString.
 */
package com.privonor.android.sdk.api.model.purchase;

import com.privonor.android.sdk.core.model.JsonParsable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The user, the project, the translated labels and the items of the purchase.
 */
public class PurchaseState implements JsonParsable {

    /**
     * Built up front so getUser and getProject never return null.
     */
    private User user = new User();
    private Project project = new Project();
    private HashMap<String, String> translations = new HashMap<>();
    private ArrayList<PurchaseItem> items = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        JSONObject userObj = jsonObject.optJSONObject("user");
        if (userObj != null) {
            JSONObject nameObj = userObj.optJSONObject("name");
            // A user without a name object gets "". Name.value stays null if the answer has no
            // user at all.
            user.name.value = nameObj != null ? nameObj.optString("value") : "";
            // optString yields "" for a missing balance, which is exactly what hasVirtualBalance
            // treats as no balance.
            user.virtualBalance = userObj.optString("virtual_balance");
            user.realBalance = userObj.optString("real_balance");
        }
        JSONObject projectObj = jsonObject.optJSONObject("project");
        if (projectObj != null) {
            project.name = projectObj.optString("name");
            project.virtualCurrencyName = projectObj.optString("virtual_currency_name");
            project.virtualCurrencyImage = projectObj.optString("virtual_currency_image");
            // Without a "project" object, all four fields stay null rather than "".
            project.eulaUrl = projectObj.optString("eula_url");
        }
        JSONObject translationsObj = jsonObject.optJSONObject("translations");
        if (translationsObj != null) {
            // Every key is copied through optString, so a numeric value is stored as its text
            // form.
            Iterator<String> keys = translationsObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                translations.put(key, translationsObj.optString(key));
            }
        }
        JSONArray array = jsonObject.optJSONArray("items");
        // Items are appended, so a second parse on the same instance adds duplicates.
        for (int i = 0; array != null && i < array.length(); i++) {
            PurchaseItem item = new PurchaseItem();
            item.parse(array.optJSONObject(i));
            items.add(item);
        }
    }

    public User getUser() {
        return user;
    }

    public Project getProject() {
        return project;
    }

    public HashMap<String, String> getTranslations() {
        return translations;
    }

    public ArrayList<PurchaseItem> getItems() {
        return items;
    }

    public static class User {
        private Name name = new Name();
        private String virtualBalance = "";
        private String realBalance = "";

        public Name getName() {
            return name;
        }

        public boolean hasVirtualBalance() {
            // True for any non-empty text, so a balance of "0" still counts as present.
            return !"".equals(virtualBalance);
        }

        public String getVirtualBalance() {
            return virtualBalance;
        }

        public boolean hasRealBalance() {
            return !"".equals(realBalance);
        }

        public String getRealBalance() {
            return realBalance;
        }

        public static class Name {
            private String value;

            public String getValue() {
                return value;
            }
        }
    }

    public static class Project {
        private String name;
        private String virtualCurrencyName;
        private String virtualCurrencyImage;
        private String eulaUrl;

        public String getName() {
            return name;
        }

        public String getVirtualCurrencyName() {
            return virtualCurrencyName;
        }

        public String getVirtualCurrencyImage() {
            return virtualCurrencyImage;
        }

        public String getEulaUrl() {
            return eulaUrl;
        }
    }

    /**
     * An entry of the shop menu: its icon is a glyph of the icon font.
     */
    public static class PurchaseItem implements JsonParsable {
        private String id;
        private String icon;
        private String title;

        @Override
        public void parse(JSONObject jsonObject) {
            // Each field is "" when the item lacks that key.
            id = jsonObject.optString("id");
            icon = jsonObject.optString("icon");
            title = jsonObject.optString("title");
        }

        public String getId() {
            return id;
        }

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }
    }
}
