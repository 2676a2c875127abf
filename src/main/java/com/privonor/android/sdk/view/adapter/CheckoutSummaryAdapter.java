/*
 * Backs a list of checkout items, building each row from the item's image, title, optional
 * description, bonus marker and price. getView inflates a row only when the list supplies no
 * recycled one, and caches the row's child views in a SummaryViewHolder stored in the view's tag
 * so later binds skip the lookups. The image comes through the shared ImageLoader, and its
 * container is hidden when no URL applies. An empty item name is replaced by a default text that
 * the constructor reads once from the labels map.
 */
package com.privonor.android.sdk.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privonor.android.sdk.R;
import com.privonor.android.sdk.api.model.checkout.CheckoutSummary.SummaryPurchase.CheckoutItem;
import com.privonor.android.sdk.ui.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckoutSummaryAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CheckoutItem> items;
    private HashMap<String, String> labels;
    private String defaultDescription;
    private String fallbackImage;

    static class SummaryViewHolder {
        ImageView image;
        TextView title;
        TextView description;
        TextView price;
        TextView bonus;
    }

    public CheckoutSummaryAdapter(Context context, ArrayList<CheckoutItem> items,
                                  HashMap<String, String> labels, String fallbackImage) {
        this.context = context;
        this.items = items;
        this.labels = labels;
        // Read once here, so later changes to the labels map do not reach rows already built or
        // built later; the map itself must not be null.
        this.defaultDescription = labels.get("simple_checkout_description");
        this.fallbackImage = fallbackImage;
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

    public CheckoutItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int i, View recycledView, ViewGroup viewGroup) {
        SummaryViewHolder holder;
        if (recycledView == null) {
            holder = new SummaryViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating without a parent means the layout root's own layout attributes are not
            // applied; the list attaches the row itself.
            recycledView = inflater.inflate(R.layout.privonor_checkout_summary_item, null);
            holder.image = (ImageView) recycledView.findViewById(R.id.privonor_iv);
            holder.title = (TextView) recycledView.findViewById(R.id.privonor_tv_title);
            holder.description = (TextView) recycledView.findViewById(R.id.privonor_tv_description);
            holder.price = (TextView) recycledView.findViewById(R.id.privonor_tv_price);
            holder.bonus = (TextView) recycledView.findViewById(R.id.privonor_tv_bonus);
            recycledView.setTag(holder);
        } else {
            holder = (SummaryViewHolder) recycledView.getTag();
        }

        CheckoutItem item = getItemAt(i);

        // Clearing first keeps a recycled row from showing the previous item's picture while the
        // new one loads or when the image is hidden.
        holder.image.setImageBitmap(null);
        // image type 1 shows the adapter-wide image instead of the item's own
        String url = (item.getImageType() != 1) ? item.getImageUrl() : fallbackImage;
        // Only the exact empty string hides the image; a null URL is not equal to "" and is passed
        // to the loader.
        if (!"".equals(url)) {
            ((View) holder.image.getParent()).setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(holder.image, url);
        } else {
            ((View) holder.image.getParent()).setVisibility(View.GONE);
        }

        String title = item.getName();
        // Only an empty name falls back to the default text; a null name is kept as it is.
        title = "".equals(title) ? defaultDescription : title;

        holder.title.setText(title);

        // Text is set only in the visible branch; a hidden recycled view keeps its old text but is
        // not shown.
        if (!"".equals(item.getDescription())) {
            holder.description.setText(item.getDescription());
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.description.setVisibility(View.GONE);  
        }

        // Both branches set visibility because a recycled row keeps whatever state the previous
        // item left.
        if (item.hasBonus()) {
            holder.bonus.setVisibility(View.VISIBLE);
        } else {
            holder.bonus.setVisibility(View.GONE);
        }

        holder.price.setText(item.getPrice());

        return recycledView;
    }
}
