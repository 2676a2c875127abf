/*
 * Wraps Play's billing service for in-app products: startSetup binds the service and checks API
 * version 3 support, and the purchase, inventory and consume calls then talk to it through
 * mService. The fields mSetupDone, mDisposed and mService are shared by every operation and
 * checked together by ready(), so startSetup must have reported success before anything else is
 * called. A purchase spans two calls: launchPurchaseFlow records mRequestCode and
 * mPurchaseListener, and a() matches the later activity result against them. Inventory is built by
 * paging getPurchases with continuation tokens, then fetching details only for the SKUs owned.
 * dispose unbinds and leaves the helper refusing further operations.
 */
package com.fenvalin.sfkr.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing helper (Play billing API version 3, in-app products). It never throws: every outcome, failures
 * included, reaches the listener as an IabResult. The asynchronous calls run on the main thread after the caller
 * returns. a(int, int, Intent) is the activity-result handler of the purchase flow.
 */
public class IabHelper {
    /**
     * Codes the billing service returns; 3 is also what startSetup reports itself when the service
     * cannot be found or bound.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Negative codes made here in the helper, apart from the codes the service returns.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    /**
     * Every service call in this class passes this type, so only in-app products are ever queried
     * or bought.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";

    boolean mDebugLog = false;
    String mDebugTag = "IabHelper";
    /**
     * mSetupDone turns true only after the service connected and reported version 3 support;
     * dispose clears it. Nothing resets mDisposed, and ready() refuses every operation once it is
     * set.
     */
    boolean mSetupDone = false;
    boolean mDisposed = false;

