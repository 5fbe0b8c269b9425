// Stand-in for the Facebook SDK's AppEventsLogger: nothing is sent; every logged event is kept, in
// order, in LOGGED for a test to read (and clear).
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    /** Name of the entry logPurchase keeps. */
    public static final String PURCHASE = "purchase";

    public static final class Entry {
        public final String name;
        /** The value to sum (the amount for a purchase), null when none was given. */
        public final Double value;
        /** Currency code of a purchase, otherwise null. */
        public final String currency;
        /** A copy of the parameters as they were when logged, null when none were given. */
        public final Bundle params;

        Entry(String name, Double value, String currency, Bundle params) {
            this.name = name;
            this.value = value;
            this.currency = currency;
            this.params = params == null ? null : new Bundle(params);
        }
    }

    public static final List<Entry> LOGGED = Collections.synchronizedList(new ArrayList<Entry>());

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        LOGGED.add(new Entry(eventName, null, null, null));
    }

    public void logEvent(String eventName, double valueToSum) {
        LOGGED.add(new Entry(eventName, valueToSum, null, null));
    }

    public void logEvent(String eventName, Bundle parameters) {
        LOGGED.add(new Entry(eventName, null, null, parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        LOGGED.add(new Entry(eventName, valueToSum, null, parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        LOGGED.add(new Entry(PURCHASE, purchaseAmount.doubleValue(), currency.getCurrencyCode(), null));
    }
}
