/*
 * Composes a reply to a blog post and sends it. The caller passes "blogid" and may pass "uname"
 * and "commentid". A non-empty name pre-fills a mention of that user. The comment id is sent to
 * Logic.reply along with the post id and the text. A watcher refreshes the remaining-count label
 * on each edit. Sending runs on a worker thread, then the screen closes on the UI thread.
 */
package ks.app.Annar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ks.app.Annar.R;
import ks.app.Annar.core.Main;
import ks.app.Annar.logic.Logic;
import ks.app.Annar.util.Misc;

import org.apache.http.message.BasicNameValuePair;

public class Reply extends Main {
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setPage(R.layout.reply);
		setTitle("回复");
		setTitleBar(true, false);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		final long blogid = extras.getLong("blogid");
		
		final String uname;
		// Missing keys fall back to "" and 0, which together mean a top-level reply to the post.
		if(extras.containsKey("uname")){
			uname = extras.getString("uname");
		}else{
			uname = "";
		}
		
		final long replyCommentId;
		if(extras.containsKey("commentid")){
			replyCommentId = extras.getLong("commentid");
		}else{
			replyCommentId = 0;
		}
		
		final EditText txtContent = ((EditText)findViewById(R.id.txtContent));
		txtContent.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				EditText src = ((EditText)findViewById(R.id.txtContent));
				TextView dst = ((TextView)findViewById(R.id.remain));
				// Misc.calcContent computes the remaining count from the full current text and
				// writes it into the label.
				Misc.calcContent(src.getText().toString(), dst);
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// The watcher is attached before this setText, so the counter already reflects the
		// pre-filled mention.
		if(uname.length() > 0){
			txtContent.setText("回复@" + uname + "：");
		}else{
			txtContent.setText("");
		}
		
		((Button)findViewById(R.id.btnReply))
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each path pairs this with one processEnd: the worker's callback after sending,
				// or the call at the end of this method.
				processStart();
				try{
					String content = ((EditText)findViewById(R.id.txtContent)).getText().toString();
					// Empty text only shows an alert and sends nothing.
					if(content.length() > 0){
						final List<BasicNameValuePair> vars = new ArrayList<BasicNameValuePair>();
						vars.add(new BasicNameValuePair("commentid", "" + replyCommentId));
						vars.add(new BasicNameValuePair("id", "" + blogid));
						vars.add(new BasicNameValuePair("content", content));
						
						// Sent from a worker thread: without a login, Logic waits there for the
						// login dialog, which the UI thread has to show.
						new Thread() {
							public void run() {
								Logic.reply(vars);
								runOnUiThread(new Runnable() {
									public void run() {
										Reply.this.finish();
										Misc.alert("回复成功");
										processEnd();
									}
								});
							}
						}.start();
						// Skips the processEnd below; the UI-thread runnable calls it once the
						// reply has been sent.
						return;
					}else{
						Misc.alert("回复内容不能为空");
					}
				}catch(Exception e){
					// Covers failures while reading the text and building the request on this
					// thread.
					Misc.alert("出现错误，回复失败");
				}
				processEnd();
			}
		});
		
		// Puts the cursor after any pre-filled mention so typing continues from there.
		txtContent.setSelection(txtContent.getText().length());
		Misc.showKeyboard();
		
		((ImageButton)findViewById(R.id.btnEmotion)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Misc.showEmotion(txtContent);
			}
		});
	}
}
