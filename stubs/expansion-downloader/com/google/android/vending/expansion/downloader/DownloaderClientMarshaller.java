/*
 * Stand-in for the expansion downloader's client marshaller
 * (com.google.android.vending.expansion.downloader.DownloaderClientMarshaller): the client's stub binds to the
 * download service and turns the service's messages into IDownloaderClient calls; the proxy is the service's side.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.google.android.vending.expansion.downloader.impl.DownloadsDB;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;

    static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
            throws NameNotFoundException {
        return DownloaderService.startDownloadServiceIfRequired(context, notificationClient, serviceClass);
    }

    /** The service's side. The licence check always refuses, so no file is fetched and no progress is reported. */
    public static IDownloaderClient CreateProxy(final Messenger client) {
        return new IDownloaderClient() {
            @Override
            public void onServiceConnected(Messenger m) {
            }

            @Override
            public void onDownloadStateChanged(int newState) {
                send(client, Message.obtain(null, MSG_ONDOWNLOADSTATE_CHANGED, newState, 0));
            }

            @Override
            public void onDownloadProgress(DownloadProgressInfo p) {
            }
        };
    }

    /** Sends to the other side's messenger; one that is gone is logged. */
    static void send(Messenger to, Message msg) {
        try {
            to.send(msg);
        } catch (RemoteException e) {
            Log.w(DownloadsDB.LOG_TAG, "messenger gone", e);
        }
    }

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> downloaderService) {
        return new IStub() {
            private boolean bound;
            private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) client.onDownloadStateChanged(msg.arg1);
                }
            });
            private final ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    client.onServiceConnected(new Messenger(service));
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };

            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
                if (!bound) bound = c.bindService(new Intent(c, downloaderService), connection, Context.BIND_DEBUG_UNBIND);
            }

            @Override
            public void disconnect(Context c) {
                if (bound) c.unbindService(connection);
                bound = false;
            }
        };
    }
}
