/*
 * Stand-in for a signed-in Google account (com.google.android.gms.auth.api.signin.GoogleSignInAccount).
 */
package com.google.android.gms.auth.api.signin;

/**
 * Unlike Google's account class, this one has no getEmail; it keeps only the id, token and name.
 */
public final class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String displayName;

    public GoogleSignInAccount(String id, String idToken, String displayName) {
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }
}