    /**
     * Application context, so the binding does not keep an activity alive; dispose sets it to
     * null.
     */
    Context mContext;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * The async methods post their service calls here, so those binder calls run on the main
     * thread and hold it while they wait.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * One purchase is tracked at a time: a non-null mPurchaseListener means a buy flow is in
     * progress, and a second launch replaces the first.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /** On success, callbackFuncName carries the purchase's JSON data and callbackObjName its signature. */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info, String callbackFuncName, String callbackObjName);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Purchase signatures are not checked here: GoogleSDK.verifyPurchase decides, so the key is not kept. */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * The listener is called synchronously when the service cannot be resolved or bound, otherwise
     * later from onServiceConnected.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing mService makes ready() fail while mSetupDone stays true, until a new
                // connection sets mService again.
                logDebug("Billing service disconnected.");
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection arriving after dispose is ignored, so mService is not set again and
                // the listener is not called.
                if (mDisposed) return;
                logDebug("Billing service connected.");
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // Any non-zero answer leaves mSetupDone false and hands the service's own code
                    // to the listener.
                    int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Resolving first makes a device without the billing service fail at once instead of
        // attempting the bind.
        if (!mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                && mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // Binding started: the outcome arrives later in onServiceConnected.
            return;
        }
        // Cleared so dispose does not unbind a connection that was never bound.
        mServiceConn = null;
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
    }

    public void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        // The mContext check keeps a second dispose from using the context it already set to null.
        if (mServiceConn != null && mContext != null) {
            mContext.unbindService(mServiceConn);
        }
        mDisposed = true;
        mContext = null;
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Failures before the buy screen opens reach the listener synchronously; otherwise the outcome
     * arrives only when the caller passes the activity result for requestCode to a().
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        if (!ready("launchPurchaseFlow")) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up."), null, null, null);
            return;
        }
        try {
            logDebug("Constructing buy intent for " + sku);
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            // A bundle without RESPONSE_CODE counts as success here.
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null, null, null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Recorded before the intent is sent so a() can match the result; both exception paths
            // clear the listener so a late result is ignored.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (SendIntentException e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null, null, null);
        } catch (RemoteException e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null, null, null);
        }
    }

    /**
     * Handles the purchase flow's activity result. Returns false when the result was this helper's and has been
     * handled (the outcome goes to the purchase listener), true when it was not for a purchase in progress.
     */
    public boolean a(int requestCode, int resultCode, Intent data) {
        // Example: a flow launched with request code 10001 is handled only for 10001; the listener
        // is cleared before reporting, so a repeated delivery returns true and is not reported
        // twice.
        if (requestCode != mRequestCode || mPurchaseListener == null) return true;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        // Checked before resultCode, so a flow that ends with no data reports a bad response even
        // when it was cancelled.
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null, null, null);
            return false;
        }
        // Extras without RESPONSE_CODE count as success.
        int responseCode = getResponseCodeFromIntent(data);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        // Only this branch delivers a Purchase, together with the raw JSON and signature for
        // checking elsewhere.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            logDebug("Successful resultcode from purchase activity.");
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null, null, null);
                return false;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(purchaseData);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null, null, null);
                return false;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase, purchaseData, dataSignature);
        } else if (resultCode == Activity.RESULT_OK) {
            // The activity succeeded but the service refused: its code is passed on unchanged.
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null, null, null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null, null, null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null, null, null);
        }
        return false;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready("queryInventory")) {
                    listener.onQueryInventoryFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up."), null);
                    return;
                }
                Inventory inv = new Inventory();
                IabResult result = queryInventory(inv);
                if (!mDisposed) listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                IabResult result = consume(purchase);
                if (!mDisposed) listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * No ready() check of its own: queryInventoryAsync checks before calling. Example: the first
     * getPurchases page returns token "t", the next call passes "t", and paging stops when the
     * token is null or empty.
     */
    IabResult queryInventory(Inventory inv) {
        try {
            String continueToken = null;
            do {
                Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
                int response = getResponseCodeFromBundle(ownedItems);
                if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Error refreshing inventory (querying owned items).");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                // Purchases added from earlier pages stay in inv even though this result is an
                // error.
                if (purchaseDataList == null) return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    inv.addPurchase(new Purchase(purchaseDataList.get(i)));
                }
                continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
            } while (continueToken != null && continueToken.length() > 0);

            List<String> skuList = inv.getAllOwnedSkus();
            // With no owned SKUs the details call is skipped and the result is still success.
            if (!skuList.isEmpty()) {
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skuList));
                Bundle skuDetails = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
                ArrayList<String> details = skuDetails.getStringArrayList("DETAILS_LIST");
                // The code comes from the bundle, so it is 0 when the bundle has no RESPONSE_CODE
                // even though this is the error path.
                if (details == null) return new IabResult(getResponseCodeFromBundle(skuDetails), "Error refreshing inventory (querying prices of items).");
                for (String json : details) {
                    inv.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
                }
            }
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
    }

    IabResult consume(Purchase purchase) {
        if (!ready("consume")) return new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up.");
        String token = purchase.getToken();
        // The token is checked before any service call; null or empty gives MISSING_TOKEN.
        if (token == null || token.equals("")) return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        try {
            logDebug("Consuming sku: " + purchase.getSku() + ", token: " + token);
            int response = mService.consumePurchase(3, mContext.getPackageName(), token);
            if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Error consuming sku " + purchase.getSku());
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
        }
    }

    /**
     * Absent means success; a Long is narrowed to int, any other value is taken as an Integer.
     */
    int getResponseCodeFromBundle(Bundle b) {
        Object o = b.get("RESPONSE_CODE");
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        return o instanceof Long ? (int) ((Long) o).longValue() : (Integer) o;
    }

    int getResponseCodeFromIntent(Intent i) {
        Bundle extras = i.getExtras();
        return extras == null ? BILLING_RESPONSE_RESULT_OK : getResponseCodeFromBundle(extras);
    }

    private boolean ready(String operation) {
        // All three must hold: setup finished, not disposed, and a connected service.
        if (mSetupDone && !mDisposed && mService != null) return true;
        logDebug("Illegal state for operation (" + operation + "): IAB helper is not set up.");
        return false;
    }

    void logDebug(String msg) {
        // Nothing is logged unless enableDebugLogging(true) was called.
        if (mDebugLog) Log.d(mDebugTag, msg);
    }
}
