/*
 * Stand-in for Google Play's billing service (bound with action com.android.vending.billing.InAppBillingService.BIND
 * in package com.android.vending): billing services are not rebuilt. It keeps the purchases it has recorded per
 * app and hands out buy intents that open the stand-in PurchaseActivity, which answers UNPAID (the purchase is not
 * completed). Only a test's own call to answerPaidForTest(true) makes it answer paid.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends Service {
    public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";
    static final int OK = 0, BILLING_UNAVAILABLE = 3, ERROR = 6, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    static boolean answerPaid;
    /** Purchases recorded and not yet consumed, by purchase token. */
    static final Map<String, JSONObject> OWNED = new LinkedHashMap<String, JSONObject>();

    /** For tests only: makes the purchase screen answer paid (true) or unpaid (false, the default). */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // In this stub only the inapp type counts as supported, so a subs query gets
            // BILLING_UNAVAILABLE, unlike Play's version 3 service, which also supports
            // subscriptions.
            return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            try {
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    // Each detail here carries only productId, type and title, while Play's
                    // details also include price fields.
                    details.add(new JSONObject().put("productId", sku).put("type", type).put("title", sku).toString());
                }
            } catch (JSONException e) {
                return response(ERROR);
            }
            Bundle b = response(OK);
            b.putStringArrayList("DETAILS_LIST", details);
            return b;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            if (owned(packageName, sku) != null) return response(ITEM_ALREADY_OWNED);
            Intent screen = new Intent(InAppBillingService.this, PurchaseActivity.class)
                    .putExtra("packageName", packageName).putExtra("productId", sku).putExtra("developerPayload", developerPayload);
            Bundle b = response(OK);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, screen,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> data = new ArrayList<String>();
            synchronized (OWNED) {
                for (JSONObject p : OWNED.values()) {
                    if (packageName.equals(p.optString("packageName"))) data.add(p.toString());
                }
            }
            Bundle b = response(OK);
            // Type and continuationToken are ignored and only INAPP_PURCHASE_DATA_LIST is filled,
            // unlike Play, whose reply also holds INAPP_PURCHASE_ITEM_LIST and
            // INAPP_DATA_SIGNATURE_LIST.
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (OWNED) {
                JSONObject p = OWNED.get(purchaseToken);
                if (p == null || !packageName.equals(p.optString("packageName"))) return ITEM_NOT_OWNED;
                OWNED.remove(purchaseToken);
                return OK;
            }
        }
    };

    static JSONObject owned(String packageName, String sku) {
        synchronized (OWNED) {
            for (JSONObject p : OWNED.values()) {
                if (packageName.equals(p.optString("packageName")) && sku.equals(p.optString("productId"))) return p;
            }
        }
        return null;
    }

    static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
