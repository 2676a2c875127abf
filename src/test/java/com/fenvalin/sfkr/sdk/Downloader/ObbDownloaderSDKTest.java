/*
 * Drives the expansion-file check that runs when the game launches, using an OBB file written at
 * the path the SDK reports. If the file is one byte short of OBB_SIZE, a download starts and its
 * states reach the game through OnDownloadStateChangedCallback. setDownloadState_Export(false)
 * moves the reported state from 15 to 7, and setFlagsDownloadOverCellular_Export moves it back.
 * Stopping the activity unbinds one service connection and starting it binds that connection
 * again. If the file has exactly OBB_SIZE bytes, OnCheckXAPKZipFilesCallback gets an empty
 * payload, no download state is sent and the file stays in place.
 */
package com.fenvalin.sfkr.sdk.Downloader;

import static com.fenvalin.sfkr.example.GameExample.sent;
import static com.fenvalin.sfkr.example.GameExample.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.provider.Settings;

import com.fenvalin.sfkr.MainActivity;
import com.fenvalin.sfkr.example.GameExample;
import com.fenvalin.sfkr.sdk.SDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class ObbDownloaderSDKTest {
    /**
     * This is the byte length at which the file counts as delivered: writeObb(OBB_SIZE) launches
     * with no download, and writeObb(OBB_SIZE - 1) starts one.
     */
    private static final long OBB_SIZE = 631108953L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This must be the main OBB path the SDK checks, as the getObbFilePath_Export assertion
     * confirms.
     */
    private final File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.fenvalin.sfkr/main.1.com.fenvalin.sfkr.obb");

    @Test
    public void fileOfTheWrongSizeStartsTheDownloadWhoseRefusedLicenceReachesTheObbPanel() throws Exception {
        writeObb(OBB_SIZE - 1);
        MainActivity game = GameExample.launch();
        SDKManager sdk = SDKManager.getInstance();

        assertEquals("15", sent("OnDownloadStateChangedCallback"));
        assertNull(sent("OnCheckXAPKZipFilesCallback"));
        assertTrue(sdk.getObbFilePath_Export().endsWith("/Android/obb/com.fenvalin.sfkr/main.1.com.fenvalin.sfkr.obb"));

        sdk.setDownloadState_Export(false);
        settle(game, 100);
        assertEquals("7", sent("OnDownloadStateChangedCallback"));
        sdk.setFlagsDownloadOverCellular_Export();
        settle(game, 100);
        assertEquals("15", sent("OnDownloadStateChangedCallback"));

        // This is the baseline count: stop must remove exactly one bound connection, and start
        // must bring the count back to it.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        GameExample.controller.pause().stop();
        assertEquals(bound - 1, shadowOf(app).getBoundServiceConnections().size());
        GameExample.controller.start();
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());

        sdk.openWifiSetting_Export();
        // openWifiSetting_Export opens the system Wi-Fi settings screen through the application
        // context.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void deliveredFileIsReportedAndNothingIsDownloaded() throws Exception {
        writeObb(OBB_SIZE);

        GameExample.launch();

        assertEquals("", sent("OnCheckXAPKZipFilesCallback"));
        assertNull(sent("OnDownloadStateChangedCallback"));
        assertTrue(obb.exists());
    }

    private void writeObb(long size) throws Exception {
        // The obb folder is created first because RandomAccessFile in "rw" mode creates the file
        // but not its missing parent directories.
        obb.getParentFile().mkdirs();
        RandomAccessFile file = new RandomAccessFile(obb, "rw");
        // setLength gives the file the requested size without writing any content.
        file.setLength(size);
        file.close();
    }
}
