/*
 * Checks what DataTools does around app start: default preferences, the language picked from the
 * locale or the user's choice, size formatting, unpacking the gamedata asset and tracking the
 * app's version code. Starting AppActivity unpacks on its own, and the tests wait for its end
 * through unzipLog, which reads the AppActivity log tag. Defaults are rewritten until an unpack
 * has completed, and a relaunch after a version change removes stale files from the documents
 * folder before unpacking again.
 */
package com.utils.tools;

import android.content.SharedPreferences;

import com.zaltalin.allianceatwar.AppActivity;
import com.zaltalin.allianceatwar.StartedApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class DataToolsTest extends StartedApp {
	/**
	 * The log lines a successful unpack leaves, in order.
	 */
	private static final List<String> DONE = Arrays.asList("Unzip: stale files removed", "Unzip: done");

	/** Idles the main thread until AppActivity logged the unzip's end; returns its log. */
	private List<String> unzipLog() throws InterruptedException {
		List<String> log = new ArrayList<String>();
		// Polls every 10 ms for at most 5 seconds, running the main looper each time and
		// rebuilding the log from scratch, and stops at the first "done" or "failed" line.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			idleMain();
			log.clear();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppActivity")) {
				log.add(item.msg);
			}
			if (log.contains("Unzip: done") || log.contains("Unzip: failed")) {
				return log;
			}
		}
		fail("unzip did not end: " + log);
		return null;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	@Config(qualifiers = "de")
	public void startStoresDefaultsThatPutAndReleaseWorkOn() throws Exception {
		SharedPreferences p = DataTools.getPreferences();
		assertTrue(p.getBoolean("BUILD", false) && p.getBoolean("COMBAT", false));
		// The "de" locale maps to the language code "ger".
		assertEquals("ger", DataTools.getUserLanguage());
		DataTools.putString("KEY_USER_SET_LANGUAGE", "fr");
		DataTools.putInt("n", 7);
		DataTools.putBoolean("BUILD", false);
		assertEquals("fr", DataTools.getUserLanguage());
		assertEquals(7, p.getInt("n", 0));
		assertFalse(p.getBoolean("BUILD", true));
		unzipLog();
		// After release, getPreferences gives null and any put throws a NullPointerException.
		DataTools.releasePreferences();
		assertNull(DataTools.getPreferences());
		try {
			DataTools.putInt("n", 8);
			fail();
		} catch (NullPointerException expected) {
		}
	}

	@Test
	@Config(qualifiers = "ja")
	public void defaultsAreRewrittenUntilAnUnzipCompletes() throws Exception {
		unzipLog();
		DataTools.putString("KEY_USER_SET_LANGUAGE", "fr");
		DataTools.putBoolean("COMBAT", false);
		// While KEY_HAS_UNZIP_DATA is true, the user's language and settings are kept.
		DataTools.initDefaultSettings();
		assertEquals("fr", DataTools.getUserLanguage());
		assertFalse(DataTools.getPreferences().getBoolean("COMBAT", true));
		DataTools.putBoolean("KEY_HAS_UNZIP_DATA", false);
		// Once KEY_HAS_UNZIP_DATA is false, the defaults are written again: the "ja" locale's "jp"
		// and COMBAT true.
		DataTools.initDefaultSettings();
		assertEquals("jp", DataTools.getUserLanguage());
		assertTrue(DataTools.getPreferences().getBoolean("COMBAT", false));
		DataTools.getPreferences().edit().remove("KEY_USER_SET_LANGUAGE").commit();
		// With no user choice stored, the language comes from the locale.
		assertEquals("jp", DataTools.getUserLanguage());
	}

	@Test
	public void formatSizeScalesUnitsAndDigits() {
		// Units step by 1024. The default form keeps two decimals: 5<<10 = 5120 bytes is 5.00KB,
		// and 1500000 bytes = 1.43 after dividing by 1048576 is 1.43MB. The true form keeps fewer
		// digits as values grow: 5.0KB, 50KB, and 901 bytes = 0.8799KB is 0.88KB.
		assertEquals("0.00B", DataTools.formatSize(0));
		assertEquals("500B", DataTools.formatSize(500, true));
		assertEquals("0.88KB", DataTools.formatSize(901, true));
		assertEquals("5.00KB", DataTools.formatSize(5 << 10));
		assertEquals("5.0KB", DataTools.formatSize(5 << 10, true));
		assertEquals("50.00KB", DataTools.formatSize(50 << 10));
		assertEquals("50KB", DataTools.formatSize(50 << 10, true));
		assertEquals("1.43MB", DataTools.formatSize(1500000));
		assertEquals("1.4MB", DataTools.formatSize(1500000, true));
		assertEquals("3.00GB", DataTools.formatSize(3L << 30));
		assertEquals("2.00TB", DataTools.formatSize(2L << 40));
		// PB is the largest unit, so 2000<<50 stays as 2000PB.
		assertEquals("2000PB", DataTools.formatSize(2000L << 50));
	}

	@Test
	public void startUnpacksGameDataAndStoresItsVersion() throws Exception {
		assertEquals(DONE, unzipLog());
		assertEquals("gamedata 1\n", read(new File(activity.getFilesDir(), "gamedata/version.txt")));
		assertTrue(DataTools.getPreferences().getBoolean("KEY_HAS_UNZIP_DATA", false));
		// The unpack stores the app's version code 1, so hasVersionChanged is false until the
		// stored code is changed.
		assertEquals(1, DataTools.getPreferences().getInt("KEY_CURRENT_VERSION_CODE", 0));
		assertFalse(DataTools.hasVersionChanged());
		DataTools.putInt("KEY_CURRENT_VERSION_CODE", 0);
		assertTrue(DataTools.hasVersionChanged());
	}

	@Test
	public void upgradeRelaunchRemovesStaleFilesAndReportsUnpackFailure() throws Exception {
		unzipLog();
		File docs = new File(DeviceInfo.getDocumentsPath()), sub = new File(docs, "sub");
		sub.mkdirs();
		// Of these, the file without an extension, the sub folder and three named .gec files are
		// expected to go, while keep.txt and x.gec stay.
		File[] stale = { new File(sub, "noext"), new File(docs, "glv.gec"), new File(docs, "gv.gec"), new File(docs, "rc.gec") };
		File[] kept = { new File(docs, "keep.txt"), new File(docs, "x.gec") };
		for (File f : stale) {
			f.createNewFile();
		}
		for (File f : kept) {
			f.createNewFile();
		}
		File data = new File(activity.getFilesDir(), "gamedata");
		new File(data, "version.txt").delete();
		data.delete();
		// A plain file in place of the gamedata folder makes the next unpack fail.
		data.createNewFile();
		// Setting the stored version to 0 makes the relaunch count as a version change, which
		// triggers the cleanup and a new unpack.
		DataTools.putInt("KEY_CURRENT_VERSION_CODE", 0);
		controller.pause().stop().destroy();
		ShadowLog.clear();
		// Clearing the log first means unzipLog sees only the new activity's lines.
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		assertEquals(Arrays.asList(DONE.get(0), "Unzip: failed"), unzipLog());
		for (File f : stale) {
			assertFalse(f.getName(), f.exists());
		}
		assertFalse(sub.exists());
		for (File f : kept) {
			assertTrue(f.getName(), f.exists());
		}
		// A failed unpack leaves KEY_HAS_UNZIP_DATA false and the version change still pending.
		assertFalse(DataTools.getPreferences().getBoolean("KEY_HAS_UNZIP_DATA", true));
		assertTrue(DataTools.hasVersionChanged());
	}

	@Test
	public void unzipAssetsMakesTheFolderAndOverwritesOnlyWhenAsked() throws Exception {
		unzipLog();
		File out = new File(activity.getFilesDir(), "a/b"), v = new File(out, "gamedata/version.txt");
		// The missing a/b folder is created, and the asset unpacks into it.
		DataTools.unzipAssets(activity, "gamedata.zip", out.getPath(), false);
		assertEquals("gamedata 1\n", read(v));
		Files.write(v.toPath(), "old".getBytes());
		// Without overwrite, an existing file is left as it is; with true it is replaced.
		DataTools.unzipAssets(activity, "gamedata.zip", out.getPath(), false);
		assertEquals("old", read(v));
		DataTools.unzipAssets(activity, "gamedata.zip", out.getPath(), true);
		assertEquals("gamedata 1\n", read(v));
	}
}
