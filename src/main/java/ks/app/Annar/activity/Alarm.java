/*
 * Shows every clock stored in ClockDB as a row in a ListView, and each row can show up to ten of
 * that clock's reminder entries. onCreate sets up the page and the database, then calls init. init
 * loads each clock with its entry list and installs a new ClockAdapter. getView builds each row
 * and wires three kinds of tap: an entry opens AlarmEdit, its delete button calls delete, which
 * removes the entry and reruns init, and the add area closes this screen and opens AlarmCreate.
 * The static instance and active fields are shared state that other code can read.
 */
package ks.app.Annar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import ks.app.Annar.R;
import ks.app.Annar.core.Main;
import ks.app.Annar.entity.ClockEntity;
import ks.app.Annar.entity.ClockInfoEntity;
import ks.app.Annar.service.ClockDB;
import ks.app.Annar.util.Misc;

/**
 * Page setup, title and title bar come from the inherited Main methods setPage, setTitle and
 * setTitleBar, which are called in onCreate.
 */
public class Alarm extends Main {
	
	LinearLayout myli, helpli, homeli, userli;
	/**
	 * These row views are fields of the activity, not of a row, and getView overwrites them on
	 * every call. After a call returns they point at the views of the row built last, so a
	 * listener must capture the view it needs in a local, as the add button does with linear11.
	 */
	LinearLayout linear1, linear2, linear3, linear4, linear5,
	linear6, linear7, linear8, linear9, linear10, linear11;
	/**
	 * Assigned the same way as the linear fields, once per getView call, and holding the views of
	 * the most recently built row.
	 */
	RelativeLayout rela1, rela2, rela3, rela4, rela5,
	rela6, rela7, rela8, rela9, rela10;
	private ListView clocklist;
	private ClockDB dbService;
	private ClockAdapter adapter;
	/**
	 * Set to the newest Alarm activity in onCreate, before init runs. Nothing shown here resets
	 * it, so it keeps pointing at the activity after onStop.
	 */
	public static Alarm instance = null;
	/**
	 * Replaced on each init, and the same list object is handed to the new ClockAdapter, so the
	 * two stay in step until the next init.
	 */
	List<ClockEntity> clockList;
	/**
	 * True from onStart until onStop, so it reports whether this list screen is currently started.
	 */
	public static boolean active = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run after super.onCreate so that findViewById below can find clocklist in the alarm
		// layout.
		setPage(R.layout.alarm);
		setTitle("闹钟列表");
		setTitleBar(true, false);
		instance = this;
		// Has to exist before init, since init queries it right away.
		dbService = new ClockDB(Alarm.this);
		// Looked up before init because init sets the adapter on it.
		clocklist = (ListView)findViewById(R.id.clocklist);
		init();
	}
	
	//停止状态
	protected void onStop(){
		super.onStop();
		active = false;
	}
	
	//启动状态
	protected void onStart(){
		super.onStart();
		active=true;
	}
	
	/**  初始化数据  */
	public void init() {
		// Clears AlarmAlert's static instance on every load or reload; the check only skips
		// writing null over null.
		if(AlarmAlert.instance != null){
			AlarmAlert.instance = null;
		}
		// One query for the clocks plus one query per clock for its entries, so three clocks cost
		// four queries. An empty result skips the loop and gives an adapter with zero rows.
		clockList = dbService.queryClock();
		for(int i = 0; i < clockList.size(); i++) {
			ClockEntity tmpClock = clockList.get(i);
			tmpClock.setInfoList(dbService.queryClockInfo(tmpClock.getId()));
		}
		// A new adapter is created on every init rather than updating the old one.
		adapter = new ClockAdapter(Alarm.this, clockList);
		// Installing the fresh adapter makes the ListView redraw every row from the reloaded data.
		clocklist.setAdapter(adapter);
	}
	
	/**  快捷删除闹钟  */
	public void delete(String infoId) {
		dbService.delete(Integer.parseInt(infoId));
		Misc.alert("删除成功");
		// The reload rebuilds the rows from the database, so the deleted entry's slot is gone
		// after this call.
		init();
	}
	
	/**列表培配器*/
	class ClockAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * Replaced with a new holder on every getView call, so it only refers to the row currently
		 * being built.
		 */
		private ViewHolder holder;
		/**
		 * The same list object that init passed in. Row positions index straight into it.
		 */
		private List<ClockEntity> clockList;
		public ClockAdapter(Context context, List<ClockEntity> clockList) {
			this.inflater = LayoutInflater.from(context);
			this.clockList = clockList;
		}
		@Override
		public int getCount() {
			return clockList.size();
		}
		@Override
		public Object getItem(int position) {
			return clockList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids are only stable until the next init
			// replaces the adapter.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The convertView argument is not used. Each call inflates a new alarm_item row and
			// looks up all of its views, and the holder is never attached to the row as a tag.
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.alarm_item, null);
			rela1 = (RelativeLayout)convertView.findViewById(R.id.rela1);
			rela2 = (RelativeLayout)convertView.findViewById(R.id.rela2);
			rela3 = (RelativeLayout)convertView.findViewById(R.id.rela3);
			rela4 = (RelativeLayout)convertView.findViewById(R.id.rela4);
			rela5 = (RelativeLayout)convertView.findViewById(R.id.rela5);
			rela6 = (RelativeLayout)convertView.findViewById(R.id.rela6);
			rela7 = (RelativeLayout)convertView.findViewById(R.id.rela7);
			rela8 = (RelativeLayout)convertView.findViewById(R.id.rela8);
			rela9 = (RelativeLayout)convertView.findViewById(R.id.rela9);
			rela10 = (RelativeLayout)convertView.findViewById(R.id.rela10);
			linear1 = (LinearLayout)convertView.findViewById(R.id.linear1);
			linear2 = (LinearLayout)convertView.findViewById(R.id.linear2);
			linear3 = (LinearLayout)convertView.findViewById(R.id.linear3);
			linear4 = (LinearLayout)convertView.findViewById(R.id.linear4);
			linear5 = (LinearLayout)convertView.findViewById(R.id.linear5);
			linear6 = (LinearLayout)convertView.findViewById(R.id.linear6);
			linear7 = (LinearLayout)convertView.findViewById(R.id.linear7);
			linear8 = (LinearLayout)convertView.findViewById(R.id.linear8);
			linear9 = (LinearLayout)convertView.findViewById(R.id.linear9);
			linear10 = (LinearLayout)convertView.findViewById(R.id.linear10);
			linear11 = (LinearLayout)convertView.findViewById(R.id.linear11);
			holder.clockName = (TextView)convertView.findViewById(R.id.clockname);
			holder.addClock = (ImageButton)convertView.findViewById(R.id.addclock);
			holder.remindTime1 = (TextView)convertView.findViewById(R.id.remindTime1);
			holder.remindTime2 = (TextView)convertView.findViewById(R.id.remindTime2);
			holder.remindTime3 = (TextView)convertView.findViewById(R.id.remindTime3);
			holder.remindTime4 = (TextView)convertView.findViewById(R.id.remindTime4);
			holder.remindTime5 = (TextView)convertView.findViewById(R.id.remindTime5);
			holder.remindTime6 = (TextView)convertView.findViewById(R.id.remindTime6);
			holder.remindTime7 = (TextView)convertView.findViewById(R.id.remindTime7);
			holder.remindTime8 = (TextView)convertView.findViewById(R.id.remindTime8);
			holder.remindTime9 = (TextView)convertView.findViewById(R.id.remindTime9);
			holder.remindTime10 = (TextView)convertView.findViewById(R.id.remindTime10);
			holder.shake1 = (TextView)convertView.findViewById(R.id.shake1);
			holder.shake2 = (TextView)convertView.findViewById(R.id.shake2);
			holder.shake3 = (TextView)convertView.findViewById(R.id.shake3);
			holder.shake4 = (TextView)convertView.findViewById(R.id.shake4);
			holder.shake5 = (TextView)convertView.findViewById(R.id.shake5);
			holder.shake6 = (TextView)convertView.findViewById(R.id.shake6);
			holder.shake7 = (TextView)convertView.findViewById(R.id.shake7);
			holder.shake8 = (TextView)convertView.findViewById(R.id.shake8);
			holder.shake9 = (TextView)convertView.findViewById(R.id.shake9);
			holder.shake10 = (TextView)convertView.findViewById(R.id.shake10);
			holder.delete1 = (ImageButton)convertView.findViewById(R.id.delete1);
			holder.delete2 = (ImageButton)convertView.findViewById(R.id.delete2);
			holder.delete3 = (ImageButton)convertView.findViewById(R.id.delete3);
			holder.delete4 = (ImageButton)convertView.findViewById(R.id.delete4);
			holder.delete5 = (ImageButton)convertView.findViewById(R.id.delete5);
			holder.delete6 = (ImageButton)convertView.findViewById(R.id.delete6);
			holder.delete7 = (ImageButton)convertView.findViewById(R.id.delete7);
			holder.delete8 = (ImageButton)convertView.findViewById(R.id.delete8);
			holder.delete9 = (ImageButton)convertView.findViewById(R.id.delete9);
			holder.delete10 = (ImageButton)convertView.findViewById(R.id.delete10);
			// Declared final so the click listeners created below can capture this row's clock.
			final ClockEntity clock = clockList.get(position);
			// With a null clock the row keeps its inflated layout and gets no listeners at all.
			if(clock != null) {
				// The name is wrapped in quotes and a fixed suffix is appended, so a clock named A
				// shows "A" followed by that suffix.
				holder.clockName.setText("\"" + clock.getName() + "\"的按摩闹钟");
				List<ClockInfoEntity> clockInfoList = clock.getInfoList();
				// With a null entry list no slots are filled, but the add handlers below are still
				// wired.
				if(clockInfoList != null) {
					// Entry index i fills slot i+1, and branches exist only for indexes 0 to 9, so
					// a clock with twelve entries shows its first ten.
					for(int i = 0; i < clockInfoList.size(); i++) {
						// Final so each slot's listeners capture their own entry, not the loop's
						// last one.
						final ClockInfoEntity info = clockInfoList.get(i);
						if(i == 0) {
							// Slots are only ever made visible here. A slot with no entry keeps
							// whatever visibility alarm_item gives it.
							linear1.setVisibility(View.VISIBLE);
							rela1.setVisibility(View.VISIBLE);
							// Opens AlarmEdit for this entry with clocktitle and infoId, and
							// leaves this screen open, unlike the add path.
							rela1.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent pageInfo = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("clocktitle", clock.getName());
									bundle.putString("infoId", info.getId());
									pageInfo.putExtras(bundle);
									pageInfo.setClass(Alarm.this, AlarmEdit.class);
									startActivity(pageInfo);
								}
							});
							holder.remindTime1.setText(info.getRemindTime());
							// Mode text comes from two string flags: shake "1" with ring "1" gives
							// ring/vibrate, shake "1" with ring "0" gives vibrate, and every other
							// pair, for example shake "0" with ring "0", falls through to ring.
							if(info.getShake().equals("1") && info.getRing().equals("1")){
								holder.shake1.setText("铃声/震动");
							}else if(info.getShake().equals("1") && info.getRing().equals("0")){
								holder.shake1.setText("震动");
							}else{
								holder.shake1.setText("铃声");
							}
							// Deletes by this entry's id, and delete then reloads the whole list
							// through init.
							holder.delete1.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									delete(info.getId());
								}
							});
						} else if(i == 1) {
							// Index 1 fills slot 2 with the same three steps as slot 1: tap to
							// edit, mode text, and a delete button.
							linear2.setVisibility(View.VISIBLE);
							rela2.setVisibility(View.VISIBLE);
							rela2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent pageInfo = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("clocktitle", clock.getName());
									bundle.putString("infoId", info.getId());
									pageInfo.putExtras(bundle);
									pageInfo.setClass(Alarm.this, AlarmEdit.class);
									startActivity(pageInfo);
								}
							});
							holder.remindTime2.setText(info.getRemindTime());
							if(info.getShake().equals("1") && info.getRing().equals("1")){
								holder.shake2.setText("铃声/震动");
							}else if(info.getShake().equals("1") && info.getRing().equals("0")){
								holder.shake2.setText("震动");
							}else{
								holder.shake2.setText("铃声");
							}
							holder.delete2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									delete(info.getId());
								}
							});
						} else if(i == 2) {
							// Index 2 fills slot 3 in the same way. Only the numbered views differ
							// between branches.
							linear3.setVisibility(View.VISIBLE);
							rela3.setVisibility(View.VISIBLE);
							rela3.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent pageInfo = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("clocktitle", clock.getName());
									bundle.putString("infoId", info.getId());
									pageInfo.putExtras(bundle);
									pageInfo.setClass(Alarm.this, AlarmEdit.class);
									startActivity(pageInfo);
								}
							});
							holder.remindTime3.setText(info.getRemindTime());
							if(info.getShake().equals("1") && info.getRing().equals("1")){
								holder.shake3.setText("铃声/震动");
							}else if(info.getShake().equals("1") && info.getRing().equals("0")){
								holder.shake3.setText("震动");
							}else{
								holder.shake3.setText("铃声");
							}
							holder.delete3.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									delete(info.getId());
								}
							});
						} else if(i == 3) {
							linear4.setVisibility(View.VISIBLE);
							rela4.setVisibility(View.VISIBLE);
							rela4.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent pageInfo = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("clocktitle", clock.getName());
									bundle.putString("infoId", info.getId());
									pageInfo.putExtras(bundle);
									pageInfo.setClass(Alarm.this, AlarmEdit.class);
									startActivity(pageInfo);
								}
							});
							holder.remindTime4.setText(info.getRemindTime());
							if(info.getShake().equals("1") && info.getRing().equals("1")){
								holder.shake4.setText("铃声/震动");
							}else if(info.getShake().equals("1") && info.getRing().equals("0")){
								holder.shake4.setText("震动");
							}else{
								holder.shake4.setText("铃声");
							}
							holder.delete4.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									delete(info.getId());
								}
							});
						} else if(i == 4) {
							// Index 4 fills slot 5. As in every branch, the edit intent carries
							// this row's clock name with this entry's id.
							linear5.setVisibility(View.VISIBLE);
							rela5.setVisibility(View.VISIBLE);
							rela5.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent pageInfo = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("clocktitle", clock.getName());
									bundle.putString("infoId", info.getId());
									pageInfo.putExtras(bundle);
									pageInfo.setClass(Alarm.this, AlarmEdit.class);
									startActivity(pageInfo);
								}
							});
							holder.remindTime5.setText(info.getRemindTime());
							if(info.getShake().equals("1") && info.getRing().equals("1")){
								holder.shake5.setText("铃声/震动");
							}else if(info.getShake().equals("1") && info.getRing().equals("0")){
								holder.shake5.setText("震动");
							}else{
								holder.shake5.setText("铃声");
							}
							holder.delete5.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									delete(info.getId());
								}
							});
						} else if(i == 5) {
							linear6.setVisibility(View.VISIBLE);
							rela6.setVisibility(View.VISIBLE);
							rela6.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent pageInfo = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("clocktitle", clock.getName());
									bundle.putString("infoId", info.getId());
									pageInfo.putExtras(bundle);
									pageInfo.setClass(Alarm.this, AlarmEdit.class);
									startActivity(pageInfo);
								}
							});
							holder.remindTime6.setText(info.getRemindTime());
							if(info.getShake().equals("1") && info.getRing().equals("1")){
								holder.shake6.setText("铃声/震动");
							}else if(info.getShake().equals("1") && info.getRing().equals("0")){
								holder.shake6.setText("震动");
							}else{
								holder.shake6.setText("铃声");
							}
							holder.delete6.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									delete(info.getId());
								}
							});
						} else if(i == 6) {
							// Index 6 fills slot 7 with the same edit, mode text and delete
							// wiring.
							linear7.setVisibility(View.VISIBLE);
							rela7.setVisibility(View.VISIBLE);
							rela7.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent pageInfo = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("clocktitle", clock.getName());
									bundle.putString("infoId", info.getId());
									pageInfo.putExtras(bundle);
									pageInfo.setClass(Alarm.this, AlarmEdit.class);
									startActivity(pageInfo);
								}
							});
							holder.remindTime7.setText(info.getRemindTime());
							if(info.getShake().equals("1") && info.getRing().equals("1")){
								holder.shake7.setText("铃声/震动");
							}else if(info.getShake().equals("1") && info.getRing().equals("0")){
								holder.shake7.setText("震动");
							}else{
								holder.shake7.setText("铃声");
							}
							holder.delete7.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									delete(info.getId());
								}
							});
						} else if(i == 7) {
							linear8.setVisibility(View.VISIBLE);
							rela8.setVisibility(View.VISIBLE);
							rela8.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent pageInfo = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("clocktitle", clock.getName());
									bundle.putString("infoId", info.getId());
									pageInfo.putExtras(bundle);
									pageInfo.setClass(Alarm.this, AlarmEdit.class);
									startActivity(pageInfo);
								}
							});
							holder.remindTime8.setText(info.getRemindTime());
							if(info.getShake().equals("1") && info.getRing().equals("1")){
								holder.shake8.setText("铃声/震动");
							}else if(info.getShake().equals("1") && info.getRing().equals("0")){
								holder.shake8.setText("震动");
							}else{
								holder.shake8.setText("铃声");
							}
							holder.delete8.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									delete(info.getId());
								}
							});
						} else if(i == 8) {
							// Index 8 fills slot 9. Its mode text follows the same flag mapping as
							// slot 1.
							linear9.setVisibility(View.VISIBLE);
							rela9.setVisibility(View.VISIBLE);
							rela9.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent pageInfo = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("clocktitle", clock.getName());
									bundle.putString("infoId", info.getId());
									pageInfo.putExtras(bundle);
									pageInfo.setClass(Alarm.this, AlarmEdit.class);
									startActivity(pageInfo);
								}
							});
							holder.remindTime9.setText(info.getRemindTime());
							if(info.getShake().equals("1") && info.getRing().equals("1")){
								holder.shake9.setText("铃声/震动");
							}else if(info.getShake().equals("1") && info.getRing().equals("0")){
								holder.shake9.setText("震动");
							}else{
								holder.shake9.setText("铃声");
							}
							holder.delete9.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									delete(info.getId());
								}
							});
						} else if(i == 9) {
							// Index 9 fills slot 10, the last slot. Entries past this index get no
							// branch and are not displayed.
							linear10.setVisibility(View.VISIBLE);
							rela10.setVisibility(View.VISIBLE);
							rela10.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent pageInfo = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("clocktitle", clock.getName());
									bundle.putString("infoId", info.getId());
									pageInfo.putExtras(bundle);
									pageInfo.setClass(Alarm.this, AlarmEdit.class);
									startActivity(pageInfo);
								}
							});
							holder.remindTime10.setText(info.getRemindTime());
							if(info.getShake().equals("1") && info.getRing().equals("1")){
								holder.shake10.setText("铃声/震动");
							}else if(info.getShake().equals("1") && info.getRing().equals("0")){
								holder.shake10.setText("震动");
							}else{
								holder.shake10.setText("铃声");
							}
							holder.delete10.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									delete(info.getId());
								}
							});
						}
					}
				}
				// Set on every non-null row whether or not it has entries, so the add area works
				// even for a clock with no entries.
				linear11.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//关闭本窗口
						Alarm.this.finish();
			    		//跳转新窗口
						Intent pageInfo = new Intent();
				  		Bundle bundle = new Bundle();
				  		bundle.putString("clocktitle", clock.getName());
				  		// AlarmCreate gets the clock title and sendFlag "1" but no infoId, which
				  		// is what sets this apart from the edit intent above.
				  		bundle.putString("sendFlag", "1");
				  		pageInfo.putExtras(bundle);
				  		pageInfo.setClass(Alarm.this, AlarmCreate.class);
				  		startActivity(pageInfo);
					}
				});
				// Delegates to this row's linear11, so it runs the same close-and-create path for
				// this row's clock rather than a separate one.
				final LinearLayout addRow = linear11;
				// Captures the local addRow, not the linear11 field, because getView overwrites
				// that field when it builds later rows.
				holder.addClock.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addRow.performClick();
					}
				});
			}
			// Returns the newly inflated row, whether or not its clock was null.
			return convertView;
		}
		/**
		 * Groups the view references looked up for a single getView call. Each numbered field
		 * serves the slot with that number, and slot n shows entry index n-1.
		 */
		public class ViewHolder {
			TextView clockName;
			ImageButton addClock;
			TextView remindTime1;
			TextView remindTime2;
			TextView remindTime3;
			TextView remindTime4;
			TextView remindTime5;
			TextView remindTime6;
			TextView remindTime7;
			TextView remindTime8;
			TextView remindTime9;
			TextView remindTime10;
			TextView shake1;
			TextView shake2;
			TextView shake3;
			TextView shake4;
			TextView shake5;
			TextView shake6;
			TextView shake7;
			TextView shake8;
			TextView shake9;
			TextView shake10;
			ImageButton delete1;
			ImageButton delete2;
			ImageButton delete3;
			ImageButton delete4;
			ImageButton delete5;
			ImageButton delete6;
			ImageButton delete7;
			ImageButton delete8;
			ImageButton delete9;
			ImageButton delete10;
		}
	}
}
