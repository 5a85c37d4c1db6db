package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's GetTokenResult (firebase-auth is not served). Nobody is signed in
 * here, so there is no instance.
 */
public abstract class GetTokenResult {

    public abstract String getToken();
}
