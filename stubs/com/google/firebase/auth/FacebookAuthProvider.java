package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's FacebookAuthProvider (firebase-auth is not served).
 */
public class FacebookAuthProvider {

    /**
     * The token is dropped here, whereas Firebase Auth's credential carries it.
     */
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com");
    }
}
