/*
 * Stand-in for Google's sign-in API (com.google.android.gms.auth.api.signin.GoogleSignInApi): the sign-in intent
 * opens the stand-in sign-in screen, and the screen's answer is read back from the Intent it returns.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

/**
 * This is a concrete class, where Google's GoogleSignInApi is an interface. Any reply without an
 * id, including a null Intent, becomes a failed result.
 */
public class GoogleSignInApi {
    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        return new Intent(client.context, SignInHubActivity.class)
                .putExtra(SignInHubActivity.EXTRA_SERVER_CLIENT_ID, options.serverClientId)
                .putExtra(SignInHubActivity.EXTRA_REQUEST_EMAIL, options.requestEmail);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(SignInHubActivity.EXTRA_ID) == null) {
            int code = data == null ? SignInHubActivity.SIGN_IN_CANCELLED
                    : data.getIntExtra(SignInHubActivity.EXTRA_STATUS, SignInHubActivity.SIGN_IN_CANCELLED);
            return new GoogleSignInResult(null, new Status(code));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(SignInHubActivity.EXTRA_ID),
                data.getStringExtra(SignInHubActivity.EXTRA_ID_TOKEN),
                data.getStringExtra(SignInHubActivity.EXTRA_DISPLAY_NAME)), new Status(0));
    }
}
