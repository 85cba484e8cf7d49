/*
 * Posts a response to an entry whose id comes from the "blogid" extra. The share button validates
 * the text and turns two checkboxes into an action code. It copies the id, action and text into
 * fields, then starts LoadDataJob. The job sends them in the background and returns the JSON reply
 * as a message to LoadDataHandler, which reports the result on the UI thread and closes the screen
 * on success.
 */
package ks.app.Annar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import org.json.JSONException;
import org.json.JSONObject;

public class YolohoShare extends Main {
	
	/**
	 * Request values written on the UI thread before LoadDataJob runs, and read by it in the
	 * background.
	 */
	private long param_blogid = 0;
	private int param_action = 0;
	private String param_content = "";
	private LoadDataHandler loadDataHandler = new LoadDataHandler();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setPage(R.layout.yolohoshare);
		setTitle("回应");
		showBottomBar(false);
		setTitleBar(true, false);
		
		 // 获取参数 
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        final long blogid = bundle.getLong("blogid");
        
        final EditText txtContent = (EditText)findViewById(R.id.txtContent);
        
        final Button btnShare = (Button) findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				try {
					String content = ((EditText)findViewById(R.id.txtContent)).getText().toString();
					if (content.length() > 0) {
						CheckBox chkRepost = (CheckBox)findViewById(R.id.chkRepost);
						CheckBox chkReply = (CheckBox)findViewById(R.id.chkReply);
						
						// Bit flags: repost sets 1 and reply sets 2. Both give 3, and neither
						// gives 0, which is still sent.
						int action = 0;
						
						if (chkRepost.isChecked()) {
							action = action | 1;
						}
						if (chkReply.isChecked()) {
							action = action | 2;
						}
						
						// 放入成员变量
						param_blogid = blogid;
						param_action = action;
						param_content = content;

						processStart();
						new LoadDataJob().execute();
					} else {
						Misc.alert("分享内容不能为空");
					}
				} catch (Exception e) {
					Misc.alert("出现错误，分享失败");
				}
			}
        });
        
		// 添加表情按钮
		final ImageButton btnEmotion = (ImageButton) findViewById(R.id.btnEmotion);
		btnEmotion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Misc.showEmotion(txtContent);
			}
		});
		
		// 显示剩余字数
        txtContent.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				EditText src = (EditText)findViewById(R.id.txtContent);
				TextView dst = (TextView)findViewById(R.id.remain);
				// Uses the calcContent overload without an explicit limit and counts the raw text,
				// since no mention suffix applies here.
				Misc.calcContent(src.getText().toString(), dst);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

			public void afterTextChanged(Editable s) {}
        });
        // Setting the text after the watcher is registered fires it once, so the
        // remaining-characters label starts from the empty text.
        txtContent.setText("");
		
        Misc.showKeyboard();
	}
	
	private class LoadDataHandler extends Handler {
		private void loadData(Message msg) {
			JSONObject ret = (JSONObject)msg.obj;
			try {
				// An errno of 0 shows success and closes the screen. Otherwise errdesc is shown. A
				// reply missing these keys gives the failure alert.
				if (ret.getLong("errno") == 0) {
					Misc.alert("回应成功");
					finish();
				} else {
					Misc.alert(ret.getString("errdesc"));
				} 
			} catch (JSONException jsone) {
				Misc.alert("回应失败");
			}			
			processEnd();
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_LOAD_DATA: {
					loadData(msg);
					break;
				}
			}
			
			processEnd();
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Sends blogid, content and action as form pairs. Numbers are sent as decimal strings.
	 */
	private class LoadDataJob extends AsyncTask<Void, Integer, Long> {
		protected Long doInBackground(Void... params) {
			List<BasicNameValuePair> listParams = new ArrayList<BasicNameValuePair>();
			listParams.add(new BasicNameValuePair("blogid", param_blogid+""));
			listParams.add(new BasicNameValuePair("content", param_content));
			listParams.add(new BasicNameValuePair("action", param_action+""));

			JSONObject ret = Logic.yolohoShare(listParams);
			Message msg = loadDataHandler.obtainMessage(MSG_LOAD_DATA);
			msg.obj = ret;
	        msg.sendToTarget();
			return null;
		}		
	}

}
