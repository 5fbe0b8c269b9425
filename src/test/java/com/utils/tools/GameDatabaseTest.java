/*
 * Checks that GameDatabase is a lazily made singleton. It opens gamedata.sqlite at version 1 in
 * the app's database directory. onCreate runs only once across two instances, because the second
 * instance finds the file already created.
 */
package com.utils.tools;

import android.database.sqlite.SQLiteDatabase;

import com.zaltalin.allianceatwar.StartedApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class GameDatabaseTest extends StartedApp {
	@Test
	public void getInstanceOpensGameDataSqliteCreatedOnce() {
		// The instance is reset by reflection so this test makes the first one itself. The second
		// reset shows that a new helper on the existing file logs no second "DB onCreate".
		ReflectionHelpers.setStaticField(GameDatabase.class, "instance", null);
		SQLiteDatabase db = GameDatabase.getInstance().getWritableDatabase();
		assertSame(GameDatabase.getInstance(), GameDatabase.getInstance());
		assertEquals(activity.getDatabasePath("gamedata.sqlite").getPath(), db.getPath());
		assertEquals(1, db.getVersion());
		GameDatabase.getInstance().close();
		ReflectionHelpers.setStaticField(GameDatabase.class, "instance", null);
		GameDatabase.getInstance().getWritableDatabase();
		GameDatabase.getInstance().close();
		assertEquals(1, ShadowLog.getLogsForTag("GameDatabase").size());
		assertEquals("DB onCreate", ShadowLog.getLogsForTag("GameDatabase").get(0).msg);
	}
}
