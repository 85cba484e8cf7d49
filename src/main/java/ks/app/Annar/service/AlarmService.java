/*
 * Service that, once created, arms a repeating wake-up alarm whose broadcast goes to AlarmReceiver
 * each minute, and cancels that alarm when destroyed. onCreate and onDestroy also set and clear a
 * static handle to the running instance.
 */
package ks.app.Annar.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import ks.app.Annar.receiver.AlarmReceiver;

/**
 * Runs AlarmReceiver once every minute, at the start of each minute, so it can compare the
 * current HH:mm with the stored reminders.
 */
public class AlarmService extends Service {

	/**
	 * Null until onCreate runs and null again after onDestroy, so getService tells callers whether
	 * the service is alive.
	 */
	private static AlarmService service = null;
	private PendingIntent everyMinute;

	public static Service getService() {
		return service;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		service = this;
		everyMinute = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0);
		// Rounds up to the next whole minute: at 125000 ms, 125000/60000 is 2, plus 1 is 3, and
		// times 60000 gives 180000.
		long nextMinute = (System.currentTimeMillis() / 60000 + 1) * 60000;
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextMinute, 60000, everyMinute);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(everyMinute);
		service = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
