/*
 * Walks the CheckoutActivity shop screen step by step against PaymentServer, which is started once
 * for the whole class. Each test opens the shop with Shop.open and a token, then drives the single
 * child of privonor_content. That child's tag names the current step: groups, items, payment or
 * checkout. step waits for that tag and returns the child when it is a ListView. pickGems and
 * openWebCheckout chain the steps up to the payment step and up to the web checkout dialog. close
 * destroys the activity after each test unless the test already did.
 */
package com.privonor.android.sdk.view;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.privonor.android.sdk.R;
import com.privonor.android.sdk.StandIn;
import com.privonor.android.sdk.api.model.checkout.form.Form;
import com.privonor.android.sdk.callback.FakePayStation;
import com.privonor.android.sdk.core.PaymentApi;
import com.privonor.android.sdk.Shop;
import com.privonor.android.sdk.ui.WebDialog;
import com.privonor.android.sdk.view.adapter.FormAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import paymentserver.PaymentServer;

import static com.privonor.android.sdk.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop as PrivonorSDK.openShop opens it through Shop.open, against the payment server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutActivityTest {

    /**
     * Controller for the activity that Shop.open starts. One test destroys it directly, so close
     * checks isDestroyed first to avoid a second destroy.
     */
    private ActivityController<CheckoutActivity> screen;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before all tests, so every test talks to the same server on
        // PaymentServer.PORT.
        PaymentServer.start(PaymentServer.PORT);
    }

    @Before
    public void open() {
        Shop.open(StandIn.host(), "token-1", false);
        screen = StandIn.next(CheckoutActivity.class);
    }

    @After
    public void close() {
        if (!screen.get().isDestroyed()) screen.destroy();
    }

    @Test
    public void opensTheShopWithTheHeaderAndTheGroups() throws Exception {
        // The header fields are filled in once the groups step shows, and the groups list holds 3
        // entries.
        ListView groups = step("groups");
        assertEquals("Player One", text(R.id.privonor_tv_user));
        assertEquals("Sfkr shop", text(R.id.privonor_tv_project));
        assertEquals("United States", text(R.id.privonor_tv_country));
        assertEquals(3, groups.getAdapter().getCount());
        assertEquals("Virtual items", ((TextView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.privonor_tv_title)).getText());
    }

    @Test
    public void listsAGroupAndMarksAFavourite() throws Exception {
        // Position and id 2 select the third group, whose first item is the T-shirt at $15.00.
        step("groups").performItemClick(null, 2, 2);
        ListView items = step("items");
        assertTrue(items.getAdapter().getItem(0).toString().endsWith("T-shirt  $15.00"));
        // A leading star marks a favourite. The current state is recorded so that the test holds
        // whichever state the server starts in.
        final boolean favourite = items.getAdapter().getItem(0).toString().startsWith("\u2605");
        items.getOnItemLongClickListener().onItemLongClick(items, null, 0, 0);
        // Waits for a log entry under the XPaymentController tag as the sign that the long click
        // was handled, before going back and reopening the group.
        waitFor(() -> !ShadowLog.getLogsForTag("XPaymentController").isEmpty());
        screen.get().onBackPressed();
        step("groups").performItemClick(null, 2, 2);
        waitFor(() -> ((ListView) content()).getAdapter().getItem(0).toString().startsWith("\u2605") != favourite);
    }

    @Test
    public void picksAnItemForThePaymentSystemStep() throws Exception {
        pickGems();
        assertEquals("$0.99", text(R.id.privonor_tv_total_value));
        assertEquals("Bank card", ((Spinner) find(content(), Spinner.class)).getSelectedItem().toString());
    }

    @Test
    public void asksConsentForAVirtualPriceAndShowsTheUnpaidAnswer() throws Exception {
        // The second item of the first group asks for consent in a dialog. Confirming it replaces
        // that dialog with one whose message starts with the unpaid text and the item's name.
        step("groups").performItemClick(null, 0, 0);
        step("items").performItemClick(null, 1, 1);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog consent = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) consent).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != consent);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("The payment was not completed\nBuy Sword"));
    }

    @Test
    public void checkoutBlocksAnEmptyFieldAndTheWebPageHandsTheUnpaidInvoiceBack() throws Exception {
        WebView page = openWebCheckout();
        // The checkout page URL carries "token=T" followed by the token. The part after that
        // marker is reused as the id in a simulated navigation to status-kiosk, which the screen
        // turns into its native status view.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(pages() + "checkout/?token=T"));
        String token = shadowOf(page).getLastLoadedUrl().replaceAll(".*token=T", "");
        shadowOf(page).getWebViewClient().onPageStarted(page, pages() + "status-kiosk?id=" + token + "&key=s", null);
        // In the status view, child 0 is the invoice title and child 2 holds the status value.
        ViewGroup status = status();
        assertEquals("invoice", ((TextView) status.getChildAt(0)).getText());
        assertEquals("unpaid", ((TextView) status.getChildAt(2).findViewById(R.id.tvValue)).getText());
        // WebDialog.show returns false for an empty URL and for the strings "null" and "false".
        assertFalse(WebDialog.show(screen.get(), "", "t", null));
        assertFalse(WebDialog.show(screen.get(), "null", "t", null));
        assertFalse(WebDialog.show(screen.get(), "false", "t", null));
    }

    @Test
    public void rebuiltFormRowsShowWhatTheFormHolds() throws Exception {
        Form form = new Form();
        // A select field and a check field; the form's params key each field by its name with an
        // xps_ prefix.
        form.parse(new JSONObject("{\"bank\": {\"name\": \"bank\", \"type\": \"select\", \"isVisible\": 1, \"options\":"
                + " [{\"value\": \"a\", \"label\": \"A\"}, {\"value\": \"b\", \"label\": \"B\"}]},"
                + " \"save\": {\"name\": \"save\", \"type\": \"check\", \"isVisible\": 1}}"));
        FormAdapter rows = new FormAdapter(screen.get(), form);

        // Row 1 is the check field, which starts checked and writes "1". Unchecking writes "0",
        // and a freshly built row shows that state, so the adapter reads the state back from the
        // form.
        CheckBox box = (CheckBox) rows.getView(1, null, null).findViewById(R.id.checkBox);
        assertTrue(box.isChecked());
        assertEquals("1", form.getParams().get("xps_save"));
        box.setChecked(false);
        assertFalse(((CheckBox) rows.getView(1, null, null).findViewById(R.id.checkBox)).isChecked());
        assertEquals("0", form.getParams().get("xps_save"));

        Spinner spinner = (Spinner) rows.getView(0, null, null).findViewById(R.id.spinner);
        // Calling the selection listener with position 1 stores option b's value, and a rebuilt
        // row shows that position selected.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
        assertEquals(1, ((Spinner) rows.getView(0, null, null).findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals("b", form.getParams().get("xps_bank"));
    }

    @Test
    public void backWalksTheStepsAndClosesTheScreen() throws Exception {
        pickGems();
        payButton().performClick();
        step("checkout");
        // Back returns one step at a time from checkout to groups, and a back on the groups step
        // finishes the activity.
        screen.get().onBackPressed();
        step("payment");
        screen.get().onBackPressed();
        step("items");
        screen.get().onBackPressed();
        step("groups");
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void closingTheScreenStopsStatusPolling() throws Exception {
        WebView page = openWebCheckout();
        // Reaching the status view starts polling. The payment API is then pointed at a
        // FakePayStation that counts payment_info requests before the activity is destroyed.
        shadowOf(page).getWebViewClient().onPageStarted(page, pages() + "status-kiosk?id=1&key=s", null);
        status();
        FakePayStation server = new FakePayStation();
        PaymentApi.setBaseUrl(server.url());
        screen.destroy();
        // Advances the main looper 6 seconds so that any poll still scheduled after destroy would
        // run. The short sleep lets a request made on another thread reach the server before the
        // count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Thread.sleep(100);
        assertEquals(0, server.count("payment_info"));
        server.stop();
    }

    private void pickGems() throws Exception {
        step("groups").performItemClick(null, 0, 0);
        step("items").performItemClick(null, 0, 0);
        step("payment");
    }

    private WebView openWebCheckout() throws Exception {
        pickGems();
        payButton().performClick();
        step("checkout");
        payButton().performClick();
        // Pressing pay with the field empty shows the validation message instead of moving on;
        // after an email is entered, pay opens the web dialog.
        assertEquals("Can not be empty", text(R.id.privonor_tv_message));
        ((EditText) content().findViewById(R.id.editText)).setText("player@example.com");
        payButton().performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.privonor_webView);
    }

    private ListView step(final String kind) throws Exception {
        waitFor(() -> content() != null && kind.equals(content().getTag()));
        // Returns null when the step's view is not a list, as for payment and checkout.
        return content() instanceof ListView ? (ListView) content() : null;
    }

    private ViewGroup status() throws Exception {
        // The checkout step first shows a ScrollView form, and the status view replaces it under
        // the same tag, so waiting for a child that is not a ScrollView skips the form.
        waitFor(() -> !(content() instanceof android.widget.ScrollView) && "checkout".equals(content().getTag()));
        return (ViewGroup) content();
    }

    private View content() {
        FrameLayout content = (FrameLayout) screen.get().findViewById(R.id.privonor_content);
        // Null when the content frame has no child; otherwise the step view is always its first
        // child.
        return content.getChildCount() > 0 ? content.getChildAt(0) : null;
    }

    private String pages() {
        return screen.get().getString(R.string.privonor_paystation_url) + "pages/";
    }

    private Button payButton() {
        return (Button) find(content(), Button.class);
    }

    private String text(int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first view of the given type, the view itself included,
     * or null if none matches.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
