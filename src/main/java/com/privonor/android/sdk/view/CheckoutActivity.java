/*
 * Drives the checkout screen from PaymentController results: onCreate builds the controller from
 * the serialized client and an enabled flag in the intent and starts it, then each result callback
 * either pushes a new step view or shows a message line. The paired opening result binds the
 * header and supplies the state and translations that later steps read. Each push replaces what
 * the content frame holds and hides the message line, and back tells the controller before popping
 * to the previous view.
 */
package com.privonor.android.sdk.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privonor.android.sdk.R;
import com.privonor.android.sdk.api.model.checkout.CheckoutData;
import com.privonor.android.sdk.api.model.checkout.CheckoutSummary;
import com.privonor.android.sdk.callback.Callbacks;
import com.privonor.android.sdk.callback.PaymentController;
import com.privonor.android.sdk.core.SdkClient;
import com.privonor.android.sdk.core.model.ApiError;
import com.privonor.android.sdk.core.model.checkout.InfoType;
import com.privonor.android.sdk.core.model.checkout.PaymentInfo;
import com.privonor.android.sdk.core.model.orders.CountryData;
import com.privonor.android.sdk.core.model.orders.OrderBundle;
import com.privonor.android.sdk.core.model.orders.OrderInfo;
import com.privonor.android.sdk.core.model.payment.OperationResult;
import com.privonor.android.sdk.core.model.payment.UserConsent;
import com.privonor.android.sdk.core.model.shop.ProductList;
import com.privonor.android.sdk.core.model.shop.ShopResult;
import com.privonor.android.sdk.core.model.shop.items.Item;
import com.privonor.android.sdk.core.model.utils.CheckoutState;
import com.privonor.android.sdk.ui.WebDialog;
import com.privonor.android.sdk.view.adapter.ShopMenuAdapter;
import com.privonor.android.sdk.view.adapter.StatusAdapter;
import com.privonor.android.sdk.view.checkout.InputSectionBuilder;
import com.privonor.android.sdk.view.checkout.OrderSummaryBuilder;
import com.privonor.android.sdk.view.checkout.ProfileHeaderBinder;
import com.privonor.android.sdk.view.fragment.SelectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * The shop and checkout screen: shows each result of the PaymentController and hands the user's
 * choices back to it. Back walks the steps shown; closing the screen closes the controller.
 */
public class CheckoutActivity extends AppCompatActivity implements Callbacks.ResultListener {

    /**
     * Intent keys shared by open and onCreate.
     */
    private static final String ARG_CLIENT = "arg_client";
    private static final String ARG_ENABLED = "arg_enabled";

    private PaymentController controller;
    /**
     * Set by the paired onResult; createFormView and the web dialog read its project, so that
     * result must arrive before them.
     */
    private CheckoutState state;
    /**
     * Translations from the latest state; empty until then, so labels looked up earlier come back
     * null.
     */
    private HashMap<String, String> strings = new HashMap<>();
    /**
     * The shown steps, each view tagged with its kind; a result of the same kind as the top replaces it.
     */
    private Stack<View> steps = new Stack<>();

