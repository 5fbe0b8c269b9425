/*
 * Checks what DeviceInfo gathers when the app starts under Robolectric. This covers app and build
 * facts, the locale set by the test qualifier, a hashed device uid and the storage directories it
 * creates. It also covers the screen size taken from the root layout and the phone-state
 * permission flow that fills in the device id. Each test gets a freshly launched AppActivity from
 * StartedApp.
 */
package com.utils.tools;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zaltalin.allianceatwar.StartedApp;
import com.utils.view.CustomRelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DeviceInfoTest extends StartedApp {
	@Before
	@Override
	public void startApp() {
		// DeviceInfo keeps baseDir in a static field, and that field outlives earlier tests in the
		// same Robolectric sandbox. It is cleared before super.startApp() so that this launch
		// works out the storage paths again. Clearing it after the launch would be too late.
		ReflectionHelpers.setStaticField(DeviceInfo.class, "baseDir", null);
		super.startApp();
	}

	@Test
	@Config(qualifiers = "fr-rCA")
	public void startGathersDeviceFactsAndMakesStoragePaths() throws Exception {
		assertEquals("com.zaltalin.allianceatwar", DeviceInfo.getPackageName());
		assertEquals("1.0", DeviceInfo.getVersionName());
		assertEquals(1, DeviceInfo.getVersionCode());
		assertEquals("Alliance at War", DeviceInfo.getAppName());
		// Only the SDK level is pinned to 35. The release part is whatever Robolectric reports.
		assertEquals(Build.VERSION.RELEASE + "_SDK_35", DeviceInfo.getSdkVersion());
		assertEquals(Build.BRAND + "_" + Build.MODEL + "_" + Build.PRODUCT, DeviceInfo.getDeviceModel());
		// Total memory must be positive and a whole multiple of 1024. For example, 2097152 passes
		// and 2097153 fails.
		assertTrue(DeviceInfo.getTotalMemory() > 0 && DeviceInfo.getTotalMemory() % 1024 == 0);
		assertEquals(((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass(), DeviceInfo.getMemoryClass());
		assertEquals("fr", DeviceInfo.getLanguage());
		assertEquals("CA", DeviceInfo.getCountry2());
		assertEquals(TimeZone.getDefault().getID(), DeviceInfo.getTimeZoneId());
		// The expected uid is built the same way: ANDROID_ID followed by Build.SERIAL, MD5 over
		// its UTF-8 bytes, then printed by %032X as 32 upper-case hex digits. The zero padding
		// keeps the length at 32 even when the digest's leading byte is 0.
		String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID) + Build.SERIAL;
		byte[] md5 = MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"));
		assertEquals(String.format("%032X", new BigInteger(1, md5)), DeviceInfo.getDeviceUid());
		// Both data paths must exist as directories right after start, so the launch creates them
		// rather than just naming them.
		String base = activity.getExternalFilesDir(null).getPath();
		assertEquals(base + DeviceInfo.documentsSuffix, DeviceInfo.getDocumentsPath());
		assertTrue(new File(DeviceInfo.getDocumentsPath()).isDirectory());
		assertTrue(new File(DeviceInfo.getOriginalDataPath()).isDirectory());
	}

	@Test
	public void rootLayoutSizeReachesItScalesFromTheFirstOnly() {
		CustomRelativeLayout root = activity.getRootLayout();
		int w = root.getWidth(), h = root.getHeight();
		assertTrue(w > 0 && h > 0);
		assertEquals(w, DeviceInfo.getScreenWidthPx());
		assertEquals(h, DeviceInfo.getScreenHeightPx());
		assertEquals(w / 750f, DeviceInfo.getWidthScale(), 0);
		assertEquals(h / 1334f, DeviceInfo.getHeightScale(), 0);
		// A later layout updates the raw screenWidth and screenHeight fields, but the pixel
		// getters and scales keep the first size. If the root starts at 320 wide, the width scale
		// stays 320/750 after it grows to 420.
		root.layout(0, 0, w + 100, h + 50);
		assertEquals(w + 100, DeviceInfo.screenWidth, 0);
		assertEquals(h + 50, DeviceInfo.screenHeight, 0);
		assertEquals(w, DeviceInfo.getScreenWidthPx());
		assertEquals(w / 750f, DeviceInfo.getWidthScale(), 0);

		// After init(), the zero-width call does not count as the first size, because the later
		// 1500 x 1334 is the one that sticks. That gives a width scale of 1500/750 = 2 and a
		// height scale of 1334/1334 = 1, so min is 1 and max is 2.
		DeviceInfo.init();
		DeviceInfo.setScreenSize(0, 500);
		DeviceInfo.setScreenSize(1500, 1334);
		assertEquals(1500, DeviceInfo.getScreenWidthPx());
		assertEquals(1f, DeviceInfo.getMinScale(), 0);
		assertEquals(2f, DeviceInfo.getMaxScale(), 0);
		// release() drops the captured size, so the width reads 0 again.
		DeviceInfo.release();
		assertEquals(0, DeviceInfo.getScreenWidthPx());
	}

	@Test
	public void deviceIdIsAskedForAndReadOnceReadPhoneStateIsGranted() {
		String perm = Manifest.permission.READ_PHONE_STATE;
		// The launch has already asked for READ_PHONE_STATE. Until the grant arrives through
		// onRequestPermissionsResult, the id reads as the empty string.
		assertEquals(perm, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals("", DeviceInfo.getImei());
		// The grant and the telephony device id must both be in place before the result is
		// delivered, because delivering it is what makes the activity read the id into both
		// getters.
		shadowOf(activity.getApplication()).grantPermissions(perm);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		activity.onRequestPermissionsResult(100, new String[] { perm }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals("356938035643809", DeviceInfo.getImei());
		assertEquals("356938035643809", DeviceInfo.getImeiCopy());
	}
}
