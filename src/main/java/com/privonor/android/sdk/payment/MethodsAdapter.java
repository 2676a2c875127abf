/*
 * Shows the full list of payment methods in a RecyclerView and narrows it by search text.
 * allMethods is the list last given to setMethods, and visibleMethods is what the rows show.
 * methodsByName is a name-keyed copy that the background filter reads. setMethods and resetFilter
 * restore the full list and bump filterRun, so a filter still running when they are called cannot
 * publish over them. A row click sends the method id to the listener.
 */
package com.privonor.android.sdk.payment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.privonor.android.sdk.R;
import com.privonor.android.sdk.data.model.payment.PaymentMethod;
import com.privonor.android.sdk.ui.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MethodsAdapter extends RecyclerView.Adapter implements Filterable {

    private LayoutInflater inflater;
    private List<PaymentMethod> allMethods;
    /**
     * Either the same list as allMethods or the last published filter result; getItemCount and
     * getMethodAt both read it.
     */
    private List<PaymentMethod> visibleMethods;
    /**
     * Null until cacheMethods runs, so filtering needs a prior setMethods; when two methods share
     * a name, only the later one is kept.
     */
    private volatile Map<String, PaymentMethod> methodsByName;
    private OnMethodClickListener listener;
    /**
     * Counts filters and resets on the main thread, so a filter result that arrives after a later
     * one is dropped.
     */
    private int filterRun;

    MethodsAdapter(Context context, List<PaymentMethod> methods, OnMethodClickListener listener) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.allMethods = methods;
        this.visibleMethods = allMethods;
        this.listener = listener;
    }

    public void cacheMethods() {
        // A new map replaces the old one, so methods of earlier lists drop out and a filter
        // running meanwhile keeps the whole map it started with.
        Map<String, PaymentMethod> byName = new HashMap<>();
        for (PaymentMethod method : allMethods) {
            byName.put(method.getName(), method);
        }
        methodsByName = byName;
    }

    public MethodViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.privonor_item_payment_method, parent, false);
        return new MethodViewHolder(v);
    }

    /**
     * One listener serves every row and reads the id that bindHolder stored as the row's tag, so a
     * recycled row reports its current method.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onMethodClick((int) view.getTag());
        }
    };

    public void bindHolder(MethodViewHolder holder, int position) {
        PaymentMethod method = getMethodAt(position);
        ImageLoader.getInstance().loadImage(holder.icon, method.getImageUrl());
        holder.title.setText(method.getName());
        // Stores the id boxed as an Integer, which the click listener unboxes with its (int) cast.
        holder.itemView.setTag(method.getId());
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MethodViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return visibleMethods.size();
    }

    @Override
    public Filter getFilter() {
        // Each new filter takes the next run number, and publishResults applies its result only
        // while that number is still the latest.
        final int run = ++filterRun;
        return new Filter() {
            @Override
            protected void publishResults(CharSequence s, FilterResults filterResults) {
                if (run != filterRun) return;
                visibleMethods = (List<PaymentMethod>) filterResults.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence s) {
                // Matching ignores case: the query "ar" matches a method named "Card". A query of
                // digits matches an id only in full, so "12" finds id 12 but not 123.
                String query = s.toString().toLowerCase();
                FilterResults results = new FilterResults();
                // Filled in the map's iteration order, which need not match the order of
                // allMethods.
                List<PaymentMethod> filtered = new ArrayList<PaymentMethod>();
                // Runs on the filter's worker thread and reads the map that setMethods replaces on
                // the main thread.
                for (PaymentMethod method : methodsByName.values()) {
                    String title = method.getName().toLowerCase();
                    String id = Integer.toString(method.getId()).toLowerCase();
                    if (title.contains(query) || id.equals(query)) {
                        filtered.add(method);
                    }
                }
                results.count = filtered.size();
                results.values = filtered;
                return results;
            }
        };
    }

    PaymentMethod getMethodAt(int position) {
        return visibleMethods.get(position);
    }

    /**
     * Called on the main thread by the fragment; bumping filterRun here discards any filter
     * started against the old list.
     */
    void setMethods(List<PaymentMethod> methods) {
        this.allMethods = methods;
        this.visibleMethods = allMethods;
        filterRun++;
        cacheMethods();
        notifyDataSetChanged();
    }

    /**
     * Shows the full list again, and the bump keeps a still-running filter from hiding it
     * afterwards.
     */
    public void resetFilter() {
        filterRun++;
        this.visibleMethods = allMethods;
        notifyDataSetChanged();
    }

    class MethodViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        MethodViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.imageView);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
        }

    }

    interface OnMethodClickListener {

        /**
         * Receives the id of the clicked method, as read from the row tag.
         */
        void onMethodClick(int method);

    }

}
