/*
 * Builds the order summary card by inflating a fixed layout and filling it from a CheckoutSummary
 * and a map of display strings looked up by fixed keys. Amounts come from the summary's Finance
 * object as preformatted text. The two helpers decide whether each optional amount row is shown or
 * hidden. After that, one view per purchase item, built by CheckoutSummaryAdapter, is appended
 * into a LinearLayout container. Everything is static and keeps no state between calls, so each
 * call returns a newly inflated view.
 */
package com.privonor.android.sdk.view.checkout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privonor.android.sdk.R;
import com.privonor.android.sdk.api.model.checkout.CheckoutSummary;
import com.privonor.android.sdk.view.adapter.CheckoutSummaryAdapter;

import java.util.HashMap;

/**
 * Builds the order summary view
 */
public class OrderSummaryBuilder {

    public static View buildOrderSummary(Context context, CheckoutSummary checkoutInfo, HashMap<String, String> strings, String paymentInstructionDescription) {
        // Inflating with a null root returns the layout's own root view, unattached; the caller
        // must add it to a parent.
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.privonor_checkout_summary, null);

        TextView tvOrderSummary = (TextView) v.findViewById(R.id.privonor_tv_orderSummary);
        TextView tvSubtotal = (TextView) v.findViewById(R.id.privonor_tv_subtotal);
        TextView tvSubtotalValue = (TextView) v.findViewById(R.id.privonor_tv_subtotal_value);
        TextView tvTotal = (TextView) v.findViewById(R.id.privonor_tv_total);
        TextView tvTotalValue = (TextView) v.findViewById(R.id.privonor_tv_total_value);

        tvOrderSummary.setText(strings.get("payment_summary_header"));

        tvSubtotal.setText(strings.get("payment_summary_subtotal"));
        // Subtotal and total are written without a null check, unlike the optional rows below.
        tvSubtotalValue.setText(checkoutInfo.getFinance().getSubtotal().getFormatted());

        TextView tvDiscount = (TextView) v.findViewById(R.id.privonor_tv_discount);
        TextView tvDiscountValue = ((TextView) v.findViewById(R.id.privonor_tv_discount_price));

        // Discount, sales tax, VAT and user balance all go through setOptionalRow, so each of
        // these rows disappears when its amount is missing or zero.
        setOptionalRow(checkoutInfo.getFinance().getDiscount(), strings.get("payment_summary_discount"), tvDiscount, tvDiscountValue);

        TextView tvFee = (TextView) v.findViewById(R.id.privonor_tv_fee);
        TextView tvFeeValue = ((TextView) v.findViewById(R.id.privonor_tv_fee_price));
        // The fee uses setRow instead, so a zero fee is still shown with its formatted value, and
        // its row is hidden only when the fee is null.
        setRow(checkoutInfo.getFinance().getFee(), strings.get("payment_summary_fee"), tvFee, tvFeeValue);

        TextView tvTax = (TextView) v.findViewById(R.id.privonor_tv_tax);
        TextView tvTaxValue = ((TextView) v.findViewById(R.id.privonor_tv_tax_price));
        setOptionalRow(checkoutInfo.getFinance().getSalesTax(), strings.get("payment_summary_sales_tax_user"), tvTax, tvTaxValue);

        TextView tvVat = (TextView) v.findViewById(R.id.privonor_tv_vat);
        TextView tvVatValue = ((TextView) v.findViewById(R.id.privonor_tv_vat_price));
        setOptionalRow(checkoutInfo.getFinance().getVat(), strings.get("payment_summary_vat_user"), tvVat, tvVatValue);

        TextView tvBalance = (TextView) v.findViewById(R.id.privonor_tv_balance);
        TextView tvBalanceValue = ((TextView) v.findViewById(R.id.privonor_tv_balance_price));
        setOptionalRow(checkoutInfo.getFinance().getUserBalance(), strings.get("user_balance_label"), tvBalance, tvBalanceValue);

        tvTotal.setText(strings.get("payment_summary_total"));
        tvTotalValue.setText(checkoutInfo.getFinance().getTotal().getFormatted());

        // This string is passed to getItems to build the item list that the adapter renders.
        String date = strings.get("subscription_notify_note_date");

        CheckoutSummaryAdapter summary = new CheckoutSummaryAdapter(context, checkoutInfo.getPurchase().getItems(date), strings, paymentInstructionDescription);

        LinearLayout container = (LinearLayout) v.findViewById(R.id.privonor_ll_summary_item_container);

        // Rows are added straight into the LinearLayout rather than shown through a ListView, so
        // every item view is created at once. With three items, three views are appended in
        // adapter order.
        for (int i = 0; i < summary.getCount(); i++) {
            container.addView(summary.getView(i, null, null));
        }

        return v;
    }

    private static void setOptionalRow(CheckoutSummary.Finance.Amount info, String label, TextView labelView, TextView valueView) {
        // The row container is two levels above the label. A null amount or one whose value is 0
        // hides that whole row. Any other value shows the row and fills both label and formatted
        // amount, so the row is visible again if this view was hidden earlier.
        if (info == null || info.getValue() == 0) {
            ((View) labelView.getParent().getParent()).setVisibility(View.GONE);
        } else {
            ((View) labelView.getParent().getParent()).setVisibility(View.VISIBLE);
            labelView.setText(label);
            valueView.setText(info.getFormatted());
        }
    }

    /**
     * Hides the row only for a null amount. Otherwise it sets the texts and leaves the row's
     * visibility as it already is.
     */
    private static void setRow(CheckoutSummary.Finance.Amount info, String label, TextView labelView, TextView valueView) {
        if (info == null) {
            ((View) labelView.getParent().getParent()).setVisibility(View.GONE);
        } else {
            labelView.setText(label);
            valueView.setText(info.getFormatted());
        }
    }
}
