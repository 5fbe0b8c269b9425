// Stand-in for the Facebook SDK's CallbackManager: routes activity results to the login or share
// callback registered for that request code.
//
// A result intent carries, as string extras:
//   EXTRA_USER_ID, EXTRA_USER_NAME  the user, for a login with RESULT_OK;
//   EXTRA_ERROR                     an error message: onError, whatever the result code.
// RESULT_CANCELED (without EXTRA_ERROR) is onCancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    public static final String EXTRA_USER_ID = "com.facebook.USER_ID";
    public static final String EXTRA_USER_NAME = "com.facebook.USER_NAME";
    public static final String EXTRA_ERROR = "com.facebook.ERROR";

    /** What LoginButton and ShareDialog register: turns a result into their callback's call. */
    public interface Receiver {
        void onResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, Receiver> receivers = new HashMap<Integer, Receiver>();

    public synchronized void register(int requestCode, Receiver receiver) {
        receivers.put(requestCode, receiver);
    }

    /** True when a callback was registered for requestCode (the result then went to it). */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Receiver receiver;
        synchronized (this) {
            receiver = receivers.get(requestCode);
        }
        if (receiver == null)
            return false;
        receiver.onResult(resultCode, data);
        return true;
    }

    /**
     * The failure common to login and share: the error extra, or a result code other than OK and
     * CANCELED. Null when there is none.
     */
    public static String errorOf(int resultCode, Intent data) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        if (error != null)
            return error;
        if (resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED)
            return "result code " + resultCode;
        return null;
    }
}
