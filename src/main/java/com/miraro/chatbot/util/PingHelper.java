package com.miraro.chatbot.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Reads the device's advertising id and its limit-ad-tracking flag from the Play services
 * advertising id service. Must run off the main thread; throws when the service can't be had.
 */
public class PingHelper {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static PingHelperResult fetch(Activity activity) throws Exception {
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Context context = activity.getApplicationContext();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("advertising id service not found");
        }
        try {
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new TimeoutException("advertising id service did not connect");
            }
            Parcel id = call(binder, IBinder.FIRST_CALL_TRANSACTION, false);
            Parcel limited = call(binder, IBinder.FIRST_CALL_TRANSACTION + 1, true);
            try {
                return new PingHelperResult(id.readString(), limited.readInt() != 0);
            } finally {
                id.recycle();
                limited.recycle();
            }
        } finally {
            context.unbindService(connection);
        }
    }

    private static Parcel call(IBinder binder, int code, boolean withArg) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (withArg) {
                data.writeInt(1);
            }
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } finally {
            data.recycle();
        }
    }

    public static class PingHelperResult {
        private final String first;
        private final boolean second;

        PingHelperResult(String first, boolean second) {
            this.first = first;
            this.second = second;
        }

        public String getFirst() {
            return first;
        }

        public boolean getSecond() {
            return second;
        }
    }
}
