/*
 * Stand-in for Firebase Authentication's FirebaseAuth, which no package registry here serves.
 * A sign-in service is not rebuilt: this only holds the members the app calls, so that its code
 * runs. Nobody is signed in through this stand-in, so signOut() has nothing to forget.
 */
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** Called when the signed-in user changes. */
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public void signOut() {
    }
}