    /**
     * The client travels in the intent, so SdkClient must be Serializable.
     */
    public static void open(Activity activity, SdkClient client, boolean enabled) {
        Intent intent = new Intent(activity, CheckoutActivity.class);
        intent.putExtra(ARG_CLIENT, client);
        intent.putExtra(ARG_ENABLED, enabled);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privonor_activity_checkout);
        SdkClient client = (SdkClient) getIntent().getSerializableExtra(ARG_CLIENT);
        // The client reports results to this screen, and the controller is given the same
        // listener.
        client.setResultListener(this);
        controller = new PaymentController(this, new Callbacks.Holder(client), this);
        // A missing flag counts as false.
        controller.setEnabled(getIntent().getBooleanExtra(ARG_ENABLED, false));
        controller.start();
    }

    @Override
    protected void onDestroy() {
        controller.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The controller hears about every back press, including the one that closes the screen.
        controller.back();
        // With one step or none left, back closes the screen rather than leaving the frame empty.
        if (steps.size() > 1) {
            steps.pop();
            showStep(steps.peek());
        } else {
            finish();
        }
    }

    @Override
    public void onResult(Pair<CheckoutState, CountryData> pair) {
        state = pair.first;
        strings = state.getTranslations();
        // A country picked in the header goes to the controller, whose answers arrive through
        // these callbacks.
        ProfileHeaderBinder.bind(this, findViewById(R.id.privonor_header), state, pair.second, new SelectionListener() {
            @Override
            public void onSelected(String value) {
                controller.onCountryChanged(value);
            }
        });
    }

    /**
     * The opening state comes with its countries, as a pair; this one carries nothing more to show.
     */
    @Override
    public void onResult(CheckoutState state) {
    }

    @Override
    public void onShopGroups(CheckoutState state) {
        final ListView list = new ListView(this);
        list.setAdapter(new ShopMenuAdapter(this, state.getGroups()));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Group types 0, 1 and 2 load virtual items, subscriptions and physical products;
                // any other type does nothing.
                switch (((CheckoutState.Group) parent.getAdapter().getItem(position)).getType()) {
                    case 0: controller.loadVirtualItems(); break;
                    case 1: controller.loadSubscriptions(); break;
                    case 2: controller.loadPhysicalProducts(); break;
                }
            }
        });
        // A reloaded groups list replaces a groups step on top instead of stacking on it.
        push("groups", list);
    }

    @Override
    public void onResult(ArrayList<Object> items) {
        // Rows show each item's toString; ProductList and ShopResult results end up here too.
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = (Item) parent.getAdapter().getItem(position);
                // Items with a virtual price are bought through purchase, all others through
                // submitPurchase; both receive only the sku.
                if (item.hasVirtualPrice()) {
                    controller.purchase(sku(item));
                } else {
                    controller.submitPurchase(sku(item));
                }
            }
        });
        // A long tap marks or unmarks the item as a favourite.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = (Item) parent.getAdapter().getItem(position);
                HashMap<String, Object> params = sku(item);
                // The flag sent is the opposite of the current one, e.g. an item already marked
                // favourite sends false.
                params.put("favorite", !item.isFavorite());
                controller.setFavorite(params);
                // Returning true consumes the long tap, so the short-tap purchase does not fire as
                // well.
                return true;
            }
        });
        push("items", list);
    }

    @Override
    public void onResult(ProductList products) {
        // Shown through the list overload, so it becomes an items step.
        onResult(products.getItems());
    }

    @Override
    public void onResult(ShopResult shopResult) {
        // Also shown through the list overload as an items step.
        onResult(shopResult.getItems());
    }

    @Override
    public void onResult(OrderBundle bundle) {
        // The bundle's summary goes above its fields; a newer bundle replaces a payment step on
        // top.
        push("payment", createFormView(bundle.getSummary(), bundle.getFields()));
    }

    @Override
    public void onResult(OrderInfo order) {
        // Order info only shows its message; no step is pushed.
        showMessage(order.getMessage());
    }

    @Override
    public void onResult(PaymentInfo info) {
        // A status shows its state and then one row per status detail, built by calling the
        // adapter's getView directly with no parent.
        if (info.getType() == InfoType.STATUS) {
            LinearLayout view = new LinearLayout(this);
            view.setOrientation(LinearLayout.VERTICAL);
            TextView tvState = new TextView(this);
            tvState.setText(info.getStatus().getState());
            view.addView(tvState);
            StatusAdapter adapter = new StatusAdapter(this, info.getStatus().getDetails().getItems());
            for (int i = 0; i < adapter.getCount(); i++) {
                view.addView(adapter.getView(i, null, null));
            }
            push("checkout", view);
        } else if (!WebDialog.show(this, info.getToken(), state.getProject().getName(), new WebDialog.WebDialogListener() {
            @Override
            public void onClose() {
            }

            @Override
            public void onStatusReceived(Map<String, Object> status) {
                // The status map is put into a new HashMap, the map type submitPurchase takes.
                controller.submitPurchase(new HashMap<>(status));
            }
        })) {
            push("checkout", createFormView(info.getSummary(), info));
        }
    }

    @Override
    public void onResult(final UserConsent consent) {
        String text = consent.getText();
        // When an error is present, its message is shown on its own line above the consent text.
        if (consent.getError() != null) {
            text = consent.getError().getMessage() + "\n" + text;
        }
        new AlertDialog.Builder(this)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Agreeing pays with no parameters; cancel only closes the dialog.
                        controller.payWithPaymentSystem(null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onResult(OperationResult result) {
        showMessage(result.getMessage());
    }

    @Override
    public void onResult(ApiError error) {
        // Example: code 400 with message Bad request shows "400: Bad request".
        showMessage(error.getCode() + ": " + error.getMessage());
    }

    /**
     * The summary (if any) above the form's fields and a button that sends them once none is
     * invalid.
     */
    private View createFormView(CheckoutSummary summary, final CheckoutData data) {
        LinearLayout view = new LinearLayout(this);
        view.setOrientation(LinearLayout.VERTICAL);
        // With a null summary the view holds only the fields and the button.
        if (summary != null) {
            view.addView(OrderSummaryBuilder.buildOrderSummary(this, summary, strings, state.getProject().getVirtualCurrencyImage()));
        }
        final InputSectionBuilder inputs = new InputSectionBuilder();
        view.addView(inputs.createView(this, data, strings));
        Button button = new Button(this);
        button.setText(strings.get("form_pay_button"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null value means an input failed and is shown as the message; otherwise
                // the form's params are sent.
                String error = inputs.getInvalidValue();
                if (error != null) {
                    showMessage(error);
                } else {
                    controller.submitPurchase(data.getForm().getParams());
                }
            }
        });
        view.addView(button);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        // Wrapped in a scroll view so fields and button stay reachable on long forms.
        return scroll;
    }

    /**
     * Each call builds a fresh map, so callers may add keys such as favorite without touching
     * other calls.
     */
    private static HashMap<String, Object> sku(Item item) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("sku", item.getSku());
        return params;
    }

    private void push(String kind, View view) {
        view.setTag(kind);
        // Only the top is compared: groups, items, groups stacks three views, while items followed
        // by items keeps one.
        if (!steps.isEmpty() && kind.equals(steps.peek().getTag())) {
            steps.pop();
        }
        steps.push(view);
        showStep(view);
    }

    private void showStep(View view) {
        // Showing any step hides a message left from before.
        findViewById(R.id.privonor_tv_message).setVisibility(View.GONE);
        FrameLayout content = (FrameLayout) findViewById(R.id.privonor_content);
        content.removeAllViews();
        content.addView(view);
    }

    /**
     * The message line shows over the current step until the next step hides it.
     */
    private void showMessage(String message) {
        TextView tvMessage = (TextView) findViewById(R.id.privonor_tv_message);
        tvMessage.setText(message);
        tvMessage.setVisibility(View.VISIBLE);
    }
}
