/* Stand-in for Google Play services' connection result (com.google.android.gms.common.ConnectionResult); e() is the error text. */
package com.google.android.gms.common;

public final class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public String e() {
        return "error " + errorCode;
    }
}
