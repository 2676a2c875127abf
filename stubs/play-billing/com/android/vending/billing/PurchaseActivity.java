/*
 * Stand-in for Google Play's purchase screen, opened by the billing stand-in's buy intent. It answers UNPAID: the
 * user did not complete the purchase (RESPONSE_CODE 1, canceled). Only after a test's own
 * InAppBillingService.answerPaidForTest(true) does it record the purchase and answer with its (unsigned) data.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PurchaseActivity extends Activity {
    private static final int USER_CANCELED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        if (!InAppBillingService.answerPaid) {
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", USER_CANCELED));
        } else {
            try {
                String token = UUID.randomUUID().toString();
                JSONObject purchase = new JSONObject()
                        .put("orderId", "GPA." + Long.toString(System.nanoTime()))
                        .put("packageName", request.getStringExtra("packageName"))
                        .put("productId", request.getStringExtra("productId"))
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("developerPayload", request.getStringExtra("developerPayload"))
                        .put("purchaseToken", token);
                synchronized (InAppBillingService.OWNED) {
                    InAppBillingService.OWNED.put(token, purchase);
                }
                // Play signs the purchase data; this stub sends no real signature.
                setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", InAppBillingService.OK)
                        .putExtra("INAPP_PURCHASE_DATA", purchase.toString()).putExtra("INAPP_DATA_SIGNATURE", ""));
            } catch (JSONException e) {
                setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", InAppBillingService.ERROR));
            }
        }
        finish();
    }
}
