// Stand-in for Firebase's FirebaseUser: the signed-in user, known here only by the credential it
// signed in with.
package com.google.firebase.auth;

public class FirebaseUser {
    private final AuthCredential credential;

    FirebaseUser(AuthCredential credential) {
        this.credential = credential;
    }

    public AuthCredential getCredential() {
        return credential;
    }
}
