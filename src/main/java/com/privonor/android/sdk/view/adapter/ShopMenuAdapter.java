/*
 * Backs a menu list of purchase items, with one row per item showing an icon text and a title.
 * getView inflates a row only when no recycled view is given. It stores a MenuViewHolder in the
 * row's tag so that later binds reuse the cached child views.
 */
package com.privonor.android.sdk.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privonor.android.sdk.R;
import com.privonor.android.sdk.api.model.purchase.PurchaseState.PurchaseItem;
import com.privonor.android.sdk.view.widget.IconTextView;

import java.util.ArrayList;

public class ShopMenuAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<PurchaseItem> items;
    /**
     * Holds the row's child views so a recycled row is rebound without calling findViewById again.
     */
    class MenuViewHolder {
        IconTextView icon;
        TextView title;
    }

    public ShopMenuAdapter(Context context, ArrayList<PurchaseItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public PurchaseItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int i, View recycledView, ViewGroup viewGroup) {
        MenuViewHolder holder;
        // A null recycledView means the list has no row to reuse; a new one is inflated and its
        // holder is attached through setTag.
        if (recycledView == null) {
            holder = new MenuViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            recycledView = inflater.inflate(R.layout.privonor_shop_menu_elem, null);
            holder.icon = (IconTextView) recycledView.findViewById(R.id.privonor_icon);
            holder.title = (TextView) recycledView.findViewById(R.id.privonor_tv_title);
            recycledView.setTag(holder);
        } else {
            holder = (MenuViewHolder) recycledView.getTag();
        }

        PurchaseItem item = getItemAt(i);

        // Both fields are set on every bind, so a recycled row never keeps the previous item's
        // text.
        holder.icon.setText(item.getIcon());
        holder.title.setText(item.getTitle());

        return recycledView;
    }
}
