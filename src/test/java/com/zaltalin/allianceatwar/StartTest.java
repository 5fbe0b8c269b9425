/*
 * Checks what a launch does: it sets AppActivity.instance, parents the game view to the root
 * layout and records each listed initJNI exactly once. It also checks that CommonSDK.Call_Exit
 * ends in callLuaPressBack on the thread named GLThread.
 */
package com.zaltalin.allianceatwar;

import engine.Engine;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class StartTest extends StartedApp {
	@Test
	public void startBringsUpLayoutGlThreadAndEngine() throws Exception {
		assertSame(activity, AppActivity.instance);
		assertSame(activity.getRootLayout(), activity.gameView.getParent());
		assertEquals("com.zaltalin.allianceatwar", com.utils.tools.DeviceInfo.getPackageName());
		for (String init : new String[] { "NetTools.initJNI", "CustomHttpConnection.initJNI", "TextInput.initJNI",
				"GEStoreUtils.initJNI", "CommonSDK.initJNI", "FacebookTools.initJNI", "AdjustTrack.initJNI",
				"helpshiftTrack.initJNI", "AIHelpTrack.initJNI" }) {
			assertEquals(init, 1, Engine.named(init).size());
		}
		// The launch's calls are cleared so that await counts only what Call_Exit causes.
		Engine.clear();
		com.utils.sdk.CommonSDK.Call_Exit();
		assertEquals("GLThread", await("CommonTools.callLuaPressBack", 1).get(0).thread);
	}
}
