/*
 * Full-screen alarm prompt. It reads ring, shake, name, time and searchId from the launching
 * intent's extras. A "1" ring flag starts a looping ring and a "1" shake flag starts a repeating
 * vibration, and then a dialog is shown. Each way out of the dialog (按摩, 忽略 or the back key)
 * finishes the screen and calls stopRing. 按摩 also opens Massage with searchId as its massageid.
 */
package ks.app.Annar.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;

import ks.app.Annar.R;
import ks.app.Annar.core.Main;

public class AlarmAlert extends Main {
	
	/**
	 * Points to the most recently created alert screen until it is destroyed.
	 */
	public static AlarmAlert instance = null;
	private Intent intent;
	private String ring = "",shake = "",name = "",time = "",searchId = "";
	/**
	 * Each alert keeps its own player, so its dialog stops and releases the ring it started.
	 */
	private MediaPlayer mp;
	/**
	 * Static, so one vibrator handle is shared by every alert: stopRing on any alert cancels
	 * vibration started by another. It stays null until an alert with shake "1" has run.
	 */
	public static Vibrator vb;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showBottomBar(false);
		setTitle("按摩提醒");
		setPage(R.layout.alarm_alert);
		instance = AlarmAlert.this;
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras must contain ring and shake, because both are compared with equals below; a
		// missing key gives null and a NullPointerException.
		ring = bundle.getString("ring");
		shake = bundle.getString("shake");
		name = bundle.getString("name");
		time = bundle.getString("time");
		searchId = bundle.getString("searchId");
		if (ring.equals("1")){
			mp = MediaPlayer.create(this, R.raw.ring);	
		    try{
		    	mp.setLooping(true);//设置为循环播放
		    }catch (Exception e) {
		    	setTitle(e.getMessage());
		    }
		    mp.start();
		}
		if (shake.equals("1")){
			vb =(Vibrator)getApplication().getSystemService(VIBRATOR_SERVICE);
			// Off/on durations in ms: wait 100, buzz 10, pause 100, buzz 1000. Repeat index 0
			// replays the whole pattern until cancel is called.
			long[] pattern = {100, 10, 100, 1000};
	        vb.vibrate(pattern, 0);
		}
		new AlertDialog.Builder(AlarmAlert.this).setTitle("按摩提醒")
									  		.setMessage(time+"   \""+name+"\"的按摩闹钟")
									  		.setPositiveButton("按摩", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															finish();
															// finish only schedules teardown, so stopRing still
															// reaches this instance's player and the shared
															// vibrator.
															stopRing();
															Intent intent = new Intent();
															Bundle bundle = new Bundle();
															// searchId must parse as a long; otherwise
															// Long.parseLong throws NumberFormatException and
															// Massage is not started.
															bundle.putLong("massageid", Long.parseLong(searchId));
															intent.putExtras(bundle);
															intent.setClass(AlarmAlert.this, Massage.class);
															startActivity(intent);
														}
													}
									  		 )
									  		.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															finish();
															stopRing();
														}
													}
									  				)
									  		// The back key stops the ring and vibration as 忽略 does.
									  		.setOnCancelListener(new DialogInterface.OnCancelListener() {
														public void onCancel(DialogInterface dialog) {
															finish();
															stopRing();
														}
													}
									  				)
									  		.show();
	}

	/** Stops and releases this alert's player and cancels the vibration. */
	private void stopRing() {
		if(mp != null) { mp.stop(); mp.release(); }
		if(vb != null) vb.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pointer is cleared only if no newer alert has replaced it, so a second alert's
		// reference survives the first one's destruction.
		if (instance == this) instance = null;
	}
}
