/*
 * Wraps Google Sign-In and Firebase Auth behind static methods that share two static fields, the
 * sign-in client and the FirebaseAuth instance. init builds both through InitGoogleSign, asking
 * for an ID token and the email address, and needs AppActivity.instance to be set already. Login
 * and Logout dereference those fields, so init must run first. Login starts the sign-in activity
 * with REQUEST_CODE_SIGN_IN_GAME_SERVICES, and the result is delivered to the activity's
 * onActivityResult rather than to this class. Logout signs out of Firebase first and then the
 * Google client; its completion callback does nothing.
 */
package com.utils.sdk.google;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.zaltalin.allianceatwar.AppActivity;

public class GoogleSigin {
    /**
     * Null until InitGoogleSign runs; Login, Logout and revokeAccess throw NullPointerException
     * before that.
     */
    private static GoogleSignInClient mGoogleSignInClient;
    private static FirebaseAuth mAuth;
    public static void Login(){
        if(GoogleSigin.CheckGooglePlayServicesAvailable(false)) {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // The result arrives in AppActivity's onActivityResult, tagged with this request code.
            AppActivity.instance.startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN_GAME_SERVICES);
        }
    }
    public static void Logout(){
        if(GoogleSigin.CheckGooglePlayServicesAvailable(false)) {
            mAuth.signOut();
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(AppActivity.instance, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                        }
                    });
        }
    }

    /**
     * Unlike Logout, this also withdraws the app's granted access rather than only ending the
     * session, and it skips the availability check.
     */
    private void revokeAccess() {
        mAuth.signOut();
        mGoogleSignInClient.revokeAccess()
                .addOnCompleteListener(AppActivity.instance, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
    }
    // Availability is not checked; sign-in is always treated as possible
    public static boolean CheckGooglePlayServicesAvailable(boolean logError){
        return true;
    }
    public static void InitGoogleSign(){
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        // Bound to the current activity instance, so a recreated activity keeps the client built
        // for the earlier one until init runs again.
        mGoogleSignInClient = GoogleSignIn.getClient(AppActivity.instance, gso);
        mAuth = FirebaseAuth.getInstance();
    }
    public static void init(){
        if(GoogleSigin.CheckGooglePlayServicesAvailable(false)) {
            InitGoogleSign();
        }
    }
    /**
     * Lets the activity tell the sign-in result apart from other results, such as billing's 10001.
     */
    public static final int REQUEST_CODE_SIGN_IN_GAME_SERVICES = 1051;
}
