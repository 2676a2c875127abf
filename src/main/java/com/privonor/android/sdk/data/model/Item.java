/*
 * Turns one balance-history row into display text: the id as a transaction id, the date through
 * DateUtils, and balance and price through PriceFormatter.
 */
package com.privonor.android.sdk.data.model;

import com.privonor.android.sdk.ui.DateUtils;
import com.privonor.android.sdk.ui.PriceFormatter;

import java.util.Map;

/**
 * One operation of the balance history; its description is the label of its type.
 */
public class Item {

    private int id;
    private String date;
    private String type;
    private String purchase;
    private double balance;
    private float price;
    private String currency;

    public int getId() {
        return id;
    }

    public String getTransactionId() {
        // The numeric id as decimal text, e.g. 42 gives "42".
        return String.valueOf(id);
    }

    public String getDate() {
        return DateUtils.formatIsoDateTime("", date);
    }

    public String getDescription(Map<String, String> labels) {
        // The key is "balance_history_" plus the type, e.g. type "deposit" looks up
        // balance_history_deposit; a label absent from the map gives null.
        return labels.get("balance_history_" + type);
    }

    public String getPurchase() {
        return purchase;
    }

    public String getBalance(String currencyName) {
        return String.format("%s %s", PriceFormatter.doubleToString(balance), currencyName);
    }

    public String getPrice() {
        return PriceFormatter.formatPrice(currency, price);
    }
}
