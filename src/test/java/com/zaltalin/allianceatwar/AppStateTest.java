/*
 * Checks how AppState reads manifest meta-data. The CHANNEL_TYPE string decides the two
 * store-channel checks, an absent key reads as null, and the static enabled field switches the SDK
 * checks and the device-id check together.
 */
package com.zaltalin.allianceatwar;

import android.os.Bundle;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static com.zaltalin.allianceatwar.AppState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AppStateTest extends StartedApp {
	@Test
	public void manifestChannelIsGooglePlayWithItsFlags() {
		// enabled is static and shared across tests, so it is set explicitly before checking.
		ReflectionHelpers.setStaticField(AppState.class, "enabled", true);
		assertEquals("GOOGLE_PLAY_STORE", readMetaData("CHANNEL_TYPE"));
		assertNull(readMetaData("GameGateway"));
		assertTrue(isGooglePlayStore());
		assertFalse(isYunbu());
		assertTrue(isGoogleEnabled() && isGooglePlusEnabled() && isAdjustEnabled());
		assertFalse(isDeviceIdDisabled());
	}

	@Test
	public void channelTypeAndEnabledFieldDecide() {
		// The meta-data Bundle is edited in place. Switching from YUNBU to OTHER changes the
		// results with no restart, so the checks read it on each call.
		Bundle meta = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
		meta.putString("CHANNEL_TYPE", "YUNBU");
		assertTrue(isYunbu());
		assertFalse(isGooglePlayStore());
		meta.putString("CHANNEL_TYPE", "OTHER");
		assertFalse(isYunbu() || isGooglePlayStore());
		ReflectionHelpers.setStaticField(AppState.class, "enabled", false);
		try {
			assertFalse(isGoogleEnabled() || isGooglePlusEnabled() || isAdjustEnabled());
			assertTrue(isDeviceIdDisabled());
		} finally {
			// enabled is restored in finally so that a failed assert cannot leave it false for
			// later tests.
			ReflectionHelpers.setStaticField(AppState.class, "enabled", true);
		}
	}
}
