/*
 * Changes one stored alarm time. It loads the ClockInfoEntity for the infoId extra and copies its
 * ring/shake flags and HH:mm time into the toggles and the picker. On confirm it writes the edited
 * flags and time back with updateClockInfo. It then closes itself and any open Alarm screen and
 * starts a new Alarm.
 */
package ks.app.Annar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import ks.app.Annar.R;
import ks.app.Annar.core.Main;
import ks.app.Annar.entity.ClockInfoEntity;
import ks.app.Annar.service.ClockDB;
import ks.app.Annar.util.Misc;

public class AlarmEdit extends Main {
	
	private ClockDB dbService;
	private String clocktitle,infoId;
	/**
	 * Static and separate from AlarmCreate's flags; when no row is found, they keep whatever the
	 * previous edit in this process left.
	 */
	private static String ring = "0",shake = "0";
	private ClockInfoEntity clockInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setPage(R.layout.alarm_update);
		setTitle("闹钟修改");
		setTitleBar(true,false);
		showBottomBar(false);
		dbService = new ClockDB(this);
		TimePicker timepicker = (TimePicker)findViewById(R.id.timepicker); 
		timepicker.setIs24HourView(true);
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
		//读取上个页面传来的参数
		Bundle bundle = this.getIntent().getExtras();
		clocktitle 	 = bundle.getString("clocktitle"); //闹钟名称
		infoId    	 = bundle.getString("infoId");
		//读取数据库闹钟设置
		clockInfo    = dbService.queryUpdateClock(infoId);
		// queryUpdateClock gives an entity with no id when no row has infoId.
		if (clockInfo.getId() != null){
			ring = clockInfo.getRing();
			shake = clockInfo.getShake();
			// Only a "1" flag swaps in the checked image; a "0" leaves the image as the layout set
			// it.
			if (ring.equals("1")) ((ImageButton)findViewById(R.id.ringcheck)).setImageResource(R.drawable.clock_check1);
			if (shake.equals("1")) ((ImageButton)findViewById(R.id.shakecheck)).setImageResource(R.drawable.clock_check1);
			// remindTime must be "H:M" with numeric parts, for example "07:05" sets hour 7 and
			// minute 5; any other form throws here.
			String[] strTime = clockInfo.getRemindTime().split(":"); 
			timepicker.setCurrentHour(Integer.parseInt(strTime[0]));
			timepicker.setCurrentMinute(Integer.parseInt(strTime[1]));
		}
		//设置标题闹钟名称
		((TextView)findViewById(R.id.setname)).setText("\""+this.clocktitle+"\"的按摩闹钟");
		//表面按钮（取消）按钮事件绑定
		((ImageButton) findViewById(R.id.clockcancel))
				.setOnClickListener(new View.OnClickListener() {
		/** 按钮点击执行事件方法 **/
				public void onClick(View v) {
					AlarmEdit.this.finish();
				}
		});
		//表面按钮（完成）按钮事件绑定
		((ImageButton)findViewById(R.id.clocksure)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(shake.equals("0") && ring.equals("0")){
					Misc.alert("请选择铃声或震动");
				}else{
					//读取时间
					TimePicker tpicker = (TimePicker)findViewById(R.id.timepicker); 
					String hour,minute;
					// Same padding as on creation: 9 gives "09", 0 gives "00" and 30 stays "30".
					if (tpicker.getCurrentHour()<10 && tpicker.getCurrentHour()>0){
						hour = "0" + tpicker.getCurrentHour().toString();
					}else if (tpicker.getCurrentHour() == 0) {
						hour = "00";
					}else{
						hour = tpicker.getCurrentHour().toString();
					}
					if (tpicker.getCurrentMinute()<10 && tpicker.getCurrentMinute()>0){
						minute = "0" + tpicker.getCurrentMinute().toString();
					}else if (tpicker.getCurrentMinute() == 0) {
						minute = "00";
					}else{
						minute = tpicker.getCurrentMinute().toString();
					}
					//完成数据库更新闹钟表操作
					clockInfo.setRemindTime(hour+":"+minute);
					clockInfo.setRing(ring);
					clockInfo.setShake(shake);
					// No duplicate-time check here; the update is sent as is (not when no row was
					// found), and the screen closes either way.
					if (clockInfo.getId() != null && dbService.updateClockInfo(clockInfo)>0){
						Misc.alert("闹钟时间修改成功");
					}else{
						Misc.alert("闹钟修改失败");
					}
					finish();
					// The existing Alarm screen is closed before a new one is started, which
					// leaves a single Alarm on the stack.
					if (Alarm.instance != null) Alarm.instance.finish();
					AlarmEdit.this.startActivity(new Intent(AlarmEdit.this,Alarm.class));
				}
			}
		});
	}	
}
