/*
 * Base activity that sets the app theme, installs a custom title bar and routes back-key and menu
 * exits through one close check. It also opens a dialog for choosing a body part and entering a
 * description, which starts Write. A static reference to the most recently created or resumed
 * activity lets static helpers reach the UI from anywhere: the shared progress dialog, and
 * queryLogin and queryAlert, which post messages to that activity's handler. The login dialog
 * calls notifyAll on the shared waitLogin monitor on cancel, successful login or registration,
 * waking any thread waiting on it. Subclasses call setContentView, which requests the custom title
 * feature, before setTitleBar installs the title layout.
 */
package ks.app.Annar.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ks.app.Annar.R;
import ks.app.Annar.activity.Write;
import ks.app.Annar.logic.Logic;
import ks.app.Annar.util.Misc;

import org.json.JSONException;
import org.json.JSONObject;

public class Base extends Activity {
	/**
	 * Message what codes that LoadDataHandler.handleMessage switches on.
	 */
	protected static final int MSG_NEED_LOGIN = 65537;
	protected static final int MSG_ALERT = 65538;
	protected static final int MSG_LOAD_DATA = 65539;

	/**
	 * Created while the activity is constructed, so it binds to that thread's looper; messages
	 * posted by queryLogin and queryAlert are handled there.
	 */
	protected LoadDataHandler baseHandler = new LoadDataHandler();
	
	/**
	 * Most recently created or resumed Base, kept static so the static helpers below can find a
	 * context and handler.
	 */
	private static Context instance = null;
	/**
	 * One progress dialog shared by all activities; null means none is showing.
	 */
	protected static ProgressDialog mProgressDialog = null;
	
