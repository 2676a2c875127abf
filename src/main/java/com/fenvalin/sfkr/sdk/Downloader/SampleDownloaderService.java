package com.fenvalin.sfkr.sdk.Downloader;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The download service the expansion-file library starts for this app's OBB file.
 */
public class SampleDownloaderService extends DownloaderService {
    // The app's licensing key from the Play Console
    private static final String BASE64_PUBLIC_KEY = "YOUR_LVL_PUBLIC_KEY";

    /**
     * The expansion-file library asks for the app's Base64 licensing public key here.
     */
    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }
}
