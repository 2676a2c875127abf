/*
 * Stand-in for Facebook's login manager (com.facebook.login.LoginManager): logInWithReadPermissions opens the
 * stand-in FacebookActivity; its answer sets the current token and profile before the callback hears of it.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(FacebookActivity.ACTION_LOGIN, new CallbackManager.ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String token = data.getStringExtra(FacebookActivity.EXTRA_TOKEN);
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (token == null) {
                    callback.onError(new FacebookException("Login failed: no access token"));
                } else {
                    AccessToken accessToken = new AccessToken(token, data.getStringExtra(FacebookActivity.EXTRA_USER_ID));
                    AccessToken.setCurrentAccessToken(accessToken);
                    // An empty Profile here; the SDK loads the user's id and name from the Graph
                    // API.
                    Profile.setCurrentProfile(new Profile());
                    callback.onSuccess(new LoginResult(accessToken));
                }
            }
        });
    }

    /**
     * The permissions are ignored here; the SDK requests them and reports granted ones in the
     * result.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class).setAction(FacebookActivity.ACTION_LOGIN),
                FacebookActivity.REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
