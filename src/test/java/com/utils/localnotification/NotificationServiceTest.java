/*
 * Robolectric tests of NotificationService. The service takes matching arrays of texts and times
 * as extras, posts each text as a notification once its time comes, and stops itself after the
 * last one. The tests wait in real wall-clock time, polled by until. They check notification ids,
 * content and order, that a new start replaces the running schedule, and which starts stop at once
 * or ask for redelivery.
 */
package com.utils.localnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.utils.tools.DataTools;
import com.zaltalin.allianceatwar.StartedApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowService;

import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NotificationServiceTest extends StartedApp {
	/**
	 * Texts and times pair up by index, with times in epoch milliseconds.
	 */
	private static Intent schedule(String[] contents, long[] times) {
		return new Intent().putExtra("NOTIFICATION_CONTENTS", contents).putExtra("NOTIFICATION_TIMES", times);
	}

	private static void until(Callable<Boolean> done) throws Exception {
		// Polls every 10 ms and fails the test once 5 s have passed without the condition holding.
		long end = System.currentTimeMillis() + 5000;
		while (!done.call()) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Starts a service; its answer says whether it stopped at once. */
	private static int start(Intent intent, int flags) {
		ServiceController<NotificationService> c = Robolectric.buildService(NotificationService.class, intent).create();
		// Uses start id 1. The service is destroyed right after, so only its immediate answer and
		// whether it stopped itself count.
		int r = c.get().onStartCommand(intent, flags, 1);
		// START_NOT_STICKY must come with a self-stop, and any other answer must come without one.
		assertEquals(r == Service.START_NOT_STICKY, shadowOf(c.get()).isStoppedBySelf());
		c.destroy();
		return r;
	}

	@Test
	public void postsEachNotificationWhenDueAndStopsAfterTheLast() throws Exception {
		long now = System.currentTimeMillis();
		final ServiceController<NotificationService> c = Robolectric.buildService(NotificationService.class,
				schedule(new String[] { "later", "sooner" }, new long[] { now + 1300, now + 300 })).create().startCommand(0, 1);
		final ShadowNotificationManager nm = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		final ShadowService s = shadowOf(c.get());
		// Ids follow array position, 200 for index 0 and 201 for index 1. So "sooner", second in
		// the array, appears first as 201 while 200 is still absent and the service still runs.
		until(() -> nm.getNotification(201) != null);
		assertNull(nm.getNotification(200));
		assertFalse(s.isStoppedBySelf());
		until(() -> s.isStoppedBySelf());
		Notification n = nm.getNotification(200);
		assertEquals("later", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("sooner", nm.getNotification(201).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Alliance at War", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// when carries the scheduled time, not the time of posting.
		assertEquals(now + 1300, n.when);
		assertEquals(Uri.parse("android.resource://com.zaltalin.allianceatwar/2131230725"), n.sound);
		assertNotNull(activity.getContentResolver().openInputStream(n.sound));
		// Auto-cancel is set, so tapping the notification dismisses it.
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		c.destroy();
	}

	@Test
	public void aNewScheduleReplacesTheRunningOne() throws Exception {
		long now = System.currentTimeMillis();
		ServiceController<NotificationService> c = Robolectric.buildService(NotificationService.class,
				schedule(new String[] { "old", "old too" }, new long[] { now + 300, now + 400 })).create().startCommand(0, 1);
		// A second start with id 2 replaces the first schedule. Only "new" is posted, as 200, and
		// "old too" never appears as 201.
		c.get().onStartCommand(schedule(new String[] { "new" }, new long[] { now + 300 }), 0, 2);
		final ShadowService s = shadowOf(c.get());
		until(() -> s.isStoppedBySelf());
		// Sleeps until now+600, past the old second time of now+400, so a leftover post would have
		// shown up.
		Thread.sleep(Math.max(0, now + 600 - System.currentTimeMillis()));
		ShadowNotificationManager nm = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals("new", nm.getNotification(200).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNull(nm.getNotification(201));
		c.destroy();
	}

	@Test
	public void missingSchedulesAndRefusedRedeliveriesStopAtOnce() {
		Intent full = schedule(new String[] { "x" }, new long[] { System.currentTimeMillis() + 60000 });
		// Starts with no extras, or with texts but no times, stop at once.
		assertEquals(Service.START_NOT_STICKY, start(new Intent(), 0));
		assertEquals(Service.START_NOT_STICKY, start(new Intent().putExtra("NOTIFICATION_CONTENTS", new String[] { "x" }), 0));
		// A redelivered full schedule is kept and again asks for redelivery.
		assertEquals(Service.START_REDELIVER_INTENT, start(full, Service.START_FLAG_REDELIVERY));
		DataTools.putBoolean("BUILD", false);
		DataTools.putBoolean("COMBAT", false);
		// With both the BUILD and COMBAT settings false, a redelivered schedule is refused, while
		// a fresh start with flags 0 still runs. Turning COMBAT back on accepts redelivery again.
		assertEquals(Service.START_NOT_STICKY, start(full, Service.START_FLAG_REDELIVERY));
		assertEquals(Service.START_REDELIVER_INTENT, start(full, 0));
		DataTools.putBoolean("COMBAT", true);
		assertEquals(Service.START_REDELIVER_INTENT, start(full, Service.START_FLAG_REDELIVERY));
	}
}
