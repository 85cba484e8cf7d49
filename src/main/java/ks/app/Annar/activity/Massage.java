/*
 * Shows the acupoints that relieve one condition. onCreate reads the "massageid" extra, shows the
 * progress indicator and runs LoadMassageDataJob. That job fetches the record off the UI thread
 * and posts it to loadDataHandler as a MSG_LOAD_DATA message. On the UI thread the handler builds
 * one row per entry of care.massages, then calls processEnd. Each row's buttons open the alarm,
 * question-writing or share screen, passing fields of the shared "care" object or a summary
 * sentence built once from all acupoint names.
 */
package ks.app.Annar.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import ks.app.Annar.R;
import ks.app.Annar.core.Main;
import ks.app.Annar.logic.Logic;
import ks.app.Annar.util.AsyncImageLoader;
import ks.app.Annar.util.Misc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Massage extends Main {

	/**
	 * Created with the activity, so the handler is bound to the looper of the thread that builds
	 * the activity, and its messages are handled there.
	 */
	private LoadDataHandler loadDataHandler = new LoadDataHandler();
	final int MSG_LOAD_DATA = 1;
	/**
	 * Stays 0 until onCreate; Bundle.getLong yields 0 for a missing key, so an absent extra takes
	 * the rejection branch below.
	 */
	private long massageid = 0;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setPage(R.layout.massage);
		setTitle("按摩穴位");
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		massageid = bundle.getLong("massageid");
		// Ids below 1 close the screen at once: no job runs, so the handler never fires and no
		// processStart needs a matching processEnd.
		if(massageid < 1){
			Misc.alert("请指定症状");
			finish();
		}else{
			this.processStart();
			// processStart comes before the job starts; the handler's processEnd after the result
			// arrives is its matching call.
			new LoadMassageDataJob().execute();
		}
	}
	
	private class LoadDataHandler extends Handler {

		private void loadMassages(Message msg){
			final JSONObject json = (JSONObject) msg.obj;
			
			try {
				if(json.has("care")){
					final JSONObject care = json.getJSONObject("care");
					// Body-part codes keyed as decimal strings, read only by the help button to
					// turn care.part0 into a label, e.g. part0 600 gives key "600".
					Map<String, String> part = new HashMap<String, String>();
					part.put("100", "大腿");
					part.put("200", "脚");
					part.put("300", "小腿");
					part.put("400", "盆腔");
					part.put("500", "腰腹");
					part.put("600", "胸背");
					part.put("700", "小臂");
					part.put("800", "手");
					part.put("900", "肩臂");
					part.put("1000", "颈部");
					part.put("1100", "头");
					part.put("1200", "其他");
					
					// Without a non-empty "massages" array nothing is touched, so the title and
					// any earlier rows stay as they were.
					if(care.has("massages") && care.getJSONArray("massages").length() > 0){
						final JSONArray massages = care.getJSONArray("massages");
						((TextView)findViewById(R.id.listMassageTitleLabel)).setText(care.getString("name"));
						
						LinearLayout listMassage = ((LinearLayout)findViewById(R.id.listMassage));
						listMassage.removeAllViews();
						
						// Built before the rows so every share button sends the full sentence;
						// names are joined with a full-width comma, e.g. names A and B end as
						// "…：A，B。".
						StringBuilder builder = new StringBuilder();
						builder.append("身体不适？教你一招！“");
						builder.append(care.getString("name"));
						builder.append("”可以通过按摩下列穴位缓解：");
						for(int i = 0; i < massages.length(); i ++){
							if(i > 0)
								builder.append("，");
							builder.append(((JSONObject)massages.get(i)).getString("name"));
						}
						builder.append("。");

						LinearLayout itemView;
						for(int i = 0; i < massages.length(); i ++){
							final JSONObject item = (JSONObject)massages.get(i);
							itemView = (LinearLayout) LayoutInflater.from(Massage.this).inflate(R.layout.massage_item, listMassage, false);
							// The last row hides its separator line.
							if(i == massages.length() - 1)
								((TextView)itemView.findViewById(R.id.listMassageItemLine)).setVisibility(View.GONE);

							final ImageView img = ((ImageView)itemView.findViewById(R.id.listMassageItemImage));
							ViewGroup.LayoutParams layout = img.getLayoutParams();
							// The image is made square with side equal to the list width minus
							// Misc.convertFromDP(24); e.g. width 720 and a conversion of 36 give
							// 684 by 684.
							layout.width = listMassage.getWidth() -(int) Misc.convertFromDP(24);
							layout.height = listMassage.getWidth() - (int) Misc.convertFromDP(24);
							img.setLayoutParams(layout);
							// Rows without a non-empty "img" keep the layout's default image;
							// otherwise the callback sets the drawable once loading ends.
							if(item.has("img") && item.getString("img").length() > 0){
								new AsyncImageLoader(item.getString("img"), new AsyncImageLoader.ImageCallback() {
									 public void imageLoaded(Drawable imageDrawable) {
										 img.setImageDrawable(imageDrawable);
								     }
								});
							}
							
							((TextView)itemView.findViewById(R.id.listMassageItemName)).setText(item.getString("name"));
							((TextView)itemView.findViewById(R.id.listMassageItemPosition)).setText(item.getString("b1"));
							((TextView)itemView.findViewById(R.id.listMassageItemLocate)).setText(item.getString("a2"));
							((TextView)itemView.findViewById(R.id.listMassageItemMethod)).setText(item.getString("a4"));
							((TextView)itemView.findViewById(R.id.listMassageItemPower)).setText(item.getString("a5"));
							((TextView)itemView.findViewById(R.id.listMassageItemTime)).setText(item.getString("took_time"));
							
							((Button) itemView.findViewById(R.id.btnAlarm))
							.setOnClickListener(new Button.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									try {
										Intent intent = new Intent(Massage.this, AlarmCreate.class);
										// The alarm takes the condition's id and name, not the
										// acupoint's, so every row's alarm button opens the same
										// alarm.
										intent.putExtra("searchId", care.getString("id"));
										intent.putExtra("clocktitle", care.getString("name"));
										startActivity(intent);
									} catch (JSONException e) {}
								}
							});
							((Button) itemView.findViewById(R.id.btnHelp))
							.setOnClickListener(new Button.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									try {
										Intent writeIntent = new Intent(Massage.this, Write.class);
										writeIntent.putExtra("part", care.getLong("part0"));
										
										// The int code is turned into a string key; an unknown
										// code sends an empty partname. Any exception, such as a
										// missing "part0", is swallowed and the tap does nothing.
										writeIntent.putExtra("partname", part.containsKey("" + care.getInt("part0")) ? part.get("" + care.getInt("part0")) : "");
										writeIntent.putExtra("desc", care.getString("name"));
										startActivity(writeIntent);
									} catch (Exception e) {}
								}
							});
							((Button) itemView.findViewById(R.id.btnShare))
									.setOnClickListener(new Button.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent massageshareIntent = new Intent(
													Massage.this,
													MassageShare.class);
											// The condition id goes out under the key "care",
											// which MassageShare reads with getLong.
											massageshareIntent.putExtra(
													"care", massageid);
											massageshareIntent.putExtra(
													"content", builder.toString());
											startActivity(massageshareIntent);
										}
									});

							listMassage.addView(itemView);
						}
					}
				}
			} catch (JSONException e) {}
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_DATA:
				loadMassages(msg);
				break;
			}

			// Runs for every message, even when loadMassages bailed out early or hit a JSON error,
			// so the indicator always closes.
			processEnd();
			super.handleMessage(msg);
		}
	}
	
	private class LoadMassageDataJob extends AsyncTask<Void, Integer, Long> {
		@Override
		protected Long doInBackground(Void... params) {
			JSONObject json = Logic.getMassage(massageid);
			// The result is handed to the UI thread through the handler, so all view work happens
			// there; the task's own return value is unused.
			Message msg = loadDataHandler.obtainMessage(MSG_LOAD_DATA);
			msg.obj = json;
			msg.sendToTarget();
			return null;
		}
	}
}
