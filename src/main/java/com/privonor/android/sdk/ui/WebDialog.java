/*
 * Shows a checkout web page inside an AlertDialog and reports the outcome through
 * WebDialogListener. show builds the page address from a string resource and the token, loads it
 * in a WebView with JavaScript enabled, and keeps all link navigation inside that WebView. When a
 * navigation starts on the resource URL's pages/status-kiosk path, selected query parameters are
 * collected into a status map for onStatusReceived and the dialog closes. The close button calls
 * onClose instead, and with a null listener the dialog still closes but nothing is reported.
 */
package com.privonor.android.sdk.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.privonor.android.sdk.R;

import java.util.HashMap;
import java.util.Map;

public class WebDialog {

    /**
     * Log tag for the page-finished debug message.
     */
    private final static String TAG = "h";

    /**
     * Both callbacks run on the UI thread, from the close button's click handler and from the
     * WebViewClient.
     */
    public interface WebDialogListener {
        void onClose();
        void onStatusReceived(Map<String, Object> status);
    }

    public static boolean show(final Activity activity,
                               final String token,
                               final String title,
                               final WebDialogListener listener) {
        // Returns false and shows nothing for "", "null" or "false". A null token passes this
        // check and is appended as the text "null".
        if ("".equals(token) || "null".equals(token) || "false".equals(token)) return false;
        // The token is appended without URL encoding, and "pages/..." is joined directly onto the
        // resource value, so that value must end with a slash.
        final String payStationUrl = activity.getString(R.string.privonor_paystation_url) + "pages/checkout/?token=" + token;

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with a null root, so layout params declared on the layout's root element are
        // not applied.
        View v = inflater.inflate(R.layout.privonor_web_dialog, null);

        final TextView tvTitle = (TextView) v.findViewById(R.id.privonor_tvTitle);
        final View btnclose = v.findViewById(R.id.privonor_btnClose);
        final WebView mWebView = (WebView) v.findViewById(R.id.privonor_webView);

        tvTitle.setText(title);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.loadUrl(payStationUrl);
        builder.setView(v);
        // The dialog is created before the handlers are set, because both the close button and the
        // WebViewClient need it to dismiss it; it is shown only at the end.
        final AlertDialog dialog = builder.create();
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClose();
                dialog.dismiss();
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here keeps navigation inside this WebView instead of an external
                // browser; true tells the WebView not to load it a second time.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The match is on the URL prefix as soon as loading starts, so the status page
                // never has to finish loading. Every other URL gets the default handling.
                if(url.startsWith(activity.getString(R.string.privonor_paystation_url) + "pages/status-kiosk")) {
                    if (listener != null) {
                        final Uri uri = Uri.parse(url);
                        final Map<String, Object> status = new HashMap<>();
                        // Names starting with xps are kept as they are, names starting with fix
                        // get an xps_ prefix, key becomes xps_signature and id becomes
                        // xps_fix_invoice; all others are dropped. For example,
                        // ?xps_a=1&fix_b=2&key=s&z=3 gives {xps_a=1, xps_fix_b=2,
                        // xps_signature=s}. For a repeated name, only its first value is taken.
                        for (String k : uri.getQueryParameterNames()) {
                            if (k.startsWith("xps")) {
                                status.put(k, uri.getQueryParameter(k));
                            }
                            if (k.startsWith("fix")) {
                                status.put(String.format("xps_%s", k), uri.getQueryParameter(k));
                            }
                            if ("key".equals(k)){
                                status.put("xps_signature", uri.getQueryParameter(k));
                            }
                            if ("id".equals(k)){
                                status.put("xps_fix_invoice", uri.getQueryParameter(k));
                            }
                        }
                        listener.onStatusReceived(status);
                    }
                    // The dialog closes on reaching the status page whether or not a listener is
                    // set.
                    dialog.dismiss();
                } else {
                    super.onPageStarted(view, url, favicon);
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only logs the rendered content height, as debug output.
                Log.d(TAG, "onPageFinished " + view.getContentHeight());
            }


        });

        // Returns true once the dialog is shown; the checkout result reaches the caller only
        // through the listener.
        dialog.show();
        return true;
    }

}
