/*
 * Adds an alarm time under a named massage clock, taking the clock title and searchId from the
 * launching extras. The ring and shake rows flip "1"/"0" flags, and confirm needs at least one of
 * them on. On confirm it reuses the clock row found by name or inserts a new one, then formats the
 * picker time as HH:mm. A time already stored is rejected; otherwise it inserts a ClockInfoEntity,
 * opens Alarm and closes.
 */
package ks.app.Annar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import ks.app.Annar.R;
import ks.app.Annar.core.Main;
import ks.app.Annar.entity.ClockEntity;
import ks.app.Annar.entity.ClockInfoEntity;
import ks.app.Annar.service.ClockDB;
import ks.app.Annar.util.Misc;

public class AlarmCreate extends Main {
	
	private ClockDB dbService;
	/**
	 * Static, so the last toggle choice carries over to the next AlarmCreate in the same process;
	 * "1" is only the first default.
	 */
	private static String ring = "1",shake = "1";
	private String clocktitle = "",searchId = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setPage(R.layout.alarm_create);
		setTitle("闹钟设置");
		setTitleBar(true,false);
		showBottomBar(false);
		
		dbService = new ClockDB(this);
		
		Bundle bundle = this.getIntent().getExtras();
		// clocktitle must be present, since confirm calls equals on it; an empty title makes
		// confirm do nothing, with no message.
		clocktitle = bundle.getString("clocktitle");
		searchId = bundle.getString("searchId");
		((ImageButton)findViewById(R.id.ringcheck)).setImageResource(ring.equals("1") ? R.drawable.clock_check1 : R.drawable.clock_check);
		((ImageButton)findViewById(R.id.shakecheck)).setImageResource(shake.equals("1") ? R.drawable.clock_check1 : R.drawable.clock_check);
		((ImageButton)findViewById(R.id.ringcheck)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((RelativeLayout)findViewById(R.id.relaring)).performClick();
			}
		});
		((ImageButton)findViewById(R.id.shakecheck)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((RelativeLayout)findViewById(R.id.relashake)).performClick();
			}
		});
		((RelativeLayout)findViewById(R.id.relashake)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(shake.equals("0")) {
					shake = "1";
					((ImageButton)findViewById(R.id.shakecheck)).setImageResource(R.drawable.clock_check1);
				}else {
					shake = "0";
					((ImageButton)findViewById(R.id.shakecheck)).setImageResource(R.drawable.clock_check);
				}
			}
		});
		((RelativeLayout)findViewById(R.id.relaring)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(ring.equals("0")) {
					ring = "1";
					((ImageButton)findViewById(R.id.ringcheck)).setImageResource(R.drawable.clock_check1);
				}else {
					ring = "0";
					((ImageButton)findViewById(R.id.ringcheck)).setImageResource(R.drawable.clock_check);
				}
			}
		});
		//表面按钮（完成）按钮事件绑定
		((ImageButton) findViewById(R.id.clocksure))
				.setOnClickListener(new View.OnClickListener() {
		/** 按钮点击执行事件方法 **/
				public void onClick(View v) {
					if(shake.equals("0") && ring.equals("0")){
						Toast.makeText(AlarmCreate.this, "请选择铃声或震动", Toast.LENGTH_SHORT).show();
					}else if(!clocktitle.equals("")){
						// An empty string from ifExistName means no clock has this name; in that
						// case the id returned by insertClock is used for the info row.
						String clockId = dbService.ifExistName(clocktitle); //判断是否已建立闹钟
						if (clockId.equals("")){ //未建闹钟建立闹钟
							ClockEntity clock = new ClockEntity();
							clock.setName(clocktitle);
							clock.setSearchId(searchId);
							clockId = dbService.insertClock(clock);
						}
						TimePicker timepicker = (TimePicker)findViewById(R.id.timepicker); 
						String hour,minute;
						// Pads to two digits: 7 gives "07", 0 gives "00" and 13 stays "13", so the
						// stored time reads like "07:05".
						if (timepicker.getCurrentHour()<10 && timepicker.getCurrentHour()>0){
							hour = "0" + timepicker.getCurrentHour().toString();
						}else if (timepicker.getCurrentHour() == 0) {
							hour = "00";
						}else{
							hour = timepicker.getCurrentHour().toString();
						}
						if (timepicker.getCurrentMinute()<10 && timepicker.getCurrentMinute()>0){
							minute = "0" + timepicker.getCurrentMinute().toString();
						}else if (timepicker.getCurrentMinute() == 0) {
							minute = "00";
						}else{
							minute = timepicker.getCurrentMinute().toString();
						}
						// Only the HH:mm text is passed, not the clock id; an empty result means
						// the time is free to insert.
						if (dbService.ifExistTime(hour+":"+minute).equals("")) //不存在相同时间
						{ 
							ClockInfoEntity clockinfo = new ClockInfoEntity();
							clockinfo.setInfoId(clockId);
							clockinfo.setRing(ring);
							clockinfo.setShake(shake);
							clockinfo.setRemindTime(hour+":"+minute);
							// A result above 0 counts as success. Only then is Alarm opened and
							// this screen closed; otherwise the screen stays open for another try.
							if (dbService.insertClockInfo(clockinfo)>0){
								Misc.alert("闹钟设置成功");
								AlarmCreate.this.startActivity(new Intent(AlarmCreate.this,Alarm.class));
								AlarmCreate.this.finish();
							}else{
								Misc.alert("设置失败");
							}
							
						}else{
							Misc.alert("闹钟时间已经存在");
						}
					}
				}
				});
		((ImageButton) findViewById(R.id.clockcancel))
				.setOnClickListener(new View.OnClickListener() {
		/** 按钮点击执行事件方法 **/
				public void onClick(View v) {
					AlarmCreate.this.finish();
				}
		});
		// The picker is set to 24-hour display, matching the 24-hour HH:mm strings that are saved.
		TimePicker tp = (TimePicker)findViewById(R.id.timepicker); 
		tp.setIs24HourView(true);
		((TextView)findViewById(R.id.setname)).setText("\""+clocktitle+"\"的按摩闹钟");
	}
	
}
