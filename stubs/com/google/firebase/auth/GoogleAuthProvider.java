package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's GoogleAuthProvider (firebase-auth is not served).
 */
public class GoogleAuthProvider {

    /**
     * Neither token is kept in this stub, while Firebase Auth's credential carries them.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com");
    }
}
