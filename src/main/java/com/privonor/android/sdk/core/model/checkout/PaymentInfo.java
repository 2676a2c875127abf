package com.privonor.android.sdk.core.model.checkout;

import com.privonor.android.sdk.api.model.checkout.CheckoutData;
import com.privonor.android.sdk.api.model.checkout.CheckoutSummary;
import com.privonor.android.sdk.data.model.payment.PaymentStatus;

import org.json.JSONObject;

/**
 * One checkout answer: a form (sent on at once when auto-submit is set), a payment status, or a
 * token of the web checkout page.
 */
public class PaymentInfo extends CheckoutData {

    private boolean autoSubmit;
    private InfoType type;
    /**
     * The status is created up front, so getStatus is never null, even when the answer has no
     * status object.
     */
    private PaymentStatus status = new PaymentStatus();
    private CheckoutSummary summary;
    private String token;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        autoSubmit = jsonObject.optBoolean("auto_submit");
        // Any type other than "status", including a missing one, counts as FORM.
        type = "status".equals(jsonObject.optString("type")) ? InfoType.STATUS : InfoType.FORM;
        // An absent token reads as an empty string, not null.
        token = jsonObject.optString("token");
        JSONObject statusObj = jsonObject.optJSONObject("status");
        if (statusObj != null) {
            status.parse(statusObj);
        }
        JSONObject summaryObj = jsonObject.optJSONObject("summary");
        if (summaryObj != null) {
            // A new summary is built on each parse that has one, while status is reused and parsed
            // over.
            summary = new CheckoutSummary();
            summary.parse(summaryObj);
        }
    }

    public boolean isAutoSubmit() {
        return autoSubmit;
    }

    public InfoType getType() {
        return type;
    }

    public PaymentStatus getStatus() {
        return status;
    }

    /**
     * Null when the answer has no summary.
     */
    public CheckoutSummary getSummary() {
        return summary;
    }

    public String getToken() {
        return token;
    }
}
