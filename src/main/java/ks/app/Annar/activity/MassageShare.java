/*
 * Lets the user edit and post a share text for one condition and pick other users to @-mention.
 * onCreate reads the "care" and "content" extras, prefills the editor, wires the share and emotion
 * buttons and starts LoadSameCareDataJob. That job's result comes back to loadDataHandler, which
 * fills a list of users. Tapping a row toggles that user's name in mentions, and the share button
 * appends those names to the posted text.
 */
package ks.app.Annar.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ks.app.Annar.R;
import ks.app.Annar.core.Main;
import ks.app.Annar.logic.Logic;
import ks.app.Annar.util.AsyncImageLoader;
import ks.app.Annar.util.Misc;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MassageShare extends Main {

	private LoadDataHandler loadDataHandler = new LoadDataHandler();
	/**
	 * Condition id, used both to fetch the user list and as the "care" parameter of the share.
	 */
	private long care = 0;
	private String content = "";
	/**
	 * Picked names in tap order; touched only on the UI thread by row taps, the share click and
	 * list reloads.
	 */
	private ArrayList<String> mentions = new ArrayList<String>(); 
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setPage(R.layout.massageshare);
		setTitle("分享解答");
		showBottomBar(false);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		care = bundle.getLong("care");
		content = bundle.getString("content");

		final EditText txtContent = (EditText) findViewById(R.id.txtContent);
		// The watcher is attached before setText so the prefilled content also updates the remain
		// counter through Misc.calcContent.
		txtContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				EditText txtContent = (EditText) findViewById(R.id.txtContent);
				TextView remain = (TextView) findViewById(R.id.remain);
				Misc.calcContent(txtContent.getText().toString(), remain);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		txtContent.setText(content);
		((Button) findViewById(R.id.btnShare)).setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Every path that does not return reaches the processEnd at the end of
						// this listener; the sending path returns and ends the indicator from
						// runOnUiThread instead.
						processStart();
						
						try {
							String content = ((EditText) findViewById(R.id.txtContent))
									.getText().toString();
							if (content.length() > 0) {
								final List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
								StringBuilder str = new StringBuilder();
								str.append(content);
								// Each picked name is appended as " @name", e.g. "hi" with
								// mentions [a, b] is sent as "hi @a @b".
								if(mentions.size() > 0){
									for(int i = 0; i < mentions.size(); i ++)
										str.append(" @" + mentions.get(i));
								}
								param.add(new BasicNameValuePair("content", str.toString()));
								param.add(new BasicNameValuePair("care", "" + care));

								// Sent from a worker thread: without a login, Logic waits there
								// for the login dialog, which the UI thread has to show.
								new Thread() {
									public void run() {
										Logic.shareMassage(param);
										runOnUiThread(new Runnable() {
											public void run() {
												// The screen closes once shareMassage returns; its
												// result is not checked.
												finish();
												processEnd();
											}
										});
									}
								}.start();
								// Skips the processEnd below so the indicator stays on until the
								// worker finishes.
								return;
							} else {
								// Empty text shows an alert and leaves the screen open.
								Misc.alert("回复内容不能为空");
							}
						} catch (Exception e) {
							Misc.alert("出现错误，回复失败");
						}
						processEnd();
					}
				});
		
		// Puts the cursor after the prefilled text.
		txtContent.setSelection(txtContent.getText().length());
		((ImageButton) findViewById(R.id.btnEmotion))
				.setOnClickListener(new ImageButton.OnClickListener() {

					@Override
					public void onClick(View v) {
						Misc.showEmotion(txtContent);
					}
				});
		
		// Matched by the processEnd in handleMessage once the user list arrives.
		processStart();
		new LoadSameCareDataJob().execute();
	}

	private class LoadDataHandler extends Handler {

		private void loadSameCare(Message msg){
			final JSONObject json = (JSONObject) msg.obj;

			try {
				// A missing or empty list changes nothing: earlier rows and picks remain.
				if(json.has("list") && json.getJSONArray("list").length() > 0){
					final JSONArray list = json.getJSONArray("list");
					
					LinearLayout listMassageshare = ((LinearLayout)findViewById(R.id.listMassageshare));
					listMassageshare.removeAllViews();
					// Selections are cleared together with the rows, so every entry in mentions
					// belongs to a displayed row. This only happens when the new list is
					// non-empty.
					mentions.clear();
					
					LinearLayout itemView;
					for(int i = 0; i < list.length(); i ++){
						JSONObject item = (JSONObject)list.get(i);
						// Final so the row's click listener can capture this row's name.
						final String name = item.getString("name");
						
						itemView = (LinearLayout) LayoutInflater.from(MassageShare.this).inflate(R.layout.massageshare_item, listMassageshare, false);
						// The last row hides its separator line.
						if(i == list.length() -1)
							((TextView)itemView.findViewById(R.id.listMassagesItemLine)).setVisibility(View.GONE);
						
						((TextView)itemView.findViewById(R.id.listMassagesItemContent)).setText(Html.fromHtml("<font color=\"#0082cb\">" + item.getString("name") + "</font>" + (item.getString("text").length() > 0 ? "："  + item.getString("text") : "")));
						// Rows without a non-empty "avatar" keep the layout's default image.
						if(item.has("avatar") && item.getString("avatar").length() > 0){
							final ImageView avatar = ((ImageView)itemView.findViewById(R.id.listMassagesItemAvatar));
							new AsyncImageLoader(item.getString("avatar"), new AsyncImageLoader.ImageCallback() {
								 public void imageLoaded(Drawable imageDrawable) {
									 avatar.setImageDrawable(imageDrawable);
							     }
							});
						}
						
						// itemView is reassigned on every pass, so each listener needs its own
						// final reference to its row.
						final LinearLayout view = itemView;
						// tapping a row toggles whether that user is mentioned in the share
						itemView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Two rows with the same name share one entry, even though each row
								// shows its own highlight.
								if(mentions.contains(name)){
									mentions.remove(name);
									// White marks a row as not picked and light grey as picked;
									// remove(Object) drops the first matching name.
									view.setBackgroundColor(Color.WHITE);
								}else{
									mentions.add(name);
									view.setBackgroundColor(0xFFDDDDDD);
								}
							}
						});

						listMassageshare.addView(itemView);
					}
				}
			} catch (JSONException e) {
				// A JSON error stops the loop; rows already added stay on screen.
				e.printStackTrace();
			}
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_DATA:
				loadSameCare(msg);
				break;
			}

			// Called for every message, pairing the processStart made before the job ran.
			processEnd();
			super.handleMessage(msg);
		}
	}
	
	private class LoadSameCareDataJob extends AsyncTask<Void, Integer, Long> {
		@Override
		protected Long doInBackground(Void... params) {
			JSONObject json = Logic.getSameCare(care);
			Message msg = loadDataHandler
					.obtainMessage(MSG_LOAD_DATA);
			msg.obj = json;
			msg.sendToTarget();
			return null;
		}
	}
}
