/*
 * Stand-in for the expansion downloader's helpers (com.google.android.vending.expansion.downloader.Helpers):
 * expansion file names and paths under the app's OBB folder, and the progress texts.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class Helpers {
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** The file's path in the app's OBB folder: Android/obb/<package> on the shared storage. */
    public static String generateSaveFileName(Context c, String fileName) {
        return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName() + File.separator + fileName;
    }

    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(c, fileName));
        if (file.exists()) {
            if (file.length() == fileSize) return true;
            if (deleteFileOnMismatch) file.delete();
        }
        return false;
    }

    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        if (overallTotal == 0) return "";
        return String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / 1048576f, overallTotal / 1048576f);
    }

    /** Kilobytes per second, from bytes per millisecond. */
    public static String getSpeedString(float bytesPerMillisecond) {
        return String.format(Locale.US, "%.2f", bytesPerMillisecond * 1000 / 1024);
    }

    /** h:mm:ss from an hour on, else m:ss. */
    public static String getTimeRemaining(long durationInMilliseconds) {
        long s = durationInMilliseconds / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    /** The stand-in ships no per-state texts; the framework's "unknown" text stands for each state. */
    public static int getDownloaderStringResourceIDFromState(int state) {
        return android.R.string.unknownName;
    }
}
