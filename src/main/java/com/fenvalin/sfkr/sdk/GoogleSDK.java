/*
 * Wraps Google Play in-app billing, through IabHelper, and Google Sign-In for the game.
 * initPublicKey stores the key, loads product definitions into ProductInfoCache and builds a fresh
 * IabHelper. Once setup succeeds, the helper queries the inventory and consumes each owned
 * purchase whose SKU is in the cache, reporting it to SDKManager.OnConsumeFinished. buyItem starts
 * a purchase flow, and its result goes to SDKManager.OnGoogleIabPurchaseFinished. The billing
 * listeners share iabHelper and return early when it is null, so after disposeHelper any late
 * callback does nothing.
 */
package com.fenvalin.sfkr.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.fenvalin.sfkr.R;
import com.fenvalin.sfkr.billing.IabHelper;
import com.fenvalin.sfkr.billing.IabResult;
import com.fenvalin.sfkr.billing.Inventory;
import com.fenvalin.sfkr.billing.Purchase;

import java.util.List;

public class GoogleSDK extends SDKBase implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Empty until initPublicKey is called; setupIab returns without building a helper while it is
     * empty.
     */
    private String publicKey = "";
    public IabHelper iabHelper;
    /**
     * Request code for the purchase flow, distinct from signInRequestCode, so the two activity
     * results can be told apart.
     */
    public final int buyRequestCode = 8888;
    private IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("Unity", "google Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                showError("google Failed to query inventory: " + result);
                return;
            }

            Log.d("Unity", "google Query inventory was successful.");

            // Consume every owned purchase of a known product.
            List<ProductInfoCache.ProductInfo> pis = ProductInfoCache.getInstance().getProductInfos();
            // With no cached products, nothing is consumed and owned items stay unconsumed until a
            // later inventory query.
            if(pis.isEmpty()){
                Log.d("Unity", "google Query produtinfos is empty ");
                return;
            }
            for (int i =0; i< pis.size();i++ ) {
                String btnSKU = pis.get(i).getSkuId();
                // The lookup gives null for products the user does not own, so only owned items
                // are consumed.
                Purchase purchase = inventory.getPurchase(btnSKU);
                if (purchase != null && verifyPurchase(purchase)) {
                    Log.d("Unity", "google We have gas. Consuming it.");
                    // Each consume finishes in consumeFinishedListener, and several consumes may
                    // be in progress at the same time.
                    iabHelper.consumeAsync(inventory.getPurchase(btnSKU), consumeFinishedListener);
                }
            }
            Log.d("Unity", "google Initial inventory query finished; enabling main UI.");
        }
    };

    private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase, String callbackFuncName, String callbackObjName) {
            Log.d("Unity", "OnIabPurchaseFinishedListener");
            if (iabHelper == null) return;

            if (result.isFailure()) {
                showError("Error purchasing: " + result);
                return;
            }
            if (!verifyPurchase(purchase)) {
                showError("Error purchasing. Authenticity verification failed.");
                return;
            }

            String token = purchase.getToken();
            // The price comes from the cache by SKU. The purchase is not consumed here; it is
            // consumed on the next inventory query, which only runs after setup, through
            // initPublicKey or restartIab.
            String price = ProductInfoCache.getInstance().getSkuPrice(purchase.getSku());

            // callbackFuncName and callbackObjName are received from IabHelper and passed on to
            // SDKManager unchanged.
            SDKManager.getInstance().OnGoogleIabPurchaseFinished(callbackFuncName, callbackObjName ,token,price);
            Log.d("Unity", "Purchase successful.");
        }
    };

    private IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d("Unity", "OnConsumeFinishedListener");
            if (iabHelper == null) return;

            if (result.isSuccess()) {
                Log.d("Unity", "Consumption successful. Provisioning.");

                String token = purchase.getToken();
                String payload = purchase.getDeveloperPayload();
                // Looks up the product id from the SKU, the reverse of the lookup buyItem uses.
                String btnId = ProductInfoCache.getInstance().getProductIdBySku(purchase.getSku());
                String price = ProductInfoCache.getInstance().getSkuPrice(purchase.getSku());

                Log.d("Unity", "OnConsumeFinishedListener successful ");
                SDKManager.getInstance().OnConsumeFinished(token,payload,btnId,price);

            } else {
                showError("Error while consuming: " + result);
            }
            Log.d("Unity", "google End consumption flow.");
        }
    };



    private GoogleApiClient googleApiClient;
    public final int signInRequestCode = 6666;

    public GoogleSDK(Activity activity){
        super(activity);
        Log.d("Unity", "GoogleSDK Init");
        initSignIn();
    }

    /**
     * An empty payload stops the call before any billing work. iabHelper must already exist
     * through initPublicKey, otherwise the launch call throws NullPointerException.
     */
    public void buyItem(int btnId, String payload) {
        if (payload.isEmpty())
        {
            Log.d("Unity", "BuyItem payload is empty");
            return;
        }

        Log.d("Unity", "google BuyItem");
        iabHelper.launchPurchaseFlow(_activity, ProductInfoCache.getInstance().getSkuId(btnId), buyRequestCode,
                purchaseFinishedListener, payload);
    }


    public void restartIab()
    {
        // Rebuilds the helper with the stored key, which also reruns the inventory query and the
        // consumption of owned items.
        setupIab(publicKey);
    }

    public void initPublicKey(String publickey,String productInfos) {
        publicKey = publickey;
        // Products are loaded before setup so that the inventory query run after setup can match
        // SKUs.
        ProductInfoCache.getInstance().loadProducts(productInfos);
        setupIab(publicKey);
    }

    private void setupIab(String publickey)
    {
        if("".equals(publicKey))
        {
            Log.d("Unity", "PublicKey is null");
            return;
        }
        // Disposes any earlier helper first, so only one helper is active at a time.
        if(iabHelper!=null)
        {
            iabHelper.dispose();
            iabHelper = null;
        }
        Log.d("Unity", "google Creating IAB helper.");
        iabHelper = new IabHelper(_activity, publicKey);
        iabHelper.enableDebugLogging(true);
        Log.d("Unity", "google Starting setup.");
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d("Unity", "google Setup finished.");

                // On failure iabHelper stays set, but no inventory query runs.
                if (!result.isSuccess()) {
                    showError("google Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (iabHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d("Unity", "google Setup successful. Querying inventory.");
                // The query result goes to queryInventoryListener, which consumes the owned
                // products.
                iabHelper.queryInventoryAsync(queryInventoryListener);
            }
        });
    }

    public void disposeHelper() {
        Log.d("Unity", "google Destroying helper.");
        // Setting the field to null makes the listeners ignore late results; billing needs
        // initPublicKey or restartIab again afterwards.
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
    }

    private boolean verifyPurchase(Purchase purchase) {
        // No verification is done; every purchase is accepted.
        return true;
    }

    private void showError(String message) {
        Log.e("Unity", "**** TrivialDrive Error: " + message);
        reportError("Error: " + message);
    }

    private void reportError(String message) {

    }

    private void initSignIn() {
        // An invalid id only triggers a warning; the client is still built with that id.
        checkServerClientId();
        // Requests an ID token for the server client id, plus the user's email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(_activity.getString(R.string.server_client_id))
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        googleApiClient = new GoogleApiClient.Builder(_activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    public void signIn() {
        Log.d("Unity", "GoogleLogin Begin");
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // The result comes back to the activity under request code 6666.
        _activity.startActivityForResult(signInIntent, signInRequestCode);
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("Unity", "google play onConnectionFailed:" + connectionResult.e());
    }

    private void checkServerClientId() {
        String serverClientId = _activity.getString(R.string.server_client_id);
        String suffix = ".apps.googleusercontent.com";
        // Trims the id first, so surrounding whitespace alone does not trigger the warning.
        if (!serverClientId.trim().endsWith(suffix)) {
            String message = "Invalid server client ID in strings.xml, must end with " + suffix;

            Log.w("Unity", message);
            Toast.makeText(_activity, message, Toast.LENGTH_LONG).show();
        }
    }

}
