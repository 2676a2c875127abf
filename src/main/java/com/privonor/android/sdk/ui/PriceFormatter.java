/*
 * Turns a price and a currency code into display text by putting a symbol before or after the
 * number. The public methods differ only in how the number becomes text: a whole float loses its
 * fraction, a string gets its decimals padded, or the text is used as given. All of them then pass
 * through applyCurrencySymbol, which treats a null currency as USD.
 */
package com.privonor.android.sdk.ui;

public class PriceFormatter {

    public static String formatPrice(String priceCurrency, float price){
        return applyCurrencySymbol(priceCurrency, floatToString(price));
    }

    // Pads the fractional part to two digits ("5.0" -> "5.00", "5.5" -> "5.50").
    public static String formatPriceText(String priceCurrency, String priceText) {
        String value = priceText;
        // split takes a regular expression, so the dot is escaped; "12" yields one part and is
        // left unchanged. A non-numeric fraction such as "5.5a" makes Integer.parseInt throw
        // NumberFormatException.
        String[] integers = priceText.split("\\.");
        if (integers.length > 1){
            // An all-zero fraction such as "5.000" collapses to "5.00". A fraction like "5.05" or
            // "5.123" passes through unchanged.
            if (Integer.parseInt(integers[1]) == 0) value = String.format("%s.%s", integers[0], "00");
            else if(integers[1].length() == 1) value = String.format("%s%s", priceText, "0");
        }
        return applyCurrencySymbol(priceCurrency, value);
    }

    public static String formatPriceWithSymbol(String priceCurrency, String priceText) {
        return applyCurrencySymbol(priceCurrency, priceText);
    }

    private static String applyCurrencySymbol(String priceCurrency, String priceText) {
        String priceWithSymbol;
        if (priceCurrency == null) priceCurrency = "USD";
        // Unknown codes are appended after the number as given, so 10 with "CHF" becomes "10CHF".
        // AUD shares the dollar sign with USD.
        switch (priceCurrency){
            case "USD":
                priceWithSymbol = "$" + priceText;
                break;
            case "EUR":
                priceWithSymbol = "€" + priceText;
                break;
            case "GBP":
                // The pound sign is written as an HTML entity, so this text shows the sign only
                // when it is rendered as HTML.
                priceWithSymbol = "&pound;" + priceText;
                break;
            case "AUD":
                priceWithSymbol = "$" + priceText;
                break;
            case "BRL":
                priceWithSymbol = "R$" + priceText;
                break;
            // RUB and CNY are the codes whose symbol follows the number, for example "99₽".
            case "RUB":
                priceWithSymbol = priceText + "₽";
                break;
            case "KRW":
                priceWithSymbol = "₩" + priceText;
                break;
            case "CNY":
                priceWithSymbol = priceText + "元";
                break;
            case "VEF":
                priceWithSymbol = "Bs" + priceText;
                break;
            default:
                priceWithSymbol = priceText + priceCurrency;
        }
        return priceWithSymbol;
    }

    /**
     * The cast truncates toward zero. If the result equals the value, as with 5.0f, the output is
     * "5". Otherwise %s uses the float's own text, so 5.5f gives "5.5" and 0.0005f gives "5.0E-4".
     */
    private static String floatToString(float value) {
        long ceil = (long) value;
        if (value == ceil) return String.format("%d", ceil);
        return String.format("%s", value);
    }

    /**
     * Applies the same rule to doubles: 12.0 gives "12" and 12.25 gives "12.25".
     */
    public static String doubleToString(double balance) {
        long ceil = (long) balance;
        if (balance == ceil) return String.format("%d", ceil);
        return String.format("%s", balance);
    }
}
