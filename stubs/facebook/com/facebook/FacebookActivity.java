/*
 * Stand-in for Facebook's login and share screen (com.facebook.FacebookActivity) and the Facebook server behind it.
 * Login signs in the device's Facebook account (AccountManager, type com.facebook.auth.login) with a new access
 * token, or cancels when the device has none; sharing posts the link and answers with the post's id. Both answer
 * with the request's action, on request code 0xface.
 */
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FacebookActivity extends Activity {
    public static final int REQUEST_CODE = 0xface;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_POST_ID = "postId";

    /** The server's users by access token: {id, name}. */
    static final Map<String, String[]> USERS = new ConcurrentHashMap<String, String[]>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        Intent result = new Intent(action);
        if (ACTION_SHARE.equals(action)) {
            String postId = UUID.randomUUID().toString();
            Intent post = getIntent();
            Log.i("FacebookActivity", "posted " + postId + ": " + post.getStringExtra("title") + " | "
                    + post.getStringExtra("description") + " | " + post.getStringExtra("url"));
            setResult(RESULT_OK, result.putExtra(EXTRA_POST_ID, postId));
        } else {
            Account[] accounts = AccountManager.get(this).getAccountsByType("com.facebook.auth.login");
            if (accounts.length == 0) {
                setResult(RESULT_CANCELED, result);
            } else {
                String name = accounts[0].name;
                String id = Long.toString(UUID.nameUUIDFromBytes(name.getBytes()).getLeastSignificantBits() & Long.MAX_VALUE);
                String token = UUID.randomUUID().toString();
                USERS.put(token, new String[]{id, name});
                setResult(RESULT_OK, result.putExtra(EXTRA_TOKEN, token).putExtra(EXTRA_USER_ID, id));
            }
        }
        finish();
    }
}
