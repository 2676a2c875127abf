/*
 * Checks PermissionHelper on a launched game activity for the two storage permissions, write and
 * then read external storage. When they are missing, checkPermissions shows an alert dialog.
 * Clicking the dialog's negative button and then running the main looper records one permission
 * request, with request code 1, for both permissions in that order. When both permissions are
 * granted beforehand, neither checkPermissions nor requestPermissions shows a dialog or requests
 * anything.
 */
package com.fenvalin.sfkr.billing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;

import com.fenvalin.sfkr.MainActivity;
import com.fenvalin.sfkr.example.GameExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    /**
     * The order matters because assertArrayEquals compares this array element by element with the
     * requested one.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void missingPermissionsShowTheDialogWhoseConfirmRequestsThem() {
        MainActivity game = GameExample.launch();

        PermissionHelper.getInstance(game).checkPermissions();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The button that leads to the request is the dialog's negative one.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // The looper is idled so that work posted by the click runs before the last request is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
    }

    @Test
    public void grantedPermissionsShowNothingAndRequestNothing() {
        MainActivity game = GameExample.launch();
        shadowOf(game.getApplication()).grantPermissions(STORAGE);

        PermissionHelper.getInstance(game).checkPermissions();
        PermissionHelper.getInstance(game).requestPermissions();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(game).getLastRequestedPermission());
    }
}
