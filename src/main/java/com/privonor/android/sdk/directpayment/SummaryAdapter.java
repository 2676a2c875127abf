/*
 * Backs an AdapterView list of checkout items, one row per CheckoutItem showing an image, a title,
 * an optional description, a price and an optional bonus marker. getView inflates a row only when
 * no recycled view is offered. It keeps that row's child views in a SummaryItemHolder stored as
 * the view's tag, so later rebinds skip the lookups. The labels map is read once in the
 * constructor for the fallback title. An item whose image URL is the marker "vcImage" uses the
 * shared vcImageUrl instead.
 */
package com.privonor.android.sdk.directpayment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privonor.android.sdk.R;
import com.privonor.android.sdk.data.model.checkout.CheckoutItem;
import com.privonor.android.sdk.ui.ImageLoader;

import java.util.List;
import java.util.Map;

class SummaryAdapter extends BaseAdapter {

    private Context context;
    private List<CheckoutItem> items;
    private String vcImageUrl;
    private Map<String, String> labels;
    /**
     * Title shown for items whose own title is empty; it is null when labels has no
     * "simple_checkout_description" entry.
     */
    private String defaultDescription;

    SummaryAdapter(Context context, List<CheckoutItem> items, Map<String, String> labels, String vcImageUrl) {
        this.context = context;
        this.items = items;
        this.labels = labels;
        this.defaultDescription = labels.get("simple_checkout_description");
        this.vcImageUrl = vcImageUrl;
    }

    @Override
    public int getCount() {
        return items.size();
    }


    /**
     * Typed lookup used by getItem and getView; List.get throws IndexOutOfBoundsException for a
     * position outside 0..getCount()-1.
     */
    public CheckoutItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so ids move when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SummaryItemHolder holder = null;
        // A null convertView means there is no row to recycle, so a row is inflated and its
        // children are cached in a holder set as its tag; otherwise the holder comes back from the
        // recycled row's tag.
        if (convertView == null) {
            holder = new SummaryItemHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.privonor_checkout_summary_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.privonor_iv);
            holder.title = (TextView) convertView.findViewById(R.id.privonor_tv_title);
            holder.description = (TextView) convertView.findViewById(R.id.privonor_tv_description);
            holder.price = (TextView) convertView.findViewById(R.id.privonor_tv_price);
            holder.bonus = (TextView) convertView.findViewById(R.id.privonor_tv_bonus);
            convertView.setTag(holder);
        } else {
            holder = (SummaryItemHolder) convertView.getTag();
        }

        CheckoutItem item = getItemAt(position);
        // Clears the picture left from the row's previous item, so a recycled row does not show an
        // old image while the new one loads.
        holder.icon.setImageBitmap(null);
        // Example: an item whose image URL is "vcImage" shows vcImageUrl, and any other value is
        // used as it stands.
        String itemImageUrl = !"vcImage".equals(item.getImageUrl()) ? item.getImageUrl() : vcImageUrl;
        // An empty URL hides the icon's parent container rather than the icon alone, so the whole
        // image slot collapses.
        if (!"".equals(itemImageUrl)) {
            ((View) holder.icon.getParent()).setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(holder.icon, itemImageUrl);
        } else {
            ((View) holder.icon.getParent()).setVisibility(View.GONE);
        }
        // An empty title falls back to defaultDescription.
        String title = "".equals(item.getTitle()) ? defaultDescription : item.getTitle();
        holder.title.setText(title);
        if (!"".equals(item.getDescription())) {
            holder.description.setText(item.getDescription());
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.description.setVisibility(View.GONE);
        }
        // Only the visibility of the bonus view is set here; its text is never changed.
        if (item.hasBonus()) {
            holder.bonus.setVisibility(View.VISIBLE);
        } else {
            holder.bonus.setVisibility(View.GONE);
        }
        holder.price.setText(item.getPrice());
        return convertView;
    }

    static class SummaryItemHolder {
        ImageView icon;
        TextView title;
        TextView description;
        TextView price;
        TextView bonus;
    }
}
