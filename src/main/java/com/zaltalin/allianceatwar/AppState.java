/*
 * Answers which store channel and which features apply. The channel checks read the CHANNEL_TYPE
 * string from the manifest meta-data on every call. The feature switches combine the fixed channel
 * constant with the enabled flag, which starts true and is not changed here. As shown,
 * isGoogleEnabled, isGooglePlusEnabled and isAdjustEnabled return true and isDeviceIdDisabled
 * returns false.
 */
package com.zaltalin.allianceatwar;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zaltalin.GameApplication;

public class AppState {

	/** Current app running channel. */
	private static final PlatformChannel channel = PlatformChannel.GooglePlay;
	private static boolean enabled = true;

	/** Reads a string entry from the application's manifest meta-data. */
	static public String readMetaData(String key) {
		String value = null;
		try {
			// The package manager is queried on every call, and GameApplication.instance must
			// already be set.
			ApplicationInfo appinfo = GameApplication.instance.getPackageManager().getApplicationInfo(
				GameApplication.instance.getPackageName(), PackageManager.GET_META_DATA);
			Bundle data = appinfo.metaData;
			value = data.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	static public boolean isGooglePlayStore() {
		return "GOOGLE_PLAY_STORE".equals(readMetaData("CHANNEL_TYPE"));
	}

	static public boolean isYunbu() {
		return "YUNBU".equals(readMetaData("CHANNEL_TYPE"));
	}

	static public boolean isGooglePlayOrYunbu() {
		return isGooglePlayStore() || isYunbu();
	}

	/** return the info if should use Google Play from different channels. */
	public static boolean usesGooglePlay() {
		return isGooglePlayStore();
	}

	public static boolean isGoogleEnabled() {
		return enabled && channel == PlatformChannel.GooglePlay;
	}

	public static boolean isGooglePlusEnabled() {
		return isGoogleEnabled();
	}

	public static boolean isAdjustEnabled() {
		return enabled;
	}

	public static boolean isDeviceIdDisabled() {
		return !enabled;
	}
}