	/**
	 * Shared monitor for the login handoff: the login dialog sets noTip and calls notifyAll on it.
	 */
	public static WaitLogin waitLogin = new WaitLogin();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setTheme(R.style.AnnarTheme);
	}
	
	protected void setTitleBar() {
		setTitleBar(false, false);
	}

	/**
	 * Swaps the title text for the two spinners or back; the custom title must already be
	 * installed, since these lookups are not null-checked.
	 */
	protected void showTitleSelect(boolean isShow) {
		if (isShow) {
			((TextView) findViewById(R.id.topLabel)).setVisibility(View.GONE);
			((Spinner) findViewById(R.id.topGold)).setVisibility(View.VISIBLE);
			((Spinner) findViewById(R.id.topPart)).setVisibility(View.VISIBLE);
		} else {
			((TextView) findViewById(R.id.topLabel)).setVisibility(View.VISIBLE);
			((Spinner) findViewById(R.id.topGold)).setVisibility(View.GONE);
			((Spinner) findViewById(R.id.topPart)).setVisibility(View.GONE);
		}
	}

	protected void setTitleBar(boolean isShowBtnWrite) {
		setTitleBar(false, isShowBtnWrite);
	}

	/**
	 * Replaces whatever the left slot holds with this single view; does nothing before the title
	 * layout exists.
	 */
	protected void setTopLeft(View view) {
		LinearLayout topTitleLeft = (LinearLayout) findViewById(R.id.topTitleLeft);
		if (topTitleLeft != null) {
			topTitleLeft.removeAllViews();
			topTitleLeft.addView(view);
		}
	}

	protected void setTopRight(View view) {
		LinearLayout topTitleRight = (LinearLayout) findViewById(R.id.topTitleRight);
		if (topTitleRight != null) {
			topTitleRight.removeAllViews();
			topTitleRight.addView(view);
		}
	}

	/**
	 * First call installs the title layout and its listeners, detected by topLabel being absent;
	 * every call then sets the visibility of both buttons. The custom title shows only if
	 * FEATURE_CUSTOM_TITLE was requested before content was set, which the setContentView override
	 * does.
	 */
	protected void setTitleBar(boolean isShowBtnBack, boolean isShowBtnWrite) {
		TextView txt = (TextView) findViewById(R.id.topLabel);
		if (txt == null) {
			this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.title);
			TextView topLabel = (TextView) findViewById(R.id.topLabel);
			if (topLabel != null) {
				topLabel.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/fzkatfw.ttf"));

				ImageButton btn = (ImageButton) findViewById(R.id.btnTitleBack);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						queryClose();
					}
				});

				// The write button opens the part-and-description dialog rather than starting
				// Write directly.
				btn = (ImageButton) findViewById(R.id.btnTitleWrite);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showHelpDialog();
					}
				});
			}
		}

		ImageButton btn = (ImageButton) findViewById(R.id.btnTitleBack);
		if (btn != null) {
			if (!isShowBtnBack) {
				// INVISIBLE rather than GONE keeps the button's space, so the title layout does
				// not shift.
				btn.setVisibility(View.INVISIBLE);
			} else {
				btn.setVisibility(View.VISIBLE);
			}
			// The button's word (a label beside it in title.xml's frame) hides with it.
			((View) btn.getParent()).setVisibility(btn.getVisibility());
		}

		btn = (ImageButton) findViewById(R.id.btnTitleWrite);
		if (btn != null) {
			if (!isShowBtnWrite) {
				btn.setVisibility(View.INVISIBLE);
			} else {
				btn.setVisibility(View.VISIBLE);
			}
			((View) btn.getParent()).setVisibility(btn.getVisibility());
		}
	}

	/**
	 * Selection state written by the spinner listener and read by checkWriteHelp; 0 means the
	 * prompt entry, and the value carries over between dialog openings on the same activity.
	 */
	private long selectedPart = 0;
	private String selectedPartName = "";
	protected void showHelpDialog() {
		// Only supplies layout params for inflation; the view is not attached to it.
		FrameLayout root = new FrameLayout(this);
		final AlertDialog alert = new AlertDialog.Builder(this).create();
		final LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.write_care_dialog, root, false);
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.setView(view, 0, 0, 0, 0);

		final String[] parts = { "请选择", "头", "颈部", "肩臂", "小臂", "手", "胸背", "腰腹",
				"盆腔", "大腿", "小腿", "脚", "其它" };

		// part code for each spinner position; position 0 is the prompt
		final int[] partsMap = new int[13];
		partsMap[1] = 1100;
		partsMap[2] = 1000;
		partsMap[3] = 900;
		partsMap[4] = 700;
		partsMap[5] = 800;
		partsMap[6] = 600;
		partsMap[7] = 500;
		partsMap[8] = 400;
		partsMap[9] = 100;
		partsMap[10] = 300;
		partsMap[11] = 200;
		partsMap[12] = 1200;

		Spinner selectPart = (Spinner) view.findViewById(R.id.selectPart);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.dropdown, parts);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		selectPart.setAdapter(adapter);
		selectPart
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View itemView,
							int position, long id) {
						// Position 0 maps to 0, the array default, which checkWriteHelp rejects;
						// for example position 5 ("手") stores 800 and name 手.
						selectedPart = partsMap[position];
						selectedPartName = parts[position];
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		final EditText careDesc = (EditText) view.findViewById(R.id.careDesc);
		careDesc.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consumed = false;
				// Enter checks on key down, and closes the dialog only when Write was started, as OK
				// does.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN && checkWriteHelp(view))
						alert.dismiss();
					// Both key down and key up of Enter are consumed, so the EditText never gets a
					// newline.
					consumed = true;
				}
				return consumed;
			}
		});

		Button btnOK = (Button) view.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkWriteHelp(view))
					alert.dismiss();
			}
		});

		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});

		alert.show();
	}
	
	/**
	 * Checks the part before the description and returns true only once Write has been started; on
	 * failure it shows a message and the dialog stays open.
	 */
	private boolean checkWriteHelp(View view) {
		EditText careDesc = (EditText) view.findViewById(R.id.careDesc);
		if (selectedPart < 1) {
			Misc.alert("请选择部位");
		} else {
			if (careDesc.getText().length() >= 1) {
				Intent i = new Intent(Base.this, Write.class);
				// The part code is passed as a long extra.
				i.putExtra("part", selectedPart);
				i.putExtra("partname", selectedPartName);
				i.putExtra("desc", careDesc.getText().toString());
				startActivity(i);
				return true;
			} else {
				Misc.alert("请输入症状描述");
			}
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 2 are matched in onMenuItemSelected.
		menu.add(Menu.NONE, 1, Menu.NONE, "注销");
		menu.add(Menu.NONE, 2, Menu.NONE, "退出");

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			Logic.logout();
			break;
		case 2:
			queryClose();
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);

		TextView topLabel = (TextView) findViewById(R.id.topLabel);
		if (topLabel != null) {
			topLabel.setText(title);
			if (color != 0)
				topLabel.setTextColor(color);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// The custom title feature must be requested before content is set, so it is done here for
		// every subclass.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.setContentView(layoutResID);
	}

	/**
	 * Only an activity whose short class name ends in ".Index" asks for confirmation; any other
	 * finishes at once, returning to whatever lies below it.
	 */
	public void queryClose() {
		String cls = getComponentName().getShortClassName();
		if (cls.endsWith(".Index")) {
			final AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle("确定要退出吗？");
			alert.setButton(AlertDialog.BUTTON_POSITIVE,
					getString(R.string.exit),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			alert.setButton(AlertDialog.BUTTON_NEGATIVE,
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						// Nothing else is needed: an AlertDialog button click dismisses the
						// dialog.
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alert.show();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes Back, so the default finish does not run and queryClose
			// decides.
			queryClose();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Reassigned on resume so the foreground activity becomes the current context.
		instance = this;
		super.onResume();
	}

	public static Context getCurrentContext() {
		return instance;
	}

	/**
	 * Does nothing while a dialog already shows; it creates UI on the current context, so it must
	 * run on the main thread.
	 */
	public static void processStart() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(Base.getCurrentContext(),
					"读取数据", "正在读取数据，请稍候....", true);
		}
	}

	/**
	 * Safe to call repeatedly; clears the reference so processStart can show a new dialog.
	 */
	public static void processEnd() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private class LoadDataHandler extends Handler {
		/**
		 * Cancel, back-cancel, successful login and registration each call notifyAll; a failed or
		 * incomplete login keeps the dialog open and wakes no one. noTip is reset here and set
		 * true only by registration.
		 */
		private void login(final Message msg) {
			waitLogin.noTip = false;
			final AlertDialog dialog = new AlertDialog.Builder(getCurrentContext()).create();
			final LinearLayout view = (LinearLayout) LayoutInflater.from(Base.this).inflate(
					R.layout.login_dialog, null);

			Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					synchronized(waitLogin) {
						waitLogin.notifyAll();
					}
					dialog.dismiss();
				}
			});

			final EditText txtName = (EditText) view.findViewById(R.id.txtName);
			final EditText txtPass = (EditText) view.findViewById(R.id.txtPass);

			Button btnOK = (Button) view.findViewById(R.id.btnOK);
			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String userid = txtName.getText().toString();
					String passwd = txtPass.getText().toString();
					if (userid.length() >= 1 && passwd.length() >= 1) {
						JSONObject object = Logic.login(userid, passwd);
						try {
							// errno 0 means success; any other value keeps the dialog open with an
							// error message.
							if (object.getInt("errno") == 0) {
								synchronized(waitLogin) {
									waitLogin.notifyAll();
								}
								dialog.dismiss();
								// After a successful login, a follow prompt appears only when
								// Logic.chkFollowYoloho returns false.
								if (!Logic.chkFollowYoloho()) {
									final AlertDialog alert = new AlertDialog.Builder(Base.this).create();
									alert.setTitle("是否要关注友乐活？");
									alert.setButton(AlertDialog.BUTTON_POSITIVE, "关注",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													Logic.focus(1932424077L);
													alert.dismiss();
												}
											});
									alert.setButton(AlertDialog.BUTTON_NEGATIVE, "不关注",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													alert.dismiss();
												}
											});
									alert.show();
								}
							} else {
								Misc.alert("登录失败，用户名或密码错误");
							}
						} catch (JSONException e) {
						}
					} else {
						Misc.alert("请将登录信息填写完整");
					}
				}
			});

			Button btnRegister = (Button) view.findViewById(R.id.btnRegister);
			btnRegister.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logic.smsRegister();
					Misc.alert("注册申请已发送，请耐心等待");
					synchronized(waitLogin) {
						// noTip is set inside the lock before notifyAll, so the woken thread sees
						// it.
						waitLogin.noTip = true;
						waitLogin.notifyAll();
					}
					dialog.dismiss();
				}
			});
			
			// Back or an outside touch also wakes waiters, so a cancelled dialog leaves no thread
			// blocked.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					synchronized(waitLogin) {
						waitLogin.notifyAll();
					}
					dialog.dismiss();
				}
			});

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setView(view, 0, 0, 0, 0);
			dialog.show();
		}
		
		private void alert(Message msg) {
			// Closes any progress dialog first, so the message is not left behind it.
			processEnd();
			String text = (String) msg.obj;
			Misc.alert(text);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Unknown codes fall through to the default handling.
			switch (msg.what) {
			case MSG_NEED_LOGIN:
				login(msg);
				break;
			case MSG_ALERT:
				alert(msg);
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Callable from any thread; the message runs on the handler of the current activity, which
	 * must exist and be a Base.
	 */
	public static void queryLogin() {
		Message msg = Message.obtain(((Base) instance).baseHandler);
		msg.what = MSG_NEED_LOGIN;
		msg.sendToTarget();
	}

	public static void queryAlert(String text) {
		// Same routing as queryLogin, with the text carried in msg.obj.
		Message msg = Message.obtain(((Base) instance).baseHandler);
		msg.what = MSG_ALERT;
		msg.obj = text;
		msg.sendToTarget();
	}
	
	public static class WaitLogin {
		/**
		 * noTip is true when the dialog closed through registration.
		 */
		public boolean noTip = false;
		public boolean isLogin = false;
	}
}
