/*
 * Lets the user edit a quoted reply and share it. It reads the "blogid" and "content" extras and
 * pre-fills the text box with the content. The share button sends the id and the text through
 * Logic.share on a worker thread. Then it alerts and closes on the UI thread. The remaining-count
 * label and the emotion button work as they do in Reply.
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

public class ReplyShare extends Main{
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setPage(R.layout.replyshare);
		setTitle("分享解答");
		setTitleBar(true, false);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		final long blogid = extras.getLong("blogid");
		final String rcontent = extras.getString("content");
		
		final EditText txtContent = ((EditText)findViewById(R.id.txtContent));
		txtContent.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				EditText src = ((EditText)findViewById(R.id.txtContent));
				TextView dst = ((TextView)findViewById(R.id.remain));
				Misc.calcContent(src.getText().toString(), dst);
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Set after the watcher is attached, so the remaining count is computed for the quoted
		// text at once.
		txtContent.setText(rcontent);
		
		((Button)findViewById(R.id.btnShare))
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				processStart();
				try{
					String content = ((EditText)findViewById(R.id.txtContent)).getText().toString();
					// Text cleared to empty is rejected with an alert instead of being shared.
					if(content.length() > 0){
						final List<BasicNameValuePair> vars = new ArrayList<BasicNameValuePair>();
						vars.add(new BasicNameValuePair("id", "" + blogid));
						vars.add(new BasicNameValuePair("content", content));
						
						// Sent from a worker thread: without a login, Logic waits there for the
						// login dialog, which the UI thread has to show.
						new Thread() {
							public void run() {
								Logic.share(vars);
								runOnUiThread(new Runnable() {
									public void run() {
										Misc.alert("分享成功");
										ReplyShare.this.finish();
										processEnd();
									}
								});
							}
						}.start();
						// Leaves processEnd to the UI-thread runnable, which runs after
						// Logic.share returns.
						return;
					}else{
						Misc.alert("分享内容不能为空");
					}
				}catch(Exception e){
					Misc.alert("出现错误，分享失败");
				}
				// Reached only on the empty-text or error paths, ending the indicator started
				// above.
				processEnd();
			}
		});
		
		// Puts the cursor at the end of the quote so the user's own words follow it.
		txtContent.setSelection(txtContent.getText().length());
		Misc.showKeyboard();
		
		((ImageButton)findViewById(R.id.btnEmotion)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Misc.showEmotion(txtContent);
			}
		});
	}
}
