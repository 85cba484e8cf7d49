/*
 * Shows the replies to one blog post, whose id comes from the "blogid" extra. onCreate starts the
 * progress indicator and runs a background job that sends the id to Logic.replies and posts the
 * JSON result to a handler. The handler rebuilds the list from the "list" array with one row per
 * item, then ends the progress indicator. Each row wires three actions: the row opens Reply aimed
 * at that comment, the follow label calls Logic.focus on a worker thread, and the share label
 * opens ReplyShare with a quoted text. The help button opens Reply for a top-level reply.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class Replies extends Main{
	/**
	 * Set once in onCreate and read later by the background job and by every click listener.
	 */
	private long blogid;
	
	final int MSG_LOAD_REPLIES_DATA = 1;
	
	/**
	 * Built while the activity is constructed, so the handler binds to that thread's looper and
	 * loadReplies can touch views.
	 */
	private LoadDataHandler loadDataHandler = new LoadDataHandler();
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setPage(R.layout.replies);
		setTitle("所有回复");
		
		Intent intent = getIntent();
		// The caller must pass "blogid"; if extras exist but lack the key, getLong yields 0.
		blogid = intent.getExtras().getLong("blogid");
		
		((Button) findViewById(R.id.btnHelp))
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty name and comment id 0 make Reply start with an empty box and send a
				// reply to the post itself.
				Intent t = new Intent(Replies.this, Reply.class);
				t.putExtra("blogid", blogid);
				t.putExtra("uname", "");
				t.putExtra("commentid", 0);
    			startActivity(t);
			}
		});
		
		// Paired with the processEnd call in handleMessage, which runs once the job's message
		// arrives.
		processStart();
		new LoadRepliesDataJob().execute();
	}
	
	/**
	 * Runs the network call off the UI thread and hands the result over through a message, so the
	 * Long result is unused.
	 */
	private class LoadRepliesDataJob extends AsyncTask<Void, Integer, Long> {
		
		@Override
		protected Long doInBackground(Void... params) {
			List<BasicNameValuePair> vars = new ArrayList<BasicNameValuePair>();
			vars.add(new BasicNameValuePair("id", "" + blogid));

			JSONObject res = Logic.replies(vars);

			Message msg = loadDataHandler.obtainMessage(MSG_LOAD_REPLIES_DATA);
			msg.obj = res;
			msg.sendToTarget();
			return null;
		}
	}
	
	private class LoadDataHandler extends Handler{
		private void loadReplies(Message msg) {
			JSONObject json = (JSONObject)msg.obj;
			try{
				// A missing or empty "list" leaves any rows already shown untouched.
				if(json.has("list") && json.getJSONArray("list").length() > 0){
					JSONArray list = json.getJSONArray("list");
					
					LinearLayout listReplies = (LinearLayout)findViewById(R.id.listReplies);
					// Clears old rows so a reload does not append duplicates.
					listReplies.removeAllViews();
					
					for(int i=0;i<list.length();i++){
						JSONObject item = (JSONObject)list.get(i);
						
						RelativeLayout view = (RelativeLayout)LayoutInflater
								.from(Replies.this)
								.inflate(R.layout.replies_item, listReplies, false);
						
						// Hides the divider under the last row only; with 3 items, only i = 2
						// loses its line.
						if(i == list.length() - 1){
							((TextView)view
								.findViewById(R.id.listRepliesItemLine))
								.setVisibility(View.GONE);
						}
						
						final String uname = item.getString("name");
						final String content = item.getString("content");
						final long commentid = item.getLong("id");
						final long uid = item.getLong("uid");
						
						((TextView)view
								.findViewById(R.id.listRepliesItemNick))
								.setText(uname);
						// Rows with no avatar or an empty avatar string keep the layout's default
						// image.
						if(item.has("avatar") && item.getString("avatar").length() > 0){
							final ImageView avatar = (ImageView)view.findViewById(R.id.listRepliesItemAvatar);
							// The final local ties the callback to this row's own ImageView, not
							// the last one inflated.
							new AsyncImageLoader(item.getString("avatar"), new AsyncImageLoader.ImageCallback() {
							    public void imageLoaded(Drawable imageDrawable) {
							    	avatar.setImageDrawable(imageDrawable);
							    }
							});
						}
						
						view.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent t = new Intent(Replies.this, Reply.class);
								t.putExtra("blogid", blogid);
								t.putExtra("uname", uname);
								t.putExtra("commentid", commentid);
				    			startActivity(t);
							}
						});
						
						final TextView txtFocus = (TextView)view
								.findViewById(R.id.listRepliesItemFocus);
						txtFocus.setVisibility(View.VISIBLE);
						txtFocus.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Replies.processStart();
								
								// On a worker thread, as Index's follow: without a login, Logic waits
								// there for the login dialog, which the UI thread has to show.
								new Thread() {
									public void run() {
										Logic.focus(uid);
										// Logic.focus has returned, so the label switches to
										// "followed" and stops taking clicks.
										runOnUiThread(new Runnable() {
											public void run() {
												txtFocus.setText("已关注");
												txtFocus.setClickable(false);
												
												Replies.processEnd();
												Misc.alert("已成功关注");
											}
										});
									}
								}.start();
							}
						});
						
						final TextView txtShare = (TextView)view
								.findViewById(R.id.listRepliesItemShare);
						txtShare.setVisibility(View.VISIBLE);
						txtShare.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent t = new Intent(Replies.this, ReplyShare.class);
								// Quotes the reply: a user "Li" who wrote "ok" gives " //@Li：ok".
								String msg= " //@" + uname + "："+ content;
								t.putExtra("blogid", blogid);
								t.putExtra("content", msg);
								startActivity(t);
							}
						});
						
						((TextView)view
								.findViewById(R.id.listRepliesItemContent))
								.setText(content);
						((TextView)view
								.findViewById(R.id.listRepliesItemDate))
								.setText(item.getString("date"));
						
						listReplies.addView(view);
					}
				}
			}catch(JSONException e){
				// A malformed item ends the loop; rows added before it stay on screen.
				e.printStackTrace();
			}
		}
		
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				case MSG_LOAD_REPLIES_DATA:
					loadReplies(msg);
					break;
			}
			// Runs for any message, closing the indicator that onCreate opened.
			processEnd();
			super.handleMessage(msg);
		}
	}
}
