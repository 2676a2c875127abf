/*
 * Builds a Snackbar with SnackbarBuilder over a plain View placed in a CoordinatorLayout. It
 * checks that the requested gravity ends up in the snackbar view's CoordinatorLayout layout
 * params.
 */
package com.privonor.android.sdk.ui;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The snackbar built over a view inside a coordinator layout, as the design library places it.
 */
@RunWith(RobolectricTestRunner.class)
public class SnackbarBuilderTest {

    @Test
    public void buildsOverAViewInsideACoordinatorLayout() {
        // The design library's views require an AppCompat theme, hence the themed wrapper around
        // the application context.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.support.v7.appcompat.R.style.Theme_AppCompat);
        CoordinatorLayout layout = new CoordinatorLayout(context);
        View anchor = new View(context);
        layout.addView(anchor);

        Snackbar snackbar = new SnackbarBuilder(anchor).setText("Saved").setGravity(Gravity.TOP).build();
        // Gravity.TOP is read from the snackbar view's own layout params, so the builder must set
        // it there and not on the anchor.
        assertEquals(Gravity.TOP, ((CoordinatorLayout.LayoutParams) snackbar.getView().getLayoutParams()).gravity);
    }
}
