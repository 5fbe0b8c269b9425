/*
 * Fetches the advertising id and the push messaging token once, in the background. They are kept
 * in volatile statics, so a getter on any thread sees the latest value written by the worker
 * thread.
 */
package com.utils.sdk.google;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.utils.tools.LogUtils;
import com.zaltalin.allianceatwar.AppActivity;

public class GoogleUtils {
    private static final String TAG = "GoogleUtils";

    private static volatile String mAdId;
    private static volatile String mGcmToken;

    /**
     * Both lookups block, so they run on their own thread; the getters give null until it has
     * finished (and after a failure, which is logged).
     */
    public static void init() {
        // AppActivity.instance must already be set. Only the application context is captured, so
        // the thread keeps no reference to the activity.
        final Context context = AppActivity.instance.getApplicationContext();
        new Thread(new Runnable() {
            public void run() {
                try {
                    mAdId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    LogUtils.error(TAG, e);
                }
                // Each lookup has its own try block, so the token is still requested when the
                // advertising id lookup failed.
                try {
                    mGcmToken = Tasks.await(FirebaseMessaging.getInstance().getToken());
                } catch (Exception e) {
                    LogUtils.error(TAG, e);
                }
            }
        }, "GoogleUtils").start();
    }

    public static String GetGoogleADID() {
        return mAdId;
    }

    public static String GetGcmToken() {
        return mGcmToken;
    }
}
