// Stand-in for the GameAnalytics SDK's com.gameanalytics.sdk.GameAnalytics: keeps the keys, the
// log flags and every business event (all arguments) in static fields a test can read.
package com.gameanalytics.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class GameAnalytics {
    public static boolean infoLogEnabled;
    public static boolean verboseLogEnabled;
    public static Activity activity;
    public static String gameKey;
    public static String secretKey;
    public static final List<BusinessEvent> businessEvents = new ArrayList<BusinessEvent>();

    /** One addBusinessEventWithCurrency call; fields in argument order. */
    public static class BusinessEvent {
        public final String currency;
        public final int amount;
        public final String itemType;
        public final String itemId;
        public final String cartType;
        public final String receipt;
        public final String store;
        public final String signature;

        BusinessEvent(String currency, int amount, String itemType, String itemId, String cartType,
                      String receipt, String store, String signature) {
            this.currency = currency;
            this.amount = amount;
            this.itemType = itemType;
            this.itemId = itemId;
            this.cartType = cartType;
            this.receipt = receipt;
            this.store = store;
            this.signature = signature;
        }
    }

    public static void setEnabledInfoLog(boolean flag) {
        infoLogEnabled = flag;
    }

    public static void setEnabledVerboseLog(boolean flag) {
        verboseLogEnabled = flag;
    }

    /**
     * This only stores the arguments, unlike the real SDK, which also starts a session here.
     */
    public static void initializeWithGameKey(Activity act, String game, String secret) {
        activity = act;
        gameKey = game;
        secretKey = secret;
    }

    /**
     * Unlike the real SDK, which validates an event before sending it, this records every call
     * unchecked, even before initializeWithGameKey.
     */
    public static void addBusinessEventWithCurrency(String currency, int amount, String itemType, String itemId,
                                                    String cartType, String receipt, String store, String signature) {
        businessEvents.add(new BusinessEvent(currency, amount, itemType, itemId, cartType, receipt, store, signature));
    }

    /** Test hook: forgets the keys, flags and events. */
    public static void reset() {
        infoLogEnabled = false;
        verboseLogEnabled = false;
        activity = null;
        gameKey = null;
        secretKey = null;
        businessEvents.clear();
    }
}
