/*
 * Stand-in for Firebase's FirebaseInstanceId, which no package registry here serves. The device's
 * messaging token is one random token for the whole run; no messaging service is rebuilt.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
