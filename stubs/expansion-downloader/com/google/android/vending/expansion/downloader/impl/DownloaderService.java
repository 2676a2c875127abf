/*
 * Stand-in for the expansion downloader's service base (com.google.android.vending.expansion.downloader.impl.
 * DownloaderService). Started with the game's pending intent, it asks Play licensing for the right to download;
 * the stand-in licence check always refuses, so no file is ever fetched: the service reports
 * STATE_FAILED_UNLICENSED to its client and in a notification that leads back to the game.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

public abstract class DownloaderService extends Service implements IDownloaderService {
    public static final String EXTRA_PENDING_INTENT = "EPI";
    private static final String CHANNEL = "downloader";

    private IStub mServiceStub;
    private IDownloaderClient mClient;
    private PendingIntent mPendingIntent;
    private int mState;

    public abstract String getPublicKey();

    /**
     * Unlike the library, which reads its download database and can return NO_DOWNLOAD_REQUIRED
     * without starting anything, this always starts the service and returns LVL_CHECK_REQUIRED, so
     * the licence check runs on every call.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent pendingIntent, Class<?> serviceClass)
            throws NameNotFoundException {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        Log.d(DownloadsDB.LOG_TAG, "expansion files of version " + versionCode + " missing: licence check required");
        context.startService(new Intent(context, serviceClass).putExtra(EXTRA_PENDING_INTENT, pendingIntent));
        return DownloaderClientMarshaller.LVL_CHECK_REQUIRED;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mServiceStub = DownloaderServiceMarshaller.CreateStub(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceStub.getMessenger().getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_PENDING_INTENT)) mPendingIntent = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
        checkLicence();
        return START_NOT_STICKY;
    }

    private void checkLicence() {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        new LicenseChecker(this, getPublicKey()).checkAccess(new LicenseCheckerCallback() {
            @Override
            public void dontAllow(int reason) {
                Log.w(DownloadsDB.LOG_TAG, "licence refused: " + reason);
                setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
            }
        });
    }

    private void setState(int state) {
        mState = state;
        if (mClient != null) mClient.onDownloadStateChanged(state);
        notifyState(state);
    }

    private void notifyState(int state) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Downloads", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        String text = state == IDownloaderClient.STATE_FAILED_UNLICENSED ? "Download failed: not licensed"
                : state == IDownloaderClient.STATE_PAUSED_BY_REQUEST ? "Download paused" : "Checking licence";
        builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(text).setContentIntent(mPendingIntent);
        nm.notify(CHANNEL.hashCode(), builder.build());
    }

    @Override
    public void onClientUpdated(Messenger clientMessenger) {
        mClient = DownloaderClientMarshaller.CreateProxy(clientMessenger);
        if (mState != 0) mClient.onDownloadStateChanged(mState);
    }

    @Override
    public void requestPauseDownload() {
        setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
    }

    /**
     * Runs the refusing licence check again rather than resuming a download, so the client ends at
     * STATE_FAILED_UNLICENSED once more.
     */
    @Override
    public void requestContinueDownload() {
        checkLicence();
    }

    /**
     * Only logged here; the library stores the flags, and FLAGS_DOWNLOAD_OVER_CELLULAR lets a
     * paused download go on over mobile data.
     */
    @Override
    public void setDownloadFlags(int flags) {
        Log.d(DownloadsDB.LOG_TAG, "download flags " + flags);
    }
}
