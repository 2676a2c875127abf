package com.privonor.android.sdk.core.model.orders;

/**
 * What the payment system step shows: the order summary, the fields and the countries.
 */
public class OrderBundle {

    private OrderSummary summary;
    private OrderFields fields;
    private CountryData countries;

    /**
     * The set overload is picked by the argument's compile-time type, and each one replaces only
     * its own part.
     */
    public void set(OrderSummary summary) {
        this.summary = summary;
    }

    public void set(OrderFields fields) {
        this.fields = fields;
    }

    public void set(CountryData countries) {
        this.countries = countries;
    }

    public OrderSummary getSummary() {
        return summary;
    }

    public OrderFields getFields() {
        return fields;
    }
}
