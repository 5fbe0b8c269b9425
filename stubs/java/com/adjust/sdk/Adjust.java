// Stand-in for the Adjust SDK's com.adjust.sdk.Adjust: keeps the config, tracked events and push
// token it is given in static fields a test can read. No attribution happens here, so getAdid()
// is null until a test sets adid.
package com.adjust.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    public static AdjustConfig config;
    public static final List<AdjustEvent> trackedEvents = new ArrayList<AdjustEvent>();
    public static String pushToken;
    /** Test hook: the attribution id getAdid() answers. */
    public static String adid;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
    }

    public static void setPushToken(String token, Context context) {
        pushToken = token;
    }

    public static String getAdid() {
        return adid;
    }

    /** Test hook: forgets the config, events, push token and adid. */
    public static void reset() {
        config = null;
        trackedEvents.clear();
        pushToken = null;
        adid = null;
    }
}
