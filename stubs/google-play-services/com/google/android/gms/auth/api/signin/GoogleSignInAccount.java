/*
 * Stand-in for a signed-in Google account (com.google.android.gms.auth.api.signin.GoogleSignInAccount) under the
 * names the plug-in calls: a() = getId, b() = getIdToken, d() = getDisplayName.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String displayName;

    public GoogleSignInAccount(String id, String idToken, String displayName) {
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
    }

    public String a() {
        return id;
    }

    public String b() {
        return idToken;
    }

    public String d() {
        return displayName;
    }
}
