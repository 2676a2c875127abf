/*
 * Stand-in for Google's sign-in screen (com.google.android.gms.auth.api.signin.internal.SignInHubActivity): it
 * signs in the device's first Google account (AccountManager, type com.google) at once, or cancels when the device
 * has none. Its ID token is unsigned: a header and a JSON payload naming the requesting server client id.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The account id is the top 64 bits of a name-based UUID of the email, with the sign bit cleared,
 * so one email always maps to one id. The display name is the text before @, not a profile name as
 * in Google's activity. No token is given without a server client id.
 */
public class SignInHubActivity extends Activity {
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_STATUS = "status";
    public static final int SIGN_IN_CANCELLED = 12501;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS, SIGN_IN_CANCELLED));
        } else {
            String email = accounts[0].name;
            String id = Long.toString(UUID.nameUUIDFromBytes(email.getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
            String name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_ID, id)
                    .putExtra(EXTRA_ID_TOKEN, idToken(id, email, name))
                    .putExtra(EXTRA_DISPLAY_NAME, name));
        }
        finish();
    }

    private String idToken(String id, String email, String name) {
        String audience = getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID);
        if (audience == null) return null;
        try {
            JSONObject claims = new JSONObject().put("aud", audience).put("sub", id).put("name", name)
                    .put("iat", System.currentTimeMillis() / 1000);
            if (getIntent().getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) claims.put("email", email);
            return encode("{\"alg\":\"none\"}") + "." + encode(claims.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
