// Stand-in for Firebase's FirebaseAuth: one instance per process that records who is signed in.
// signInWithCredential signs in any credential that has a token (no server checks it) and fails
// one without.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.getIdToken() == null && credential.getAccessToken() == null)
            return Tasks.forException(new IllegalArgumentException("credential has no token"));
        currentUser = new FirebaseUser(credential);
        return Tasks.forResult(new AuthResult());
    }

    public void signOut() {
        currentUser = null;
    }
}
