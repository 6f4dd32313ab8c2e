/*
 * Stand-in for Firebase Authentication's FirebaseUser, which no package registry here serves:
 * the type that SplashActivity holds. A sign-in service is not rebuilt.
 */
package com.google.firebase.auth;

public abstract class FirebaseUser {
}
