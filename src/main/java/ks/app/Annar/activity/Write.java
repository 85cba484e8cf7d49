/*
 * Lets the user compose and post a help request. onCreate pre-fills the text from the launching
 * extras and wires the emoji, picture, delete-picture and post buttons. It then starts two
 * background jobs whose results come back as messages to LoadDataHandler on the UI thread: one
 * fills the gold-reward spinner, the other lists helpers who can be tapped into the mentions list.
 * The mentions, goldParam and imgUrl fields are shared state. The click handlers and
 * onActivityResult change them, and getContent and the post button read them, so the text that is
 * counted and the text that is posted both carry the same mention suffix.
 */
package ks.app.Annar.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import ks.app.Annar.R;
import ks.app.Annar.core.Main;
import ks.app.Annar.logic.Logic;
import ks.app.Annar.util.AsyncImageLoader;
import ks.app.Annar.util.Misc;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Write extends Main {
	
	private static final int ACTIVITY_IMAGE_CAPTURE = 1;
	private static final int ACTIVITY_IMAGE_CONTENT = 2;
	private static final int MSG_LOAD_USER_DATA = 1;
	/**
	 * Category id read from the "part" extra. It is sent as the "part" form field and, when above
	 * 0, puts the part name into the pre-filled text.
	 */
	private long partParam = 0;
	/**
	 * Gold reward chosen in the spinner. It equals the selected position, so position 0 sends 0.
	 * It stays 0 if the spinner is never filled.
	 */
	private long goldParam = 0;
	/**
	 * Decoded preview of the attached picture. It is recycled before each new decode so only one
	 * preview bitmap is held at a time.
	 */
	private Bitmap bitmap = null;
	private LoadDataHandler loadDataHandler = new LoadDataHandler();
	/**
	 * Helper names chosen for an @-mention. Rows toggle entries in and out, so a name appears at
	 * most once.
	 */
	private ArrayList<String> mentions = new ArrayList<String>();
	/**
	 * Set before the camera starts. onActivityResult reads the capture path from this field
	 * instead of from the result intent.
	 */
	private Uri uri = null;
	/**
	 * Local path of the picture to upload. The empty string means no picture is attached.
	 */
	private String imgUrl = "";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setPage(R.layout.write);
		setTitle("发表求助");
		showBottomBar(false);
		setTitleBar(true, false);
		
		// 获取参数 
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        partParam = bundle.getLong("part");
        String partname = bundle.getString("partname");
        String desc = bundle.getString("desc");
        
        final EditText txtContent = (EditText)findViewById(R.id.txtContent);
        // Registered before setText below, so the pre-filled text already updates the
        // remaining-characters label. The count runs on getContent, so selected mentions count
        // against the 220 limit.
        txtContent.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				EditText src = (EditText)findViewById(R.id.txtContent);
				TextView dst = (TextView)findViewById(R.id.remain);
				Misc.calcContent(getContent(src.getText().toString()), dst, 220);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

			public void afterTextChanged(Editable s) {}
        });
        
        StringBuilder msg = new StringBuilder();
        msg.append("江湖告急，高手何在？");
        // Example: part 3 named "head" with desc "ache" gives the opening, then a sentence naming
        // head and ache, then the closing question. A part of 0, or the part named as the
        // catch-all, drops the part name and quotes only the desc.
        if (partParam > 0 && !"其它".equals(partname)) {
        	msg.append("“" + partname + "”出现不适症状" + "“" + desc + "”，");
        } else {
        	msg.append("对于不适症状" + "“" + desc + "”，");
        }
        msg.append("请问有何妙招？");
		txtContent.setText(msg.toString());
		
		// 添加表情按钮
		final ImageButton btnEmotion = (ImageButton) findViewById(R.id.btnEmotion);
		btnEmotion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Misc.showEmotion(txtContent);
			}
		});
		
		// 添加删除图片功能
		final ImageView myimage = (ImageView) findViewById(R.id.myimage);
		myimage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder helpDialog = new AlertDialog.Builder(Write.this);
				helpDialog.setTitle("设置")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((ImageView) Write.this.findViewById(R.id.myimage)).setVisibility(View.GONE);
						// Clearing imgUrl is what stops the post from attaching the file. Hiding
						// the view only affects the display.
						imgUrl = "";
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
				});
				helpDialog.show();
			}
		});
		
		// 添加上传照片按钮
        final ImageButton btnImage = (ImageButton) findViewById(R.id.btnImage);
        btnImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				AlertDialog.Builder helpDialog = new AlertDialog.Builder(Write.this);
				helpDialog.setTitle("上传图片")
				.setPositiveButton("相机拍摄", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The file name comes from the current time in milliseconds, so each
						// capture gets a new file in external storage.
						File out = new File(Environment.getExternalStorageDirectory(), 
											System.currentTimeMillis() + ".jpg");   
				        uri = Uri.fromFile(out);  
				        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);  
				        startActivityForResult(intent, ACTIVITY_IMAGE_CAPTURE);
					}
				}).setNegativeButton("手机相册", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);  
				        mIntent.addCategory(Intent.CATEGORY_OPENABLE);  
				        mIntent.setType("image/*");  
				        startActivityForResult(mIntent, ACTIVITY_IMAGE_CONTENT);
					}
				});
				helpDialog.show();		
			}
        });
        
        // 添加发表按钮
        final Button btnWrite = (Button) findViewById(R.id.btnWrite);
        btnWrite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				// The busy indicator starts here. The successful path returns early and the
				// worker's UI runnable ends it. The empty-content and exception paths fall through
				// to processEnd at the bottom.
				processStart();
				try {
					String content = ((EditText)findViewById(R.id.txtContent)).getText().toString();
					if (content.length() > 0) {
						final MultipartEntity reqEntity = new MultipartEntity();
						// A picture is attached only when onActivityResult decoded one and the
						// user has not deleted it since.
						if (!imgUrl.equals("")) {
							FileBody file = new FileBody(new File(imgUrl));
							reqEntity.addPart("pic", file);
						}
						// The posted content is the text plus the mention suffix. Gold and part go
						// as decimal strings, all UTF-8.
						reqEntity.addPart("content", new StringBody(getContent(content), Charset.forName("utf-8")));
						reqEntity.addPart("gold", new StringBody(goldParam+"", Charset.forName("utf-8")));
						reqEntity.addPart("part", new StringBody(partParam+"", Charset.forName("utf-8")));
						
						// Posted from a worker thread: without a login, Logic waits there for the
						// login dialog, which the UI thread has to show.
						new Thread() {
							public void run() {
								final JSONObject ret = Logic.post(reqEntity);
								runOnUiThread(new Runnable() {
									public void run() {
										processEnd();
										try {
											// An errno of 0 closes the screen and reports success.
											// Any other value shows errdesc from the reply. A
											// reply missing either key ends in the generic failure
											// alert.
											if (ret.getLong("errno") == 0) {
												finish();
												Misc.alert("发表成功");
											} else {
												Misc.alert(ret.getString("errdesc"));
											} 
										} catch (JSONException e) {
											Misc.alert("出现错误，发表失败");
										}
									}
								});
							}
						}.start();
						// Skips the processEnd below, because the runnable above ends the busy
						// state once the reply arrives.
						return;
					} else {
						Misc.alert("求助内容不能为空");
					}
				} catch (Exception e) {
					Misc.alert("出现错误，发表失败");
				}
				processEnd();
			}
        });
        
		// One processStart covers both jobs. The handler calls processEnd once for each message it
		// receives.
		processStart();
		new LoadUserInfoDataJob().execute();
		new LoadHelpersDataJob().execute();
	}
	
	private String getContent(String content) {
		StringBuilder msg = new StringBuilder();
		msg.append(content);
		if (mentions.size() > 0) {
			msg.append("真诚请求以下各位的帮助：");
			for (int i=0;i<mentions.size();i++)
				msg.append(" @"+mentions.get(i));
		}
		return msg.toString();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or capture changes nothing, so any earlier picture stays attached.
		if (resultCode == RESULT_OK) {
			ImageView myimage = (ImageView) findViewById(R.id.myimage);
			if (bitmap != null) {
				bitmap.recycle();
        		bitmap = null;
			}
			String imagePath = "";
			// Gallery picks return a content Uri, so the file path is read from the DATA column.
			// Camera captures reuse the file Uri saved before launching.
			if (requestCode == ACTIVITY_IMAGE_CONTENT) {
				uri = data.getData(); 
			    ContentResolver cr = getContentResolver();  
			    Cursor cursor = cr.query(uri, null, null, null, null);
			    // Reads the file path column of the first row.
			    cursor.moveToFirst();
			    imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)); 
			    cursor.close();
			} else {
				imagePath = uri.toString().substring(7, uri.toString().length());
			}
			try {
				   BitmapFactory.Options options = new BitmapFactory.Options();
				   // Decodes at reduced resolution to limit memory. If decoding yields null, the
				   // preview (its bitmap released above) is hidden and no picture is attached.
				   options.inSampleSize = 5;
				   bitmap = BitmapFactory.decodeFile(imagePath, options); 
				   if (bitmap != null) {
					   imgUrl = imagePath;
					   myimage.setVisibility(View.VISIBLE);
					   myimage.setImageBitmap(bitmap);
				   } else {
					   imgUrl = "";
					   myimage.setVisibility(View.GONE);
				   }
			   } catch (Exception e) {} 
		  }
	}
	
	/**
	 * Fetches the user's info off the UI thread. It hands the JSON to loadDataHandler, which was
	 * created on the UI thread, so loadUser runs there.
	 */
	private class LoadUserInfoDataJob extends AsyncTask<Void, Integer, Long> {
		protected Long doInBackground(Void... params) {
			JSONObject ret = Logic.getInfo();
			Message msg = loadDataHandler.obtainMessage(MSG_LOAD_USER_DATA);
			msg.obj = ret;
			msg.sendToTarget();
			return null;
		}		
	}
	
	/**
	 * Fetches the helper list the same way. The result is tagged with MSG_LOAD_DATA and handled by
	 * loadSameCare.
	 */
	private class LoadHelpersDataJob extends AsyncTask<Void, Integer, Long> {
		protected Long doInBackground(Void... params) {
			JSONObject ret = Logic.getHelpers();
			Message msg = loadDataHandler.obtainMessage(MSG_LOAD_DATA);
			msg.obj = ret;
			msg.sendToTarget();
			return null;
		}		
	}
	
	private class LoadDataHandler extends Handler {
		/**
		 * Shows the gold spinner only when the user has more than 0 gold. The range is capped at
		 * 10.
		 */
		private void loadUser(Message msg) {
			JSONObject ret = (JSONObject)msg.obj;
			try {
				if (ret.has("user")) {
					JSONObject user = ret.getJSONObject("user");
					int maxGold;
					if (user.has("gold")) {
						maxGold = user.getInt("gold");
						// Example: 25 gold gives 11 entries (no reward plus 1 to 10). 3 gold gives
						// 4 entries. 0 or less leaves the spinner untouched.
						if (maxGold > 10)
							maxGold = 10;
						if (maxGold > 0) {
							String[] arr = new String[maxGold+1];
							arr[0] = "无悬赏";
							for (int i=1; i<= maxGold; i++)
								arr[i] = i+"金币";
							
							final Spinner selectGold = (Spinner) findViewById(R.id.btnGold);
							selectGold.setVisibility(View.VISIBLE);

							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									  Write.this, R.layout.dropdown, arr);
							adapter
									.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
							selectGold.setAdapter(adapter);
							selectGold.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								 public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
									 goldParam = position;
								 }
								 public void onNothingSelected(AdapterView<?> parent) {}
					        });
						}
					}
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		
		/**
		 * Rebuilds the helper rows only when the reply has a non-empty "list". Old rows and
		 * mentions are cleared first, so repeated loads do not duplicate them.
		 */
		private void loadSameCare(Message msg) {
			JSONObject ret = (JSONObject)msg.obj;
			try {
				if (ret.has("list")) {
					JSONArray list = ret.getJSONArray("list");
					if (list.length() > 0) {
						final LinearLayout listMassageshare = (LinearLayout) Write.this.findViewById(R.id.listMassageshare);
						listMassageshare.removeAllViews();
						final LayoutInflater inflater = LayoutInflater.from(Write.this);
						mentions.clear();
						for (int i=0;i<list.length();i++) {
							final JSONObject item = (JSONObject) list.get(i);
							final String name = item.getString("name");
							final LinearLayout view = (LinearLayout)inflater.inflate(R.layout.write_item, listMassageshare, false);
							
							// The last row hides its separator line.
							if (i == list.length() -1) {
								TextView listMassagesItemLine = (TextView)view.findViewById(R.id.listMassagesItemLine);
						        listMassagesItemLine.setVisibility(View.GONE);
							} 
							
							final TextView listMassagesItemNick = (TextView)view.findViewById(R.id.listMassagesItemNick);
							listMassagesItemNick.setText(item.getString("name"));
							
							TextView listMassagesItemTag = (TextView)view.findViewById(R.id.listMassagesItemTag);
							listMassagesItemTag.setText(item.getString("tag"));
							
							// The avatar is fetched asynchronously only for a non-empty URL. Other
							// rows keep the layout's default image.
							if (item.has("avatar") && item.getString("avatar").length() > 0) {
								final ImageView avatar = (ImageView)view.findViewById(R.id.listMassagesItemAvatar);
								new AsyncImageLoader(item.getString("avatar"), new AsyncImageLoader.ImageCallback() {
							             public void imageLoaded(Drawable imageDrawable) {
							                 avatar.setImageDrawable(imageDrawable);
							             }
							         });
							}
							
							view.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Tapping toggles the helper by name: selected rows are grey
									// and in mentions, unselected rows are white.
									if (mentions.contains(name)) {
										mentions.remove(name);
										view.setBackgroundColor(Color.WHITE);
									} else {
										mentions.add(name);
										view.setBackgroundColor(0xFFDDDDDD);
									}
									EditText src = (EditText)findViewById(R.id.txtContent);
									TextView dst = (TextView)findViewById(R.id.remain);
									// Recounts the remaining characters, because toggling changes
									// the mention suffix that getContent appends.
									Misc.calcContent(getContent(src.getText().toString()), dst, 220);
								}
							});
							
							listMassageshare.addView(view);							
						}
						// Preselects the first three helpers (fewer if the list is shorter) by
						// simulating taps. They are added to mentions, highlighted and counted in the
						// remaining-characters label.
						for (int i=0;i<(listMassageshare.getChildCount() > 3? 3 : listMassageshare.getChildCount());i++) {
							final LinearLayout item = (LinearLayout)listMassageshare.getChildAt(i);
							item.performClick();
						}
					}
				} 
			} catch (JSONException e) {
			}			
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Routes by message type. Each message, including an unknown one, then ends one busy
			// indicator.
			switch (msg.what) {
				case MSG_LOAD_USER_DATA: {
					loadUser(msg);
					break;
				}
				case MSG_LOAD_DATA: {
					loadSameCare(msg);
					break;
				}
			}
			
			processEnd();
			super.handleMessage(msg);
		}
	}

}
