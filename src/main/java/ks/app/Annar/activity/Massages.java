/*
 * Lists acupressure results found by keyword or by body-part code. onCreate reads the optional
 * "keyword" and "part" extras, puts a search button at the top right and calls search. search
 * starts LoadMassagesDataJob, which queries by keyword when one is set and by part otherwise, then
 * posts the result to loadDataHandler. The handler rebuilds the list, and each row opens Massage
 * with that item's id. The search dialog replaces the keyword and calls search again.
 */
package ks.app.Annar.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ks.app.Annar.R;
import ks.app.Annar.core.Main;
import ks.app.Annar.logic.Logic;
import ks.app.Annar.util.Misc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Massages extends Main {

	private LoadDataHandler loadDataHandler = new LoadDataHandler();
	/**
	 * Never null after onCreate; when non-empty it takes precedence over part.
	 */
	private String keyword;
	/**
	 * 0 means no part was given.
	 */
	private int part = 0;
	final int MSG_LOAD_DATA = 1;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setPage(R.layout.massages);
		setTitle("查询结果");
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Both extras are optional; a null bundle gives an empty keyword and part 0.
		if(bundle != null && bundle.containsKey("keyword")){
			keyword = bundle.getString("keyword");
		}else{
			keyword = "";
		}
		if(bundle != null && bundle.containsKey("part")){
			part = bundle.getInt("part");
		}else{
			part = 0;
		}

		ImageButton btn = new ImageButton(this);
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn.setImageResource(R.drawable.icon_search);
		
		btn.setOnClickListener(new ImageButton.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog alert = new AlertDialog.Builder(Massages.this).create();

	    		LinearLayout layout;
	    		layout = (LinearLayout) LayoutInflater.from(Massages.this).inflate(R.layout.massage_search_dialog, null);
	    		
	    		// The dialog is set to have no title before it is shown.
	    		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            alert.setView(layout, 0, 0, 0, 0);
	            
	            final EditText editText = (EditText)layout.findViewById(R.id.keyword);
	            Button btnOK = (Button)layout.findViewById(R.id.btnOK);
	            btnOK.setOnClickListener(new Button.OnClickListener(){

					@Override
					public void onClick(View v) {
						String kw = editText.getText().toString();
						// An empty entry only shows an alert; the dialog stays open.
						if(kw.length() < 1){
							Misc.alert("请输入关键词");
						}else{
							// part keeps its value but is ignored from now on, since the keyword
							// is non-empty.
							keyword = kw;
							search();
							alert.dismiss();
						}
					}});
	            Button btnCancel = (Button)layout.findViewById(R.id.btnCancel);
	            btnCancel.setOnClickListener(new Button.OnClickListener(){
					@Override
					public void onClick(View v) {
						alert.dismiss();
					}});
	            alert.show();
			}
		});
		// The button's word lies over it, as in the layouts' title buttons.
		FrameLayout searchFrame = new FrameLayout(this);
		searchFrame.addView(btn);
		// Inflating with the frame as root adds the label on top of the button.
		LayoutInflater.from(this).inflate(R.layout.search_label, searchFrame);
		setTopRight(searchFrame);
		
		search();
	}
	
	private void search(){
		// Only reachable from onCreate, since the dialog never sets an empty keyword; e.g. no
		// extras gives keyword "" and part 0, so the screen closes.
		if(keyword.length() < 1 && part == 0){
			Misc.alert("关键词不能为空");
			finish();
		}else{
			this.processStart();
			new LoadMassagesDataJob().execute();
		}
	}
	
	private class LoadDataHandler extends Handler {

		private void loadMassages(Message msg){
			JSONObject json = (JSONObject) msg.obj;
			
			try {
				if(json.has("list") && json.getJSONArray("list").length() > 0){
					final JSONArray list = json.getJSONArray("list");
					
					// The heading is shown only for a part search and reads the "partname" value
					// followed by a fixed suffix; a missing partname leaves just the suffix.
					if(keyword.length() > 0){
						((TextView)findViewById(R.id.listMassagesTitleLine)).setVisibility(View.GONE);
						((TextView)findViewById(R.id.listMassagesTitleLabel)).setVisibility(View.GONE);
					}else{
						((TextView)findViewById(R.id.listMassagesTitleLine)).setVisibility(View.VISIBLE);
						((TextView)findViewById(R.id.listMassagesTitleLabel)).setVisibility(View.VISIBLE);
						((TextView)findViewById(R.id.listMassagesTitleLabel)).setText("" + (json.has("partname") ? json.getString("partname") : "") + "部位搜索结果");
					}
					
					// Reached only with a non-empty list, so an empty result keeps the previous
					// rows.
					LinearLayout listMassages = ((LinearLayout)findViewById(R.id.listMassages));
					listMassages.removeAllViews();
					
						LinearLayout itemView;
						for(int i = 0; i < list.length(); i ++){
							JSONObject item = (JSONObject)list.get(i);
							// Passed as the "massageid" extra; Massage closes itself for ids below
							// 1.
							final long massageid = item.getLong("id");
							
							itemView = (LinearLayout) LayoutInflater.from(Massages.this).inflate(R.layout.massages_item, listMassages, false);
							if(i == list.length() -1)
								((TextView)itemView.findViewById(R.id.listMassagesItemLine)).setVisibility(View.GONE);
							
							((TextView)itemView.findViewById(R.id.listMassagesItemContent)).setText(Html.fromHtml("<font color=\"#0082cb\">" + item.getString("name") + "</font>" + (item.getString("content").length() > 0 ?  "：" + item.getString("content") : "")));
							
							itemView.setOnClickListener(new LinearLayout.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent massageIntent = new Intent(Massages.this, Massage.class);
									massageIntent.putExtra("massageid", massageid);
									startActivity(massageIntent);
								}
							});
							
							listMassages.addView(itemView);
						}
				}
			} catch (JSONException e) {
			}
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_DATA:
				loadMassages(msg);
				break;
			}

			// Runs for every message, pairing the processStart in search.
			processEnd();
			super.handleMessage(msg);
		}
	}
	
	private class LoadMassagesDataJob extends AsyncTask<Void, Integer, Long> {
		@Override
		protected Long doInBackground(Void... params) {
			JSONObject json ;
			// keyword is set on the UI thread before execute, so the worker reads the value of
			// that search.
			if(keyword.length() > 0){
				json =Logic.getMassagesByKeyword(keyword);
			}else{
				json =Logic.getMassagesByPart(part);
			}
			Message msg = loadDataHandler.obtainMessage(MSG_LOAD_DATA);
			msg.obj = json;
			msg.sendToTarget();
			return null;
		}
	}
}
