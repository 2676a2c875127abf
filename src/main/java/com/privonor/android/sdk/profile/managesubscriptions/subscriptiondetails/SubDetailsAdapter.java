/*
 * Shows label and value rows in a RecyclerView. Each item is a String array with the label at
 * index 0 and the value at index 1. The fragment uses two instances, one for subscription details
 * and one for payment details. Each starts with an empty list and gets its data through setItems.
 */
package com.privonor.android.sdk.profile.managesubscriptions.subscriptiondetails;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privonor.android.sdk.R;

import java.util.List;

class SubDetailsAdapter extends RecyclerView.Adapter {

    private List<String[]> items;
    private LayoutInflater inflater;

    SubDetailsAdapter(Context context, List<String[]> items) {
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public DetailsViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.privonor_item_sub_details, parent, false);
        return new DetailsViewHolder(view);
    }

    public void bindItemView(DetailsViewHolder holder, int position) {
        // An array with fewer than two entries throws on indexing. For example, {"Plan",
        // "Monthly"} puts "Plan : " in the title view and "Monthly" in the value view.
        final String[] subDetails = getItem(position);

        String title = subDetails[0] + " : ";
        holder.titleText.setText(title);
        holder.valueText.setText(subDetails[1]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only builds DetailsViewHolder instances.
        bindItemView((DetailsViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private String[] getItem(int position) {
        return items.get(position);
    }

    /**
     * Stores the given list by reference and redraws all rows.
     */
    void setItems(List<String[]> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    class DetailsViewHolder extends RecyclerView.ViewHolder {

        TextView titleText, valueText;

        DetailsViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.text1);
            valueText = (TextView) itemView.findViewById(R.id.text2);
        }
    }

}
