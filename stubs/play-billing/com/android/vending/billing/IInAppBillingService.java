/*
 * Stand-in for Google Play's in-app billing service interface (com.android.vending.billing.IInAppBillingService,
 * an AIDL interface, version 3): only the calls IabHelper makes. The stand-in is served in the same process, so the
 * Stub hands out itself instead of a marshalling proxy.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) return (IInAppBillingService) local;
            // A binder from another process throws here, unlike the generated AIDL stub, which
            // wraps it in a marshalling proxy.
            throw new UnsupportedOperationException("the billing stand-in is served in-process only");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
