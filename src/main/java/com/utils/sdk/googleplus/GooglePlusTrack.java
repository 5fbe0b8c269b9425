package com.utils.sdk.googleplus;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.utils.sdk.google.GoogleSigin;
import com.utils.tools.LogUtils;
import com.zaltalin.allianceatwar.AppActivity;

public class GooglePlusTrack {
    private static final String TAG = "GooglePlusTrack";

    public static void init() {
        GoogleSigin.init();
    }

    /**
     * Takes only GoogleSigin's sign-in result: the account it carries signs in to Firebase with its
     * id token. A result without an account (cancelled or failed) is logged and ends there.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != GoogleSigin.REQUEST_CODE_SIGN_IN_GAME_SERVICES)
            return false;
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (!task.isSuccessful()) {
            LogUtils.warn(TAG, "Google sign-in failed (result " + resultCode + "): " + task.getException());
            return true;
        }
        AuthCredential credential = GoogleAuthProvider.getCredential(task.getResult().getIdToken(), null);
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(AppActivity.instance, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> authTask) {
                        if (authTask.isSuccessful())
                            LogUtils.info(TAG, "Firebase sign-in done");
                        else
                            LogUtils.warn(TAG, "Firebase sign-in failed: " + authTask.getException());
                    }
                });
        return true;
    }

    /** The engine's answer to the account permission request; granted goes on to sign-in. */
    public static void GetAccountPermissionCallback(boolean bSucc) {
        if (bSucc)
            GoogleSigin.Login();
    }
}
