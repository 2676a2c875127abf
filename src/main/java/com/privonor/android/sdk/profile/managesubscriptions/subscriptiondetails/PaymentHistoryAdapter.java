/*
 * Feeds a RecyclerView with one row per Charge by inflating a payment history row layout and
 * filling its three text views. The fragment creates it with an empty list and later swaps in data
 * through setItems, which redraws every row. The RecyclerView callbacks delegate to the typed
 * buildViewHolder and bindItemView methods, which work on PaymentViewHolder.
 */
package com.privonor.android.sdk.profile.managesubscriptions.subscriptiondetails;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privonor.android.sdk.R;
import com.privonor.android.sdk.data.model.Charge;

import java.util.List;

class PaymentHistoryAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference and read directly by getItemCount and getItem, so it must not be null.
     * setItems replaces it.
     */
    private List<Charge> items;
    private LayoutInflater inflater;

    PaymentHistoryAdapter(Context context, List<Charge> items) {
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public PaymentViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching to the parent, because the RecyclerView attaches rows itself.
        View view = inflater.inflate(R.layout.privonor_item_payment_history, parent, false);
        return new PaymentViewHolder(view);
    }

    public void bindItemView(PaymentViewHolder holder, int position) {
        final Charge charge = getItem(position);
        // Fills the three columns in order: the charge's creation date, its payment method and its
        // charge status.
        holder.dateText.setText(charge.getDateCreate());
        holder.methodText.setText(charge.getPaymentMethod());
        holder.priceText.setText(charge.getChargeStatus());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds PaymentViewHolder instances.
        bindItemView((PaymentViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private Charge getItem(int position) {
        return items.get(position);
    }

    void setItems(List<Charge> items) {
        this.items = items;
        // Rebinds every row, since no finer change notification is given.
        notifyDataSetChanged();
    }

    class PaymentViewHolder extends RecyclerView.ViewHolder {

        TextView dateText, methodText, priceText;

        PaymentViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tvDate);
            methodText = (TextView) itemView.findViewById(R.id.tvPaymentMethod);
            priceText = (TextView) itemView.findViewById(R.id.tvPrice);
        }
    }

}
