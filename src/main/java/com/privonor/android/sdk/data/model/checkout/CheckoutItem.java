/*
 * One summary line filled by Api's Gson as an element of Payment's items, so its fields come from
 * the JSON keys image_url, title, description, bonus and price.
 */
package com.privonor.android.sdk.data.model.checkout;

/**
 * One line of a payment summary.
 */
public class CheckoutItem {

    private String imageUrl;
    private String title;
    private String description;
    private boolean bonus;
    private String price;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean hasBonus() {
        return bonus;
    }

    public String getPrice() {
        return price;
    }
}
