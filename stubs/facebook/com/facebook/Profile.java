/* Stand-in for the signed-in Facebook user's cached profile (com.facebook.Profile); the plug-in only asks whether there is one. */
package com.facebook;

public final class Profile {
    private static Profile current;

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }
}
