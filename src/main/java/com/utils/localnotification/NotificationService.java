/*
 * Schedules local notifications from an intent that carries parallel arrays of message texts and
 * epoch-millisecond times. Each entry becomes a TimerTask on one daemon Timer, and that task posts
 * a notification built by buildNotification. onStartCommand resets the timer and maxTime, and the
 * tasks read maxTime on the timer thread so the service can stop itself once the latest-timed
 * entry has fired. On a redelivered start, checkIntent accepts the intent only if the "BUILD" or
 * "COMBAT" preference is set. onDestroy cancels whatever is still pending.
 */
package com.utils.localnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;

import com.zaltalin.GameApplication;
import com.zaltalin.allianceatwar.AppActivity;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import com.zaltalin.allianceatwar.R;

public class NotificationService extends Service {

	private NotificationManager notificationManager;
	private Timer timer;
	private CharSequence appName;
	private long maxTime = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// onCreate runs before onStartCommand, so notificationManager is set before any task can
		// use it.
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		appName = getText(R.string.app_name);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!checkIntent(intent, flags)) {
			stopSelf();
			return START_NOT_STICKY;
		}

		String[] arrContents = intent.getStringArrayExtra("NOTIFICATION_CONTENTS");
		long[] arrTimes = intent.getLongArrayExtra("NOTIFICATION_TIMES");

		// A new schedule replaces the one still running.
		if (timer != null) {
			timer.cancel();
		}
		maxTime = 0;
		// A cancelled Timer cannot take new tasks, so a fresh one is built. Daemon mode keeps it
		// from holding the process alive.
		timer = new Timer("NotificationService Timer", true);
		// arrTimes must have at least as many entries as arrContents, or indexing it throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < arrContents.length; i++) {
			long time = arrTimes[i];
			if(maxTime < time)
				maxTime = time;

			Date date = new Date(time);
			// A time already in the past makes Timer run the task immediately.
			timer.schedule(createTask(notificationId(i), arrContents[i], time), date);
		}

		// If the process is killed, the system restarts the service with the last intent and
		// START_FLAG_REDELIVERY, which sends it through the preference check.
		return START_REDELIVER_INTENT;
	}

	private boolean checkIntent(Intent intent, int startFlag) {
		boolean ok = true;
		if (startFlag == START_FLAG_REDELIVERY) {
			SharedPreferences prefs = getSharedPreferences("ageofwarriors_config", MODE_PRIVATE);
			ok = prefs.getBoolean("BUILD", false) || prefs.getBoolean("COMBAT", false);
		}
		if (ok) {
			ok = (intent != null)
					&& (intent.getStringArrayExtra("NOTIFICATION_CONTENTS") != null)
					&& (intent.getLongArrayExtra("NOTIFICATION_TIMES") != null);
		}
		return ok;
	}

	/**
	 * Ids are stable per index (index 3 gives 203), so a later schedule replaces the notification
	 * at the same position rather than adding one.
	 */
	private static int notificationId(int idx) {
		return idx + 200;
	}

	private TimerTask createTask(final int id, final String contents, final long time) {
		return new TimerTask() {
			@Override
			public void run() {
				// Catching here keeps an exception from escaping run(), which would terminate the
				// Timer thread and every task still queued on it.
				try {
					notificationManager.notify(id, buildNotification(contents, time));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(time >= maxTime) {
					NotificationService.this.stopSelf();
				}
			}
		};
	}

	@SuppressWarnings("deprecation")
	private Notification buildNotification(String msg, long time) {
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, AppActivity.class), 0);
		Notification.Builder builder = new Notification.Builder(GameApplication.instance)
			.setSmallIcon(R.drawable.icon)
			.setTicker(getText(R.string.app_name))
			.setContentTitle(getText(R.string.app_name))
			.setContentText(msg)
			.setContentIntent(pendingIntent)
			.setNumber(1);
		// getNotification is the deprecated builder call that the annotation above suppresses
		// warnings for.
		Notification notification = builder.getNotification();
		notification.defaults = Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification);
		// Shows the scheduled time, not the moment of posting, as the notification timestamp.
		notification.when = time;
		notification.ledARGB = Color.RED;
		notification.ledOnMS = 1000; // led on time is 1000ms.
		notification.ledOffMS = 500; // led off time is 500ms.
		return notification;
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		super.onDestroy();
	}
}
