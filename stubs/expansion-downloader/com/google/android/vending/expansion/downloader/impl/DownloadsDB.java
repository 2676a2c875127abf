/* Stand-in for the expansion downloader's download database (com.google.android.vending.expansion.downloader.impl.DownloadsDB); only its log tag is used. */
package com.google.android.vending.expansion.downloader.impl;

public class DownloadsDB {
    public static final String LOG_TAG = "LVLDL";
}
