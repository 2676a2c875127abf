/* Stand-in for Google Play licensing's answer callback (com.google.android.vending.licensing.LicenseCheckerCallback). */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    /**
     * This callback offers only the refusal; the library's callback also has allow and
     * applicationError.
     */
    void dontAllow(int reason);
}
