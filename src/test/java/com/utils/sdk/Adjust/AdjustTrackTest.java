/*
 * Drives AdjustTrack's event API and checks what reaches Adjust: events with and without revenue,
 * callback and partner parameters attached to a pending event, the push token and the adid. The
 * setup first sends any event still pending and then resets Adjust, so each test counts only its
 * own events. initAdjust picks the environment from the GameGateway metadata: sandbox when it is
 * not set, production for the gateway the second test sets.
 */
package com.utils.sdk.Adjust;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.utils.sdk.CommonSDK;
import com.zaltalin.allianceatwar.StartedApp;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AdjustTrackTest extends StartedApp {
	@Before
	public void noEvents() {
		// Sending before reset matters: a pending event left by an earlier test would otherwise be
		// tracked after the reset and change the counts.
		AdjustTrack.SendTrackEvent();
		Adjust.reset();
	}

	@Test
	public void eventsRevenueParametersAndTokensReachAdjust() {
		AdjustTrack.initAdjust();
		assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, Adjust.config.getEnvironment());
		AdjustTrack.trackEvent("buy", "4.99");
		AdjustTrack.trackEvent("lvl", "0");
		AdjustTrack.NewtrackEvent("ev");
		AdjustTrack.AddCallbackParameter("a", "1");
		AdjustTrack.AddPartnerParameter("b", "2");
		AdjustTrack.SendTrackEvent();
		// Entry 0 is tracked before the two trackEvent calls, so buy is at 1, lvl at 2 and the
		// event built with NewtrackEvent at 3.
		assertEquals(4, Adjust.trackedEvents.size());
		AdjustEvent buy = Adjust.trackedEvents.get(1), ev = Adjust.trackedEvents.get(3);
		assertEquals(4.99, buy.getRevenue(), 1e-6);
		assertEquals("USD", buy.getCurrency());
		// A revenue of "0" leaves the revenue unset instead of 0.0.
		assertNull(Adjust.trackedEvents.get(2).getRevenue());
		assertEquals("ev {a=1} {b=2}", ev.getEventToken() + " " + ev.getCallbackParameters() + " " + ev.getPartnerParameters());
		CommonSDK.SetAdjustToken("push");
		assertEquals("push", Adjust.pushToken);
		// With no adid known, the getter gives "" instead of null.
		assertEquals("", AdjustTrack.GetAdjustAdid());
		Adjust.adid = "adid";
		assertEquals("adid", AdjustTrack.GetAdjustAdid());
	}

	@Test
	public void gatewayPicksProductionAndParametersNeedANewEvent() {
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData.putString("GameGateway", "war_storm_3_android");
		AdjustTrack.initAdjust();
		assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, Adjust.config.getEnvironment());
		AdjustTrack.NewtrackEvent("ev");
		AdjustTrack.SendTrackEvent();
		// The send has already taken the pending event, so this parameter has nothing to attach to
		// and the second send tracks nothing, which leaves two entries.
		AdjustTrack.AddCallbackParameter("a", "1");
		AdjustTrack.SendTrackEvent();
		assertEquals(2, Adjust.trackedEvents.size());
		assertTrue(Adjust.trackedEvents.get(1).getCallbackParameters().isEmpty());
	}
}
