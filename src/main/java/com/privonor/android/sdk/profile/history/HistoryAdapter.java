/*
 * Feeds a RecyclerView with one row per history Item. createHolder inflates a row layout and
 * caches its six text fields, and bindHolder fills them from the Item at that position.
 * Descriptions are rendered with the labels map and balances with the currency string, and the
 * owner swaps in new values for both later. The list is either replaced or grown in place, and
 * every change except setCurrency redraws all rows.
 */
package com.privonor.android.sdk.profile.history;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privonor.android.sdk.R;
import com.privonor.android.sdk.data.model.Item;

import java.util.List;
import java.util.Map;

class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.OperationViewHolder> {

    private List<Item> operations;
    private Map<String, String> labels;
    private LayoutInflater inflater;
    private String currency = "";

    class OperationViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per holder, so binding a recycled row skips findViewById.
         */
        private TextView transactionId, date, purchase, description, balance, price;

        OperationViewHolder(View itemView) {
            super(itemView);
            transactionId = (TextView) itemView.findViewById(R.id.tvTransactionId);
            date = (TextView) itemView.findViewById(R.id.tvDate);
            purchase = (TextView) itemView.findViewById(R.id.tvPurchase);
            description = (TextView) itemView.findViewById(R.id.tvDescription);
            balance = (TextView) itemView.findViewById(R.id.tvBalance);
            price = (TextView) itemView.findViewById(R.id.tvPrice);
        }
    }

    @Override
    public void onBindViewHolder(OperationViewHolder viewHolder, int position) {
        bindHolder(viewHolder, position);
    }

    @Override
    public OperationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    HistoryAdapter(Context context, List<Item> operations, Map<String, String> labels) {
        this.operations = operations;
        this.labels = labels;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public OperationViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // the layout params.
        View operationView = inflater.inflate(R.layout.privonor_item_operation, parent, false);
        return new OperationViewHolder(operationView);
    }

    public void bindHolder(OperationViewHolder holder, int position) {
        Item operation = getItem(position);
        holder.transactionId.setText(operation.getTransactionId());
        holder.date.setText(operation.getDate());
        holder.description.setText(operation.getDescription(labels));
        holder.purchase.setText(operation.getPurchase());
        holder.balance.setText(operation.getBalance(currency));
        holder.price.setText(operation.getPrice());
    }

    @Override
    public int getItemCount() {
        return operations.size();
    }

    private Item getItem(int position) {
        return operations.get(position);
    }

    /**
     * Does not notify, so the new currency appears only on the next redraw. The fragment's
     * showSummary calls setLabels right after this, and that call triggers the redraw.
     */
    void setCurrency(String currency) {
        this.currency = currency;
    }

    void setLabels(Map<String, String> labels) {
        this.labels = labels;
        notifyDataSetChanged();
    }

    void setOperations(List<Item> operations) {
        this.operations = operations;
        notifyDataSetChanged();
    }

    void addOperations(List<Item> operations) {
        // Grows the list that was last passed in, so that list must accept addAll. The fragment
        // starts the adapter with an ArrayList.
        this.operations.addAll(operations);
        notifyDataSetChanged();
    }
}
