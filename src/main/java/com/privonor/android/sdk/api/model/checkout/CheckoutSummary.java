/*
 * Parses an order summary answer into amounts and purchased items. The finance block is read field
 * by field with org.json. Each item object is turned back into text and mapped onto the item class
 * by Gson, so item fields follow Gson's field mapping. Items gain a date-based description only
 * after getItems passes a date note to all of them.
 */
package com.privonor.android.sdk.api.model.checkout;

import com.privonor.android.sdk.core.model.JsonParsable;
import com.privonor.android.sdk.data.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The order summary: the amounts and the purchased items.
 */
public class CheckoutSummary implements JsonParsable {

    /**
     * Both parts are created with the instance, so the getters never return null even when the
     * answer lacks a block.
     */
    private Finance finance = new Finance();
    private SummaryPurchase purchase = new SummaryPurchase();

    @Override
    public void parse(JSONObject jsonObject) {
        JSONObject financeObj = jsonObject.optJSONObject("finance");
        if (financeObj != null) {
            finance.parse(financeObj);
        }
        JSONObject purchaseObj = jsonObject.optJSONObject("purchase");
        JSONArray array = purchaseObj != null ? purchaseObj.optJSONArray("items") : null;
        // Parse appends to the items list, so parsing twice into one instance duplicates the
        // items.
        for (int i = 0; array != null && i < array.length(); i++) {
            purchase.items.add(Api.GSON.fromJson(array.optJSONObject(i).toString(), SummaryPurchase.CheckoutItem.class));
        }
    }

    public Finance getFinance() {
        return finance;
    }

    public SummaryPurchase getPurchase() {
        return purchase;
    }

    /**
     * Each amount is null when the answer has none.
     */
    public static class Finance implements JsonParsable {
        private Amount subtotal;
        private Amount discount;
        private Amount fee;
        private Amount salesTax;
        private Amount vat;
        private Amount userBalance;
        private Amount total;

        @Override
        public void parse(JSONObject jsonObject) {
            // A key that is missing or not an object gives a null Amount, so each amount needs its
            // own null check.
            subtotal = Amount.from(jsonObject.optJSONObject("subtotal"));
            discount = Amount.from(jsonObject.optJSONObject("discount"));
            fee = Amount.from(jsonObject.optJSONObject("fee"));
            salesTax = Amount.from(jsonObject.optJSONObject("sales_tax"));
            vat = Amount.from(jsonObject.optJSONObject("vat"));
            userBalance = Amount.from(jsonObject.optJSONObject("user_balance"));
            total = Amount.from(jsonObject.optJSONObject("total"));
        }

        public Amount getSubtotal() {
            return subtotal;
        }

        public Amount getDiscount() {
            return discount;
        }

        public Amount getFee() {
            return fee;
        }

        public Amount getSalesTax() {
            return salesTax;
        }

        public Amount getVat() {
            return vat;
        }

        public Amount getUserBalance() {
            return userBalance;
        }

        public Amount getTotal() {
            return total;
        }

        public static class Amount {
            private double value;
            private String formatted;

            static Amount from(JSONObject jsonObject) {
                if (jsonObject == null) return null;
                Amount amount = new Amount();
                // optDouble gives NaN when "value" is missing and optString gives "", so a present
                // but empty object yields NaN and "".
                amount.value = jsonObject.optDouble("value");
                amount.formatted = jsonObject.optString("formatted");
                return amount;
            }

            public double getValue() {
                return value;
            }

            public String getFormatted() {
                return formatted;
            }
        }
    }

    public static class SummaryPurchase {
        private ArrayList<CheckoutItem> items = new ArrayList<>();

        /**
         * An item with a date (the next charge of a subscription) is described by the date note,
         * its "{{date}}" replaced with that date.
         */
        public ArrayList<CheckoutItem> getItems(String dateNote) {
            // The note is written into the stored item objects, so the last note passed applies to
            // every later description read.
            for (CheckoutItem item : items) {
                item.dateNote = dateNote;
            }
            return items;
        }

        /**
         * A summary line; the image URL "vcImage" (image type 1) stands for the virtual currency's
         * image.
         */
        public static class CheckoutItem extends com.privonor.android.sdk.data.model.checkout.CheckoutItem {
            private String date;
            /**
             * Transient, so Gson neither reads nor writes it; only getItems sets it.
             */
            private transient String dateNote;

            public int getImageType() {
                // Only an image URL exactly equal to "vcImage" reports 1; every other URL reports
                // 0.
                return "vcImage".equals(getImageUrl()) ? 1 : 0;
            }

            public String getName() {
                return getTitle();
            }

            @Override
            public String getDescription() {
                // The date note is used only when both the note and the date are set and the date
                // is not empty. With date "D" and note "Next charge: {{date}}", the text is "Next
                // charge: D". Otherwise the inherited description is returned.
                return dateNote != null && date != null && !"".equals(date) ? dateNote.replace("{{date}}", date) : super.getDescription();
            }
        }
    }
}
