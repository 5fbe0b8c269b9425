// Stand-in for the Facebook SDK's AppEventsConstants: the event and parameter names FacebookTools
// logs with (values of the stand-in's own).
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_NAME_PURCHASED = "purchased";
    public static final String EVENT_NAME_ACHIEVED_LEVEL = "achieved_level";
    public static final String EVENT_NAME_SPENT_CREDITS = "spent_credits";
    public static final String EVENT_PARAM_CONTENT_ID = "content_id";
    public static final String EVENT_PARAM_CURRENCY = "currency";
}
