/* Stand-in for Facebook's analytics logger (com.facebook.appevents.AppEventsLogger): events go to the log. */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public final class AppEventsLogger {
    private final String packageName;

    private AppEventsLogger(String packageName) {
        this.packageName = packageName;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context.getPackageName());
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i("AppEventsLogger", packageName + " fb_mobile_purchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
    }
}
