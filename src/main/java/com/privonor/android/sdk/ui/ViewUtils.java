/*
 * Two thin helpers over the support library: one looks up a color by resource id, the other
 * applies a text appearance style to a TextView.
 */
package com.privonor.android.sdk.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.widget.TextView;

public class ViewUtils {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static void applyTextStyle(Context context, TextView textView, int styleRes) {
        TextViewCompat.setTextAppearance(textView, styleRes);
    }
}
