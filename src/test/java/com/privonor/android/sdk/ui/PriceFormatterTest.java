/*
 * Pins PriceFormatter's output. formatPrice drops a zero fraction and puts each currency's sign
 * before or after the amount, uses $ for a null code and falls back to the code itself for JPY.
 * formatPriceText pads a text that has a fraction to two decimals and leaves a whole text such as
 * "7" without one. doubleToString drops a zero fraction.
 */
package com.privonor.android.sdk.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Prices: whole values without a fraction, the currency sign before or after, padded price texts.
 */
public class PriceFormatterTest {

    @Test
    public void placesTheCurrencySign() {
        assertEquals("$5", PriceFormatter.formatPrice("USD", 5f));
        assertEquals("$5.5", PriceFormatter.formatPrice(null, 5.5f));
        // The pound sign comes back as the HTML entity text, not as the character.
        assertEquals("&pound;3", PriceFormatter.formatPrice("GBP", 3f));
        assertEquals("100₽", PriceFormatter.formatPrice("RUB", 100f));
        assertEquals("10JPY", PriceFormatter.formatPrice("JPY", 10f));
    }

    @Test
    public void padsPriceTextsToTwoDecimals() {
        assertEquals("$5.50", PriceFormatter.formatPriceText("USD", "5.5"));
        // A longer fraction is cut to two decimals: "5.000" becomes "5.00".
        assertEquals("$5.00", PriceFormatter.formatPriceText("USD", "5.000"));
        assertEquals("$5.25", PriceFormatter.formatPriceText("USD", "5.25"));
        assertEquals("R$7", PriceFormatter.formatPriceText("BRL", "7"));
        assertEquals("120", PriceFormatter.doubleToString(120d));
        assertEquals("0.5", PriceFormatter.doubleToString(0.5d));
    }
}
