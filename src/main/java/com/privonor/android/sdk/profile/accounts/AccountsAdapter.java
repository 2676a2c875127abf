/*
 * Lists saved payment accounts in a RecyclerView, one row per PrePaymentItem with an icon, a
 * title, a subtitle and a remove button. Binding stores the account's id and txn id as tags on the
 * remove button. One shared click listener reads the tags back, asks for confirmation in an
 * AlertDialog and passes the values to the DeleteListener. setAccounts replaces the whole list and
 * redraws every row.
 */
package com.privonor.android.sdk.profile.accounts;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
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

class AccountsAdapter extends RecyclerView.Adapter<AccountsAdapter.AccountViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private List<PrePaymentItem> accounts;
    private DeleteListener deleteListener;

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AccountsAdapter.AccountViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    AccountsAdapter(Context context, List<PrePaymentItem> accounts, DeleteListener deleteListener) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.accounts = accounts;
        this.deleteListener = deleteListener;
    }

    public AccountViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View itemView = inflater.inflate(R.layout.privonor_item_saved_method_removable, parent, false);
        return new AccountViewHolder(itemView);
    }

    public void bindHolder(AccountViewHolder holder, int position) {
        final PrePaymentItem account = accounts.get(position);

        // The remove button carries the account's id and txn id for the delete dialog
        holder.removeButton.setTag(341234124, account.getId());
        // These tag keys must match the ones read in clickListener, which casts the first value to
        // Integer and the second to String.
        holder.removeButton.setTag(76547645, account.getTxnId());
        ImageLoader.getInstance().loadImage(holder.icon, account.getImageUrl());
        holder.title.setText(account.getTitle());
        holder.subtitle.setText(account.getSubtitle());

        // A single listener serves every row, and the row it acts on is known only through the
        // button's tags.
        holder.removeButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tags are read at click time, so a recycled row deletes the account that was
            // bound to it last.
            final int id = (Integer) v.getTag(341234124);
            final String txnID = (String) v.getTag(76547645);

            new AlertDialog.Builder(context)
                    .setTitle("Delete saved method")
                    .setMessage("Do you wish to delete or replace this payment account?")
                    .setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteListener.onDelete(id, txnID);
                        }
                    })
                    .setNeutralButton("Cancel", null)
                    .create()
                    .show();
        }
    };

    @Override
    public int getItemCount() {
        // accounts must not be null; the constructor and setAccounts keep the list as given.
        return accounts.size();
    }

    void setAccounts(List<PrePaymentItem> accounts) {
        this.accounts = accounts;
        // No item-level change is reported, so every visible row is rebound.
        notifyDataSetChanged();
    }


    class AccountViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        ImageView removeButton;
        TextView title;
        TextView subtitle;

        AccountViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.imageView);
            removeButton = (ImageView) itemView.findViewById(R.id.ivClose);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
            subtitle = (TextView) itemView.findViewById(R.id.tvSubTitle);
        }
    }

    /**
     * Implemented by the list's owner to carry out the removal with the chosen account's id and
     * txn id.
     */
    interface DeleteListener {
        void onDelete(int id, String txnID);
    }
}
