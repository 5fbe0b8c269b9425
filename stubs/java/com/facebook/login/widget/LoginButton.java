// Stand-in for the Facebook SDK's LoginButton (not a view here): performClick starts the login
// screen for a result on the activity it was built with; the result, routed by CallbackManager
// (see there for the extras), sets the current AccessToken (with the permissions given to
// setPermissions) and Profile before onSuccess.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class LoginButton {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 7201;
    /** String array extra of the login intent: the permissions asked for. */
    public static final String EXTRA_PERMISSIONS = "com.facebook.PERMISSIONS";

    private final Activity activity;
    private volatile List<String> permissions = new ArrayList<String>();

    public LoginButton(Activity activity) {
        this.activity = activity;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = new ArrayList<String>(permissions);
    }

    public boolean performClick() {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_PERMISSIONS, permissions.toArray(new String[0]));
        activity.startActivityForResult(intent, REQUEST_CODE);
        return true;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
        manager.register(REQUEST_CODE, new CallbackManager.Receiver() {
            @Override
            public void onResult(int resultCode, Intent data) {
                String error = CallbackManager.errorOf(resultCode, data);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (data == null || data.getStringExtra(CallbackManager.EXTRA_USER_ID) == null) {
                    callback.onError(new FacebookException("no user in the login result"));
                } else {
                    String userId = data.getStringExtra(CallbackManager.EXTRA_USER_ID);
                    AccessToken token = new AccessToken(userId, new LinkedHashSet<String>(permissions));
                    AccessToken.setCurrentAccessToken(token);
                    Profile.setCurrentProfile(new Profile(data.getStringExtra(CallbackManager.EXTRA_USER_NAME)));
                    callback.onSuccess(new LoginResult());
                }
            }
        });
    }
}
