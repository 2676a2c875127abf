package com.privonor.android.sdk.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows an icon given as a glyph of the text.
 */
public class IconTextView extends TextView {

    /**
     * The two-argument constructor is the one used when the view is inflated from layout XML.
     */
    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
