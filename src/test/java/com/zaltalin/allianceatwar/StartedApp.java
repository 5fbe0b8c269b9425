package com.zaltalin.allianceatwar;

import engine.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts the program as a launch does: AppActivity under Robolectric with the engine
 * stand-in, and destroys it after.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedApp {
	protected ActivityController<AppActivity> controller;
	protected AppActivity activity;

	@Before
	public void startApp() {
		Engine.clear();
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		// A first start unpacks the game data on its own thread: let it end inside this test.
		long end = System.currentTimeMillis() + 10000;
		while (!unzipEnded() && System.currentTimeMillis() < end) {
			idleMain();
			Thread.yield();
		}
	}

	private static boolean unzipEnded() {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppActivity")) {
			if (item.msg.equals("Unzip: done") || item.msg.equals("Unzip: failed")) {
				return true;
			}
		}
		return false;
	}

	@After
	public void stopApp() {
		controller.pause().stop().destroy();
	}

	/** Runs what the main thread has queued. */
	protected void idleMain() {
		shadowOf(activity.getMainLooper()).idle();
	}

	/** Waits until the GL thread has run what was posted to it before, then idles the main thread. */
	protected void syncGl() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		activity.glRunner.runOnGlThread(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
		idleMain();
	}

	/** Idles the main thread until the engine got count calls of name, and returns them. */
	protected List<Engine.Call> await(String name, int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idleMain();
			List<Engine.Call> calls = Engine.named(name);
			if (calls.size() >= count) {
				return calls;
			}
			Thread.sleep(10);
		}
		fail("no " + count + " x " + name + " in " + Engine.calls);
		return null;
	}
}
