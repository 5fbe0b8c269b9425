/*
 * Exercises CommonSDK's dial, exit and payment calls and the Google advertising id and push token
 * getters. Calls into the game are checked to run on the GL thread, through await from StartedApp.
 * GoogleUtils does its lookups on threads named GoogleUtils, so fetchGoogleIds joins those threads
 * before and after starting a new lookup, and the getters are read only once the values have
 * arrived.
 */
package com.utils.sdk;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.messaging.FirebaseMessaging;
import com.utils.sdk.google.GoogleUtils;
import com.zaltalin.allianceatwar.StartedApp;

import engine.Engine;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CommonSDKTest extends StartedApp {
	/** Lets GoogleUtils fetch adId and token again, waiting for its lookups (and any earlier ones). */
	private static void fetchGoogleIds(String adId, String token) throws InterruptedException {
		// Round 0 waits out earlier lookups, then sets the values and starts init; round 1 waits
		// for the lookup just started. Each join waits at most 5 seconds.
		for (int round = 0; round < 2; round++) {
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (thread.getName().equals("GoogleUtils"))
					thread.join(5000);
			if (round == 0) {
				AdvertisingIdClient.id = adId;
				FirebaseMessaging.token = token;
				GoogleUtils.init();
			}
		}
	}

	@Test
	public void phoneExitPayAndGoogleIdsWork() throws Exception {
		CommonSDK.CallPhone("555");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:555", dial.getDataString());
		// Exit reaches the game as CommonTools.callLuaPressBack, checked below to run on the GL
		// thread.
		CommonSDK.Call_Exit();
		CommonSDK.ChinaPayCallback("paid");
		assertEquals("GLThread", await("CommonTools.callLuaPressBack", 1).get(0).thread);
		Engine.Call pay = await("CommonSDK.PayCallback", 1).get(0);
		assertEquals("paid GLThread", pay.args[0] + " " + pay.thread);
		fetchGoogleIds("ad-1", "push-1");
		assertEquals("ad-1", CommonSDK.GetGoogleADID());
		assertEquals("push-1", CommonSDK.GetPushToken());
	}

	@Test
	public void missingPushTokenIsEmptyAndUnclaimedResultsAreNotHandled() throws Exception {
		fetchGoogleIds("ad-1", "push-1");
		CommonSDK.GetPushToken();
		// A lookup that finds no token replaces the earlier "push-1", and the getter then gives ""
		// instead of null.
		fetchGoogleIds(null, null);
		assertEquals("", CommonSDK.GetPushToken());
		// An unknown request code is not handled, while the login button's code is handled even
		// when the result is cancelled.
		assertFalse(CommonSDK.onActivityResult(1, Activity.RESULT_OK, null));
		assertTrue(CommonSDK.onActivityResult(LoginButton.REQUEST_CODE, Activity.RESULT_CANCELED, null));
	}
}
