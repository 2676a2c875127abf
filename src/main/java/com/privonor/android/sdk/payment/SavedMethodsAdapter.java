/*
 * Lists the user's saved payment methods in a RecyclerView, one row per PrePaymentItem with an
 * icon, a title and a subtitle. bindHolder stores each item's option id, payment method id and
 * param on the row as three keyed tags. One shared click listener reads them back and passes them
 * on. setSavedMethods swaps the list and redraws every row.
 */
package com.privonor.android.sdk.payment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privonor.android.sdk.R;
import com.privonor.android.sdk.data.model.payment.PrePaymentItem;
import com.privonor.android.sdk.ui.ImageLoader;

import java.util.List;

class SavedMethodsAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held as given rather than copied; setSavedMethods replaces the reference.
     */
    private List<PrePaymentItem> savedMethods;
    private OnSavedMethodClickListener listener;

    SavedMethodsAdapter(Context context, List<PrePaymentItem> savedMethods, OnSavedMethodClickListener listener) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.savedMethods = savedMethods;
        this.listener = listener;
    }

    public SavedMethodViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.privonor_item_saved_method, parent, false);
        return new SavedMethodViewHolder(v);
    }

    // the item's option, method and parameter are kept as keyed view tags
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each key read here must match one that bindHolder writes, and the (int) casts unbox
            // the stored ids.
            int option = (int) view.getTag(765467645);
            int method = (int) view.getTag(341234124);
            String param = (String) view.getTag(76547645);
            listener.onSavedMethodClick(option, method, param);
        }
    };

    public void bindHolder(SavedMethodViewHolder holder, int position) {
        PrePaymentItem savedMethod = savedMethods.get(position);
        ImageLoader.getInstance().loadImage(holder.icon, savedMethod.getImageUrl());
        holder.title.setText(savedMethod.getTitle());
        holder.subtitle.setText(savedMethod.getSubtitle());
        // The tags are rewritten on every bind, so a recycled row reports the item now at its
        // position.
        holder.itemView.setTag(765467645, savedMethod.getOptionId());
        holder.itemView.setTag(341234124, savedMethod.getPaymentMethodId());
        holder.itemView.setTag(76547645, savedMethod.getParam());
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SavedMethodViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return savedMethods.size();
    }

    void setSavedMethods(List<PrePaymentItem> savedMethods) {
        this.savedMethods = savedMethods;
        // notifyDataSetChanged redraws every row, since no per-item change is worked out.
        notifyDataSetChanged();
    }

    class SavedMethodViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;

        SavedMethodViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.imageView);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
            subtitle = (TextView) itemView.findViewById(R.id.tvSubTitle);
        }

    }

    interface OnSavedMethodClickListener {

        /**
         * Receives the three values stored on the tapped row, in the order the listener reads
         * them.
         */
        void onSavedMethodClick(int option, int method, String param);

    }

}
