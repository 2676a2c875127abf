/*
 * Stand-in for the expansion downloader's progress report (com.google.android.vending.expansion.downloader.DownloadProgressInfo).
 * The stand-in service never downloads, so it makes none.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining;
    public float mCurrentSpeed;
}
