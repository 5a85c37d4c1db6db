package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's AuthResult (firebase-auth is not served). No sign-in succeeds
 * here, so nothing implements it.
 */
public interface AuthResult {
}
