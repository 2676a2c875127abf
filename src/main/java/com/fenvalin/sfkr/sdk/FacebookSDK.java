/*
 * Connects the activity to the Facebook SDK for login, link sharing and purchase logging, and
 * reports outcomes to SDKManager. The constructor initialises the SDK and registers the login and
 * share callbacks on one CallbackManager. Those callbacks fire only when the host forwards
 * onActivityResult to that manager, which SDKManager does for requestCode. A successful login
 * fetches the user's name with a Graph "me" request, stores token, name and user id in SDKManager,
 * and then signals success. Cancellations and errors are only logged, so the game is not told
 * about them.
 */
package com.fenvalin.sfkr.sdk;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;

import org.json.JSONObject;

public class FacebookSDK extends SDKBase {

    public CallbackManager callbackManager;
    public final int requestCode = 0xface;
    private ShareDialog shareDialog;

    public FacebookSDK( Activity activity){
        super(activity);
        Log.d(TAG, "FacebookSDK Init");
        FacebookSdk.sdkInitialize(_activity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                Log.d(TAG, "Facebook login success!!!");
                final AccessToken accessToken = loginResult.getAccessToken();
                GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        String token = accessToken.getToken();
                        // The Graph response object can be null, so the name falls back to an
                        // empty string while the token and user id still come from the access
                        // token.
                        String name = object == null ? "" : object.optString("name");
                        String uid = accessToken.getUserId();


                        SDKManager.getInstance().SetUserInfo(
                                token,
                                name,
                                uid);
                        // SetUserInfo must come before OnLoginSuccess, which builds its message
                        // from the stored fields.
                        SDKManager.getInstance().OnLoginSuccess();
                    }

                });
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "Facebook Login onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d(TAG, "Facebook Login onError:" + exception.getMessage());
            }
        });

        shareDialog =  new ShareDialog(_activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result sharerResult) {
                Log.d(TAG, "share success");
                SDKManager.getInstance().OnShareSuccess();
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "share onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d(TAG, "share error");
            }
        });



    }

    public void login(){
        // With a cached token and profile, no dialog or Graph request is made and the user is
        // reported at once, but with an empty name.
        if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null) {

            String token = AccessToken.getCurrentAccessToken().getToken();
            String uid = AccessToken.getCurrentAccessToken().getUserId();
            SDKManager.getInstance().SetUserInfo(token,"",uid);
            SDKManager.getInstance().OnLoginSuccess();


        }else{
            // Otherwise the result arrives later through the LoginManager callback registered in
            // the constructor.
            LoginManager.getInstance().logInWithReadPermissions(
                    _activity,
                    Arrays.asList("email", "public_profile", "user_friends"));
        }
        Log.d(TAG, "FBLogin end");
    }

    public void shareLink(String title,  String description, String urlLink) {
        // When the dialog cannot show link content, the call does nothing and no share callback
        // fires.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setContentDescription(description)
                    .setContentUrl(Uri.parse(urlLink))
                    .build();

            shareDialog.show(linkContent);
        }
    }




    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public void logPurchase(String price) {
        // Double.valueOf turns "4.99" into 4.99 but throws NumberFormatException for "" or other
        // non-numeric text; the amount is logged in USD whatever currency the price was in.
        double purchasePrice = Double.valueOf(price);
        AppEventsLogger.newLogger(_activity).logPurchase(BigDecimal.valueOf(purchasePrice), Currency.getInstance("USD"));
    }


}
