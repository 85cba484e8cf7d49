/*
 * Handles an alarm broadcast by formatting the current local time as a zero-padded hour:minute
 * string and asking ClockDB for a reminder stored under that string. When one is found, it opens
 * AlarmAlert with that reminder's ring, shake, name, time and search id as extras.
 */
package ks.app.Annar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;

import ks.app.Annar.activity.AlarmAlert;
import ks.app.Annar.entity.Clock;
import ks.app.Annar.service.ClockDB;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ClockDB db=new ClockDB(context);
		Calendar calendar=Calendar.getInstance();
		int hour=calendar.get(Calendar.HOUR_OF_DAY);
		int minute=calendar.get(Calendar.MINUTE);
		// Pads both parts to two digits: 7:05 gives "07:05", midnight gives "00:00" and 13:45
		// stays "13:45".
		String hh;
		if(hour<10 && hour>0){
			hh="0"+hour;
		}else if(hour==0){
			hh="00";
		}else{
			hh=String.valueOf(hour);
		}
		String time;
		if(minute<10 && minute>0){
			time=hh+":0"+minute;
		}else if(minute==0){
			time=hh+":00";
		}else{
			time=hh+":"+String.valueOf(minute);
		}
		Clock clock=db.getRemindMsg(time);
		// A null result means no reminder matches this minute, so nothing is shown.
		if(clock!=null){
			Intent myIntent = new Intent(context, AlarmAlert.class);
			Bundle bundleRet = new Bundle();
			bundleRet.putString("ring", clock.getRing());
			bundleRet.putString("shake", clock.getShake());
			bundleRet.putString("name", clock.getClockName());
			bundleRet.putString("time", clock.getRemindTime());
			bundleRet.putString("searchId", clock.getSearchId());
			myIntent.putExtras(bundleRet);
			// Needed because a receiver's context is not an Activity, and starting an activity
			// from it requires a new task.
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(myIntent);
		}
	}

}
