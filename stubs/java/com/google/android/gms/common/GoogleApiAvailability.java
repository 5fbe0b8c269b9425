// Stand-in for Play services' com.google.android.gms.common.GoogleApiAvailability.
// Play services answer "missing" (ConnectionResult.SERVICE_MISSING) unless a test calls setAvailable(true).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();
    private static boolean available = false;

    /** Test hook: whether Play services count as installed and usable. */
    public static void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return available ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    /** A plain framework dialog describing errorCode; null for SUCCESS. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) return null;
        String message = errorCode == ConnectionResult.SERVICE_MISSING
                ? "Google Play services is missing on this device."
                : "Google Play services is not available (error " + errorCode + ").";
        return new AlertDialog.Builder(activity).setMessage(message).create();
    }
}
