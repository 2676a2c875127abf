/*
 * Builds a Snackbar through chained setters for text, duration, gravity and colours, and applies
 * them to the snackbar's view when build is called. The defaults are empty text, long duration,
 * bottom gravity, a grey background and white text. build only creates and styles the snackbar;
 * the caller still has to show it, and a tap on it dismisses it.
 */
package com.privonor.android.sdk.ui;

import android.graphics.Color;
import android.support.design.R;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SnackbarBuilder {

    /**
     * Anchor from which Snackbar.make finds a parent; it also holds the built snackbar as a tag.
     */
    private View view;
    private String text;
    private int backgroundColor;
    private int textColor;
    private int duration;
    private int gravity;

    public SnackbarBuilder(View view) {
        this.view = view;
        //default values
        this.text = "";
        this.duration = Snackbar.LENGTH_LONG;
        this.gravity = Gravity.BOTTOM;
        this.backgroundColor = Color.GRAY;
        this.textColor = Color.WHITE;
    }

    public SnackbarBuilder setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * Takes one of the Snackbar.LENGTH_ constants, passed straight to Snackbar.make.
     */
    public SnackbarBuilder setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /**
     * A Gravity value such as Gravity.TOP, written into the snackbar view's layout params by
     * build.
     */
    public SnackbarBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public SnackbarBuilder setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public SnackbarBuilder setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    public Snackbar build() {
        // Snackbar.make searches up from view for a CoordinatorLayout or the window's content
        // frame, and throws IllegalArgumentException if it finds neither. The tag set below uses
        // snackbar_text only as a key, and each later build on the same view replaces it.
        final Snackbar snackbar = Snackbar.make(view, text, duration);
        // The snackbar manager holds a snackbar waiting behind the shown one only weakly; the view
        // keeps it, or a garbage collection in between drops the message.
        view.setTag(R.id.snackbar_text, snackbar);
        View sbView = snackbar.getView();
        // The snackbar view sits in a CoordinatorLayout when the anchor is inside one, else in a
        // FrameLayout.
        ViewGroup.LayoutParams params = sbView.getLayoutParams();
        if (params instanceof CoordinatorLayout.LayoutParams) {
            ((CoordinatorLayout.LayoutParams) params).gravity = gravity;
        } else {
            ((FrameLayout.LayoutParams) params).gravity = gravity;
        }
        // Setting the modified params back is what makes the view apply the new gravity.
        sbView.setLayoutParams(params);
        sbView.setBackgroundColor(backgroundColor);
        // The message TextView is found by the support library's snackbar_text id inside the
        // snackbar layout.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(textColor);
        // A tap anywhere on the snackbar dismisses it early, on top of any timeout from the
        // duration.
        sbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        return snackbar;
    }
}
