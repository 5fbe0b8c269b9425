/*
 * Bridges native game code and the Adjust SDK through static methods. initAdjust starts the SDK in
 * production or sandbox mode and sends one event right away. trackEvent sends a one-shot event,
 * adding USD revenue when the value is positive. Richer events are built in steps on the shared
 * m_curEvent: NewtrackEvent first, then any number of AddCallbackParameter or AddPartnerParameter
 * calls, then SendTrackEvent to send it and clear it.
 */
package com.utils.sdk.Adjust;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.zaltalin.GameApplication;
import com.zaltalin.allianceatwar.AppState;

public class AdjustTrack {
    /**
     * Holds the event being built between NewtrackEvent and SendTrackEvent. While it is null, the
     * parameter methods do nothing, so parameters added before NewtrackEvent are dropped.
     */
    private static com.adjust.sdk.AdjustEvent m_curEvent;

    public static void init() {
        initJNI();
    }

    public static void initAdjust() {
        String environment = "";
        // Only this exact gateway value selects production. Any other value, including null,
        // selects sandbox, because equals is called on the literal.
        if ("war_storm_3_android".equals(AppState.readMetaData("GameGateway")))
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        else
            environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        AdjustConfig config = new AdjustConfig(GameApplication.instance, "YOUR_ADJUST_APP_TOKEN", environment);
        config.setLogLevel(LogLevel.ERROR);
        Adjust.onCreate(config);

        AdjustEvent event = new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
        Adjust.trackEvent(event);
    }

    public static void trackEvent(String eventToken, String value) {
        // Example: "4.99" sets 4.99 USD of revenue, while "0" or "-1" sends the event with no
        // revenue. A non-numeric or null value throws before any event is sent.
        float revenue = Float.valueOf(value);
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        if (revenue > 0) {
            adjustEvent.setRevenue(revenue, "USD");
            Adjust.trackEvent(adjustEvent);
        } else
            Adjust.trackEvent(adjustEvent);
    }

    public static void SetAdjustToken(String token) {
        Adjust.setPushToken(token, GameApplication.instance.getApplicationContext());
    }

    public static void NewtrackEvent(String inKey) {
       m_curEvent = new AdjustEvent(inKey);
    }

    public static void AddCallbackParameter(String inKey,String inValue) {
        if(m_curEvent != null)
            m_curEvent.addCallbackParameter(inKey, inValue);
    }

    public static void AddPartnerParameter(String inKey, String inValue) {
        if (m_curEvent != null)
            m_curEvent.addPartnerParameter(inKey, inValue);
    }

    public static void SendTrackEvent() {
        if(m_curEvent != null)
            Adjust.trackEvent(m_curEvent);
        // The pending event is cleared whether or not it was sent, so each event needs a fresh
        // NewtrackEvent.
        m_curEvent = null;
    }

    public static String GetAdjustAdid() {
        String adid = Adjust.getAdid();
        // A null adid becomes an empty string, so callers never receive null.
        if(adid == null)
            return "";
        return adid;
    }

    private static native void initJNI();
    private static native void releaseJNI();
}
