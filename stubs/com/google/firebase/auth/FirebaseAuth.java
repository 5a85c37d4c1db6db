package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Auth's FirebaseAuth (com.google.firebase:firebase-auth is not served).
 * There is no sign-in service here: nobody is signed in, and signing in with a credential
 * answers a failed Task.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Always null: nobody is signed in. */
    public FirebaseUser getCurrentUser() {
        return null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.forException(new IllegalStateException("no Firebase sign-in service here"));
    }

    /**
     * An empty body here; Firebase Auth's signOut signs the current user out.
     */
    public void signOut() {
    }
}
