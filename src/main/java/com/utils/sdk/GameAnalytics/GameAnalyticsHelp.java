/*
 * Sets up the GameAnalytics SDK with logging turned off and reports store purchases to it; init
 * itself does no work.
 */
package com.utils.sdk.GameAnalytics;

import android.app.Activity;

import com.gameanalytics.sdk.GameAnalytics;

public class GameAnalyticsHelp {
    public static void init() {
    }

    public static void InitGameAnalytics(Activity activity) {
        GameAnalytics.setEnabledInfoLog(false);
        GameAnalytics.setEnabledVerboseLog(false);
        GameAnalytics.initializeWithGameKey(activity, "YOUR_GAME_KEY", "YOUR_SECRET_KEY");
    }

    public static void addBusinessEventWithCurrency(String currency, int amount, String itemId, String receipt, String signature) {
        // The second and fifth text arguments are empty strings, and "google_play" is fixed as the
        // seventh argument.
        GameAnalytics.addBusinessEventWithCurrency(currency, amount, "", itemId, "", receipt, "google_play", signature);
    }
}
