/*
 * Holds one subscription offer's price, period, dates and hold data. The date getters return the
 * raw strings, and the price is formatted through PriceFormatter. getOfferType classifies the
 * offer: special terms take precedence over the offerKind string, which maps to BEST_DEAL or
 * RECOMMENDED, and anything else gives NONE.
 */
package com.privonor.android.sdk.data.model;

import com.privonor.android.sdk.ui.PriceFormatter;

import java.util.List;

public class SubscriptionOffer {

    private int periodCount;
    private float price;
    private float fullPrice;
    private boolean renewable;
    private String startDate;
    private String currency;
    private String periodUnit;
    private String endDate;
    private String paymentDate;
    private String holdLimit;
    private String offerKind;
    private String holdReason;
    private List<String> holdDates;

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getNextPaymentDate() {
        return paymentDate;
    }

    public String getFormattedPrice() {
        return PriceFormatter.formatPrice(currency, price);
    }

    public String getPeriod() {
        // For example, periodCount 1 with periodUnit "year" gives "1 year", and a null unit gives
        // "1 null".
        return String.format("%s %s", periodCount, periodUnit);
    }

    public boolean isRenewable() {
        return renewable;
    }

    public String getHoldLimit() {
        return holdLimit;
    }

    /**
     * True when the price differs from the full price, when a hold reason is set, or when there
     * are hold dates. For example, price 9.99 with fullPrice 9.99, a null holdReason and empty
     * holdDates gives false.
     */
    private boolean hasSpecialTerms() {
        // Data without hold dates leaves holdDates null, which counts as no hold dates.
        return fullPrice != price || holdReason != null || (holdDates != null && !holdDates.isEmpty());
    }

    public OfferType getOfferType() {
        // Takes precedence over offerKind: "best_deal" with fullPrice 20 and price 15 still
        // returns SPECIAL_OFFER.
        if (hasSpecialTerms()) return OfferType.SPECIAL_OFFER;
        // The null guard is needed because a switch on a null String throws a
        // NullPointerException. Matching is exact and case-sensitive, so any other string falls
        // through to NONE.
        if (offerKind != null) {
            switch (offerKind) {
                case "best_deal":
                    return OfferType.BEST_DEAL;
                case "recommended":
                    return OfferType.RECOMMENDED;
            }
        }
        return OfferType.NONE;
    }
}
