/*
 * Lists the name and value pairs of a payment status, building a fresh row on every getView call.
 * Long values scroll as a single-line marquee. Every row except the last gets a dotted line added
 * along its bottom edge. The line's background is set through the method that matches the device's
 * API level.
 */
package com.privonor.android.sdk.view.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privonor.android.sdk.R;
import com.privonor.android.sdk.data.model.payment.PaymentStatus.StatusDetails.StatusItem;

import java.util.ArrayList;

public class StatusAdapter extends BaseAdapter {

    /**
     * Read once per adapter, and used only to pick the background setter in createDottedDivider.
     */
    int sdkVersion = Build.VERSION.SDK_INT;
    private Context context;
    private ArrayList<StatusItem> items;

    public StatusAdapter(Context context, ArrayList<StatusItem> items) {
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

    public StatusItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int i, View recycledView, ViewGroup viewGroup) {
        return createView(i);
    }

    private View createView(int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.privonor_status_element, null);

        StatusItem item = getItemAt(position);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvValue = (TextView) view.findViewById(R.id.tvValue);

        tvTitle.setText(item.getName());
        tvValue.setText(item.getValue());

        tvValue.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvValue.setSingleLine(true);
        tvValue.setMarqueeRepeatLimit(5);
        // A marquee runs only while its TextView is selected or focused, so selecting it starts
        // the scroll without needing focus.
        tvValue.setSelected(true);

        // Counts this row and the rows after it; with 3 items, positions 0 and 1 give 3 and 2 and
        // get a divider, while position 2 gives 1 and gets none.
        int leftItemsCount = getCount() - position;
        if (leftItemsCount > 1) {
            ((ViewGroup) view).addView(createDottedDivider());
        }

        return view;
    }

    private View createDottedDivider() {
        View dividerView = new View(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM);
        dividerView.setLayoutParams(params);
        // View.setBackground exists only from Jelly Bean on, so older devices use
        // setBackgroundDrawable instead.
        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            dividerView.setBackground(context.getResources().getDrawable(R.drawable.privonor_dotted));
        } else {
            dividerView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.privonor_dotted));
        }
        return dividerView;
    }


}
