/*
 * Keeps the FirebaseAnalytics instance for the given activity in a static field, which init sets.
 */
package com.utils.sdk.google;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseEventTrack {
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static void init(Activity activity) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }
}
