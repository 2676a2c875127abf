/*
 * Stand-in for Firebase's instance id (com.google.firebase.iid.FirebaseInstanceId): push services are not rebuilt.
 * getToken() is this install's push token, made on first use.
 */
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    /**
     * A new token is made on each process start, unlike Firebase, which keeps the token stored.
     */
    private final String token = UUID.randomUUID().toString().replace("-", "");

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public String getToken() {
        return token;
    }
}
