/*
 * Stand-in for Google sign-in options (com.google.android.gms.auth.api.signin.GoogleSignInOptions) under the names
 * the plug-in calls: d = DEFAULT_SIGN_IN, Builder.a(id) = requestIdToken, Builder.b() = requestEmail.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions d = new GoogleSignInOptions(null, false);

    final String serverClientId;
    final boolean requestEmail;

    private GoogleSignInOptions(String serverClientId, boolean requestEmail) {
        this.serverClientId = serverClientId;
        this.requestEmail = requestEmail;
    }

    public static final class Builder {
        private String serverClientId;
        private boolean requestEmail;

        public Builder(GoogleSignInOptions base) {
            serverClientId = base.serverClientId;
            requestEmail = base.requestEmail;
        }

        public Builder a(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder b() {
            requestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, requestEmail);
        }
    }
}
