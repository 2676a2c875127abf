/*
 * Fills the checkout header views found under root from a PurchaseState and a CountryList, then
 * wires up the clicks. The user name opens ProfileActivity, and the item list reports the tapped
 * item's id to the listener. The country row opens a picker that reports the chosen country's ISO
 * code to that same listener. The agreement row opens the project's EULA URL in a viewer. Each
 * balance block is shown or hidden by toggling the parent of its text view, so both states are
 * always set explicitly on every bind.
 */
package com.privonor.android.sdk.view.checkout;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privonor.android.sdk.R;
import com.privonor.android.sdk.api.model.country.CountryList;
import com.privonor.android.sdk.api.model.purchase.PurchaseState;
import com.privonor.android.sdk.profile.ProfileActivity;
import com.privonor.android.sdk.ui.ImageLoader;
import com.privonor.android.sdk.view.adapter.ShopMenuAdapter;
import com.privonor.android.sdk.view.fragment.SelectionListener;

import java.util.ArrayList;

/**
 * Bind data to user info header in checkout
 */
public class ProfileHeaderBinder {

    /**
     * root must contain every id looked up below, and the views found are used without null
     * checks.
     */
    public static void bind(final Context context, final View root, final PurchaseState checkoutState, CountryList countryData, final SelectionListener countryChangeListener) {
        TextView tvUser = (TextView) root.findViewById(R.id.privonor_tv_user);
        TextView tvProject = (TextView) root.findViewById(R.id.privonor_tv_project);
        TextView tvBalance = (TextView) root.findViewById(R.id.privonor_tv_balance);
        TextView tvRealBalance = (TextView) root.findViewById(R.id.privonor_tv_real_balance);
        TextView tvRealBalanceValue = (TextView) root.findViewById(R.id.privonor_tv_real_balance_value);
        TextView tvCountry = (TextView) root.findViewById(R.id.privonor_tv_country);
        TextView tvChange = (TextView) root.findViewById(R.id.privonor_tv_change);
        TextView tvUserAgreement = (TextView) root.findViewById(R.id.privonor_tv_user_agreement);
        View layoutCountry = root.findViewById(R.id.privonor_country);
        View layoutUserAgreement = root.findViewById(R.id.privonor_user_agreement);
        ImageView iv = (ImageView) root.findViewById(R.id.privonor_iv);
        ListView list = (ListView) root.findViewById(R.id.privonor_lv);

        tvUser.setText(checkoutState.getUser().getName().getValue());

        tvUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentProfile = new Intent(context, ProfileActivity.class);
                context.startActivity(intentProfile);
            }
        });

        tvProject.setText(checkoutState.getProject().getName());

        // With no currency image, the balance and the currency name go on two lines, so a balance
        // B and a name N give "B\nN". With an image, the view shows only B and the image is loaded
        // into iv instead of the name.
        if (checkoutState.getUser().hasVirtualBalance()) {
            String text;
            String url = checkoutState.getProject().getVirtualCurrencyImage();
            ((View) tvBalance.getParent()).setVisibility(View.VISIBLE);
            // A null URL and an empty URL are treated the same way, as no image.
            if (url == null || "".equals(url)) {
                iv.setVisibility(View.GONE);
                text = checkoutState.getUser().getVirtualBalance() + "\n" + checkoutState.getProject().getVirtualCurrencyName();
                tvBalance.setText(text);
            } else {
                tvBalance.setText(checkoutState.getUser().getVirtualBalance());
                ImageLoader.getInstance().loadImage(iv, checkoutState.getProject().getVirtualCurrencyImage());
            }
        } else {
            ((View) tvBalance.getParent()).setVisibility(View.GONE);
        }

        if (checkoutState.getUser().hasRealBalance()) {
            ((View) tvRealBalance.getParent()).setVisibility(View.VISIBLE);
            // The translated label gets ": " appended, so a label L is shown as "L: " before the
            // separate value view.
            tvRealBalance.setText(checkoutState.getTranslations().get("user_nominal_balance_label") + ": ");
            tvRealBalanceValue.setText(checkoutState.getUser().getRealBalance());
        } else {
            ((View) tvRealBalance.getParent()).setVisibility(View.GONE);
        }

        ArrayList<PurchaseState.PurchaseItem> items = checkoutState.getItems();

        list.setAdapter(new ShopMenuAdapter(context, items));
        // The item is read back from the adapter by the clicked position, and only its id reaches
        // the listener. This is the same listener that receives country ISO codes from the picker.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PurchaseState.PurchaseItem item = (PurchaseState.PurchaseItem) parent.getAdapter().getItem(position);
                countryChangeListener.onSelected(item.getId());
            }
        });

        // Shows the current country name until the picker replaces it.
        tvCountry.setText(countryData.getCurrentCountryName());
        tvUserAgreement.setText(checkoutState.getTranslations().get("footer_agreement"));
        tvChange.setText(checkoutState.getTranslations().get("country_change"));
        layoutCountry.setOnClickListener(createCountryPickerListener(context, tvCountry, countryData, countryChangeListener));
        layoutUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = checkoutState.getProject().getEulaUrl();
                // Only URLs beginning with "http", which includes "https", are opened with
                // ACTION_VIEW. Anything else shows a short toast.
                if (url.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "X", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Creates listener for click on country selection.
     * Show dialog with list of countries.
     * On item selected notifies the listener and sets the country name to the country view.
     *
     * @return new instance of listener
     */
    public static View.OnClickListener createCountryPickerListener(final Context context, final TextView countryView, final CountryList countryData, final SelectionListener countryChangeListener) {
        // A new dialog and adapter are built on every click, so the country names are read fresh
        // each time the picker opens.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(R.drawable.ic_launcher);

                final ArrayAdapter<String> adapter = new ArrayAdapter<>(
                        context, android.R.layout.select_dialog_item);
                // Adapter positions follow the order of getCountryNames. The click handler relies
                // on getCountry using the same order for the index it receives.
                for (String s : countryData.getCountryNames()) {
                    adapter.add(s);
                }

                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String strName = adapter.getItem(which);
                        // The listener is notified first, and only then does the header text
                        // change to the name at the same position.
                        countryChangeListener.onSelected(countryData.getCountry(which).getIso());
                        countryView.setText(strName);
                    }
                });

                final AlertDialog dialog = builder.create();
                // The selection is posted to the list so it runs on the UI thread after show(). It
                // scrolls the list so the current country, at getSelectedIndex, is in view when
                // the dialog opens.
                dialog.getListView().post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.getListView().setSelection(countryData.getSelectedIndex());
                    }
                });
                dialog.show();
            }
        };
    }
}
