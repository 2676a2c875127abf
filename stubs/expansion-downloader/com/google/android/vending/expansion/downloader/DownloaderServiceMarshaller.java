/*
 * Stand-in for the expansion downloader's service marshaller
 * (com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller): the proxy sends the client's
 * requests to the download service's messenger, whose stub turns them into IDownloaderService calls.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderServiceMarshaller {
    private static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
    private static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
    private static final int MSG_SET_DOWNLOAD_FLAGS = 3;
    private static final int MSG_REQUEST_CLIENT_UPDATE = 4;

    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            @Override
            public void requestPauseDownload() {
                DownloaderClientMarshaller.send(service, Message.obtain(null, MSG_REQUEST_PAUSE_DOWNLOAD));
            }

            @Override
            public void requestContinueDownload() {
                DownloaderClientMarshaller.send(service, Message.obtain(null, MSG_REQUEST_CONTINUE_DOWNLOAD));
            }

            @Override
            public void setDownloadFlags(int flags) {
                DownloaderClientMarshaller.send(service, Message.obtain(null, MSG_SET_DOWNLOAD_FLAGS, flags, 0));
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                Message msg = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
                msg.replyTo = clientMessenger;
                DownloaderClientMarshaller.send(service, msg);
            }
        };
    }

    public static IStub CreateStub(final IDownloaderService service) {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_REQUEST_PAUSE_DOWNLOAD: service.requestPauseDownload(); break;
                    case MSG_REQUEST_CONTINUE_DOWNLOAD: service.requestContinueDownload(); break;
                    case MSG_SET_DOWNLOAD_FLAGS: service.setDownloadFlags(msg.arg1); break;
                    case MSG_REQUEST_CLIENT_UPDATE: service.onClientUpdated(msg.replyTo); break;
                    default: super.handleMessage(msg);
                }
            }
        });
        return new IStub() {
            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
            }

            @Override
            public void disconnect(Context c) {
            }
        };
    }
}
