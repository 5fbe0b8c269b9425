package com.utils.sdk.GameAnalytics;

import android.app.Activity;

import com.gameanalytics.sdk.GameAnalytics;

public class GameAnalyticsHelp {
    public static void init() {
    }

    public static void InitGameAnalytics(Activity paramActivity) {
        GameAnalytics.setEnabledInfoLog(false);
        GameAnalytics.setEnabledVerboseLog(false);
        GameAnalytics.initializeWithGameKey(paramActivity, "YOUR_GAME_KEY", "YOUR_SECRET_KEY");
    }

    public static void addBusinessEventWithCurrency(String paramCurrency, int paramAmount, String paramItemType, String paramItemId, String paramReceipt) {
        // The store name is fixed; the two empty strings leave those positional arguments blank.
        GameAnalytics.addBusinessEventWithCurrency(paramCurrency, paramAmount, "", paramItemType, "", paramItemId, "google_play", paramReceipt);
    }
}
