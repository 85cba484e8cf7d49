/*
 * Static helpers for the UI and for loading data: toasts and dialogs, HTTP and file downloads of
 * bytes and bitmaps, a text-length counter for an input limit, an emoticon picker that writes into
 * an EditText, body-part code maps and dp/px conversion. Overloads without a Context use
 * Base.getCurrentContext, so a current context must be set. previewImage joins the pieces: it
 * calls Base.processStart, AsyncImageLoader downloads through getHttpBitmap, and
 * ImagePreviewCallback shows the result.
 */
package ks.app.Annar.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ks.app.Annar.R;
import ks.app.Annar.core.Base;

public final class Misc {

	public static void alert(Context context, CharSequence msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void alertLong(Context context, CharSequence msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * The dur argument replaces LENGTH_SHORT; Toast takes LENGTH_SHORT or LENGTH_LONG here.
	 */
	public static void alert(Context context, CharSequence msg, int dur) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setDuration(dur);
		toast.show();
	}

	public static void alertDialog(Context context, CharSequence title,
			CharSequence msg) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		AlertDialog dialog = alertDialog.create();
		dialog.setTitle(title);

		// The message is shown in a TextView at 14 sp with 20 px padding on the left, right and
		// bottom; the single positive button only dismisses the dialog.
		TextView view = new TextView(context);
		view.setText(msg);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		view.setPadding(20, 0, 20, 20);

		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {
					/**
					 * 点击监听事件
					 */
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.setView(view);
		dialog.show();
	}

	public static void alert(CharSequence msg) {
		alert(Base.getCurrentContext(), msg);
	}

	public static void alertLong(CharSequence msg) {
		alertLong(Base.getCurrentContext(), msg);
	}

	public static void alert(CharSequence msg, int dur) {
		alert(Base.getCurrentContext(), msg, dur);
	}

	public static void alertDialog(CharSequence title, CharSequence msg) {
		alertDialog(Base.getCurrentContext(), title, msg);
	}

	/**
	 * 获取网络图片资源
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap getHttpBitmap(String url) {
		// Null when the download yields no bytes or the bytes are not a decodable image;
		// exceptions are printed, not thrown.
		Bitmap bitmap = null;
		try {
			byte[] file = getUrlFile(url);
			if (file != null) {
				bitmap = BitmapFactory.decodeByteArray(file, 0, file.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static int getContentLength(String msg) {
		String regex = "http[s]?:\\/\\/[-_a-zA-Z0-9.@:]+(\\/[-_a-zA-Z0-9.,?&%#+$!*():@;=~]*)*";
		String content = msg.replaceAll(regex, "aaaaaaaaaaaaaaaaaaaa");
		int len = 0;
		try {
			len = content.getBytes("gbk").length;
		} catch (UnsupportedEncodingException e) {
			// Without GBK support, characters are counted instead of bytes.
			len = content.length();
			e.printStackTrace();
		}
		return len;
	}

	/**
	 * 从Http获取url可以获得的文件，如RSS或图片下载。
	 * 
	 * @param urlString
	 *            网络路径。
	 * @return 下载的文件
	 */
	public static byte[] getUrlFile(String urlString) {
		byte[] ret = null;
		// A null URL or one shorter than 6 characters returns null without touching the network.
		if (urlString == null || urlString.length() < 6) {
			return ret;
		}
		URL myFileUrl = null;
		try {
			myFileUrl = new URL(urlString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return ret;
		}

		// 尝试读取4次，成功的话，直接返回，失败则重试。
		for (int i = 0; i < 4; i++) {
			// Up to 4 attempts, each with a 10 s connect timeout and a 60 s read timeout; the loop
			// stops at the first attempt that reads and closes without an exception.
			boolean succ = true;
			try {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(60000);
				conn.setDoInput(true);
				// Retries skip any cached response.
				if (i > 0) {
					conn.setUseCaches(false);
				}
				conn.connect();
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int count;
				byte[] buf = new byte[8192];

				while ((count = is.read(buf)) > 0) {
					out.write(buf, 0, count);
				}
				ret = out.toByteArray();
				out.close();
				is.close();
				conn.disconnect();
			} catch (Exception e) {
				succ = false;
				// Only the last failure is printed.
				if (i >= 3) {
					e.printStackTrace();
				}
			}
			if (succ) {
				break;
			}
		}
		// Null when no attempt got as far as reading the whole body.
		return ret;
	}

	/**
	 * 加载本地图片
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap getLocalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			// Takes a file path; null when the file can't be opened or read (an IOException) or
			// when decodeStream can't decode it.
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public static void previewImage(String src_img) {
		// Paired with Base.processEnd in ImagePreviewCallback, which runs only when a drawable
		// arrives.
		Base.processStart();
		new AsyncImageLoader(src_img, new ImagePreviewCallback());
	}

	public static void calcContent(String msg, TextView dst) {
		// 280 is the default limit in GBK bytes, which is 140 Chinese characters.
		calcContent(msg, dst, 280);
	}

	public static void calcContent(String msg, TextView dst, int maxLen) {
		int len = getContentLength(msg);
		String content = "";
		// Bytes are halved to count characters: with len 20 the label reads 还可输入 130 字 ((280 − 20)
		// / 2), and with len 285 it reads 超出 3 字 (ceil(5 / 2.0)).
		if (len > maxLen) {
			content = "超出 " + (int) Math.ceil((len - maxLen) / 2.0) + " 字";
		} else {
			content = "还可输入 " + (maxLen - len) / 2 + " 字";
		}
		dst.setText(content);
	}

	// 显示虚拟键盘
	public static void showKeyboard() {
		// Runs on the Timer thread after 1000 ms, which then ends. toggleSoftInput hides the
		// keyboard if it is already shown.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				InputMethodManager inputManager = (InputMethodManager) Base
						.getCurrentContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager
						.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 1000);
	}
	//部位赋值
	public static Map<String,String> getPartValue(){
		// Inverse of getPartCodes. Both maps must be changed together.
		Map<String,String> part=new HashMap<String,String>();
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
		return part;
	}
	//部位赋值
	public static Map<String,String> getPartCodes(){
		Map<String,String> part=new HashMap<String,String>();
		part.put("大腿", "100");
		part.put("脚", "200");
		part.put("小腿", "300");
		part.put("盆腔", "400");
		part.put("腰腹", "500");
		part.put("胸背", "600");
		part.put("小臂", "700");
		part.put("手", "800");
		part.put("肩臂", "900");
		part.put("颈部", "1000");
		part.put("头", "1100");
		part.put("其他", "1200");
		return part;
	}
	//展示表情
	public static void showEmotion(final EditText txtContent){
		// Entry i is the text for drawable face(i+1) in the adapter below. Both lists hold 32
		// entries, and the clicked position indexes this array, so they must keep the same length
		// and order.
		final String[] menu_faces = new String[] { "[呵呵]", "[嘻嘻]", "[哈哈]",
				"[爱你]", "[晕]", "[泪]", "[馋嘴]", "[抓狂]", "[哼]", "[可爱]", "[怒]",
				"[汗]", "[害羞]", "[睡觉]", "[偷笑]", "[衰]", "[吃惊]", "[鄙视]",
				"[挖鼻屎]", "[花心]", "[鼓掌]", "[失望]", "[思考]", "[生病]", "[亲亲]",
				"[太开心]", "[懒得理你]", "[左哼哼]", "[委屈]", "[可怜]", "[疑问]",
				"[做鬼脸]",};
		
		// 创建一个GridView
		View menuView = View.inflate(Base.getCurrentContext(), R.layout.gridview_menu,
				null);
		GridView menuGrid = (GridView) menuView.findViewById(R.id.gridview);
		menuGrid.setAdapter(getMenuAdapter(new int[]{R.drawable.face1, R.drawable.face2,R.drawable.face3, 
				R.drawable.face4,R.drawable.face5, R.drawable.face6,R.drawable.face7,
				R.drawable.face8,R.drawable.face9, R.drawable.face10,R.drawable.face11,
				R.drawable.face12,R.drawable.face13, R.drawable.face14,R.drawable.face15,
				R.drawable.face16,R.drawable.face17, R.drawable.face18,R.drawable.face19,
				R.drawable.face20,R.drawable.face21, R.drawable.face22,R.drawable.face23,
				R.drawable.face24,R.drawable.face25, R.drawable.face26,R.drawable.face27,
				R.drawable.face28,R.drawable.face29, R.drawable.face30,R.drawable.face31,
				R.drawable.face32}));
		// 创建AlertDialog
		final AlertDialog menuDialog=new AlertDialog.Builder(Base.getCurrentContext()).create();
		// 监听GridView的点击
		menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tag goes in at the selection start, before any selected text, which is kept.
				int start = txtContent.getSelectionStart();
				txtContent.getText().insert(start, menu_faces[position]);
				menuDialog.dismiss();
			}
		});
		menuDialog.setCanceledOnTouchOutside(true);
		// Zero spacing puts the grid flush against the dialog's edges.
		menuDialog.setView(menuView,0,0,0,0);
		// 显示一个对话框
		menuDialog.show();
		
	}
	// 生成表情图标
	private static SimpleAdapter getMenuAdapter(int[] imageResourceArray) {
		// Each item is one map whose itemImage value, a drawable id, SimpleAdapter binds to
		// R.id.item_image in R.layout.menu.
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < imageResourceArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", imageResourceArray[i]);
			data.add(map);
		}
		return new SimpleAdapter(
				Base.getCurrentContext(), data, R.layout.menu,
				new String[] { "itemImage" }, new int[] { R.id.item_image });
	}
	
	public static double convertFromDP(double dp) {
		DisplayMetrics metrics = Base.getCurrentContext().getResources().getDisplayMetrics();
	    // Pixels per dp is densityDpi / 160: on a 320 dpi screen 10 dp gives 20 px, and
	    // convertToDP turns 20 px back into 10 dp.
	    return dp * (metrics.densityDpi / 160d);
	}

	public static double convertToDP(double px) {
	    DisplayMetrics metrics = Base.getCurrentContext().getResources().getDisplayMetrics();
	    return px / (metrics.densityDpi / 160d);
	}
}
