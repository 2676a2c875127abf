/*
 * Stand-in for the Facebook access token (com.facebook.AccessToken) under the names the plug-in calls:
 * b() = getToken, i() = getUserId.
 */
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String b() {
        return token;
    }

    public String i() {
        return userId;
    }
}
