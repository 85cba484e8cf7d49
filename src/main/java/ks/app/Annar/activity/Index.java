/*
 * Drives a four-tab home screen (index, my, all, info) whose pages are filled from JSON fetched
 * off the main thread. Each tab has a static loaded flag: loadCurrentData starts a fetch job only
 * while that flag is clear, the job posts its JSON to LoadDataHandler, and the handler builds the
 * views on the main thread and then ends the progress indicator. The reload methods clear a flag
 * so the next visit fetches again, and each also schedules a 20-minute timer that repeats the
 * clearing. Static icon tables decide which grid entries are shown, and spinner positions are
 * mapped through parallel arrays to the query parameters of the my and all lists.
 */
package ks.app.Annar.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import ks.app.Annar.R;
import ks.app.Annar.core.Base;
import ks.app.Annar.core.Main;
import ks.app.Annar.logic.Logic;
import ks.app.Annar.service.AlarmService;
import ks.app.Annar.util.AsyncImageLoader;
import ks.app.Annar.util.Misc;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static fields outlive the activity instance, so a new Index sees the icon tables, the reload
 * stamps and any queued tab left by an earlier one; onCreate resets only the four loaded flags.
 */
public class Index extends Main 
{
	/**
	 * Rows of the info grid as [drawable id, label, visible flag]; loadInfo sets every flag to 1,
	 * hides one of rows 1 and 2, and lists only the rows still at 1.
	 */
	private static Object[][] iconList = null;
	/**
	 * Same row layout for the index grid; built once in init and re-flagged by each
	 * LoadIndexDataJob, which can hide rows 4 and 5.
	 */
	private static Object[][] indexIconList = null;
	/**
	 * Whether the index grid is at full height; only the expand button's touch handler toggles it.
	 */
	private static boolean isExpanded = false;
	/**
	 * Tab name queued by queueTabCur for the next onResume; an empty string means no tab is
	 * queued.
	 */
	private static String switchTo = "";
	private static boolean switchAnimate = false;
	
	/**
	 * Message codes for LoadDataHandler; each selects one step in its handleMessage switch.
	 */
	private static final int MSG_LOAD_INDEX_DATA = 1;
	private static final int MSG_LOAD_INFO_DATA  = 2;
	private static final int MSG_LOAD_MY_DATA    = 3;
	private static final int MSG_LOAD_ALL_DATA   = 4;
	private static final int MSG_LOAD_VERSION_DATA   = 5;
	private static final int MSG_RELOAD_DATA     = 6;
	private static final int MSG_APPLY_HELPER    = 7;
	
	/**
	 * Per-tab loaded flags. A load method starts its job only while its flag is false and sets it
	 * at once, so later visits to the tab don't refetch until a reload method clears it.
	 */
	private static boolean isIndexLoaded = false;
	private static boolean isInfoLoaded = false;
	private static boolean isMyLoaded = false;
	private static boolean isAllLoaded = false;
	/**
	 * Millisecond time of the last accepted timer reload for each key ("index", "my", "all",
	 * "info"); concurrent because timer threads read and write it.
	 */
	private static Map<String, Long> lastReload = new ConcurrentHashMap<String, Long>();

	/**
	 * Entries currently shown in the info grid, in grid order; the info click handler looks
	 * entries up in it by position.
	 */
	private ArrayList<HashMap<String, Object>> lstIcons = null;
	/**
	 * Built together with indexIconsAdapter by LoadIndexDataJob on a background thread; loadIndex
	 * attaches the adapter on the main thread.
	 */
	private ArrayList<HashMap<String, Object>> lstIndexIcons = null;
	private SimpleAdapter indexIconsAdapter = null;
	/**
	 * Spinner labels; position i of a labels array sends the value at position i of its map array.
	 */
	private static String[] itemsSelectGold = null;
	private static String[] itemsSelectPart = null;
	/**
	 * Position 0 of each map array keeps Java's default 0, so choosing the first label sends "0".
	 */
	private static int[] mapSelectGold = null;
	private static int[] mapSelectPart = null;
	/**
	 * Created with the activity on the main thread, so a Handler made without a looper argument
	 * delivers its messages there, where views may be changed.
	 */
	private LoadDataHandler loadDataHandler = new LoadDataHandler();
	/**
	 * Spinner positions kept apart for the my and all tabs, which use the same spinner views; the
	 * load jobs read these fields, not the spinners, to build their parameters.
	 */
	private int selectedGoldMy = 0;
	private int selectedPartMy = 0;
	private int selectedGoldAll = 0;
	private int selectedPartAll = 0;
	
    /** Called when the activity is first created. */
    
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
    	
    	// The flags are static, so a fresh activity must clear them or its new, empty pages would
    	// never be fetched.
    	Index.isIndexLoaded = false;
    	Index.isMyLoaded = false;
    	Index.isAllLoaded = false;
    	Index.isInfoLoaded = false;
    	
    	curTab = "";
    	
        super.onCreate(savedInstanceState);

        AlarmService alarmService = (AlarmService)AlarmService.getService();
        
        if( alarmService == null )
        {
        	Intent alarmServiceIntent = new Intent(Index.this,AlarmService.class);
    		startService(alarmServiceIntent);
        }
        
        setTitleBar(false,true);
        
        // All four pages must be added before init, which looks up views from them such as
        // infoIcons and searchText.
        this.addPage(R.layout.index);
        this.addPage(R.layout.my);
        this.addPage(R.layout.all);
        this.addPage(R.layout.info);
        
        // Each reload call clears its flag and schedules that tab's 20-minute timer, so the first
        // visit to every tab fetches.
        this.reloadIndexData();
        this.reloadAllData();
        this.reloadInfoData();
        this.reloadMyData();
        
        init();
        
        setTabCur("index",false);
	}

    private void init()
    {
    	// The static tables are built once per process and reused by later activities; the load
    	// steps reset their visibility flags.
    	if( indexIconList == null )
    	{
			indexIconList = new Object[6][3];
			indexIconList[0][0] = R.drawable.icon_part;
			indexIconList[0][1] = "部位";
			indexIconList[0][2] = 1;
			indexIconList[1][0] = R.drawable.icon_post;
			indexIconList[1][1] = "发求助";
			indexIconList[1][2] = 1;
			indexIconList[2][0] = R.drawable.icon_help;
			indexIconList[2][1] = "帮他人";
			indexIconList[2][2] = 1;
			indexIconList[3][0] = R.drawable.icon_alarm;
			indexIconList[3][1] = "闹钟";
			indexIconList[3][2] = 1;
			indexIconList[4][0] = R.drawable.icon_yoloho;
			indexIconList[4][1] = "关注友乐活";
			indexIconList[4][2] = 1;
			indexIconList[5][0] = R.drawable.icon_helper;
			indexIconList[5][1] = "申请热心人";
			indexIconList[5][2] = 1;
    	}
    	
    	if( iconList == null )
    	{
	    	iconList = new Object[3][3];
	
			iconList[0][0] = R.drawable.icon_alarm;
			iconList[0][1] = "闹钟";
			iconList[0][2] = 1;
			
			iconList[1][0] = R.drawable.icon_helper;
			iconList[1][1] = "热心人";
			iconList[1][2] = 1;
			
			iconList[2][0] = R.drawable.icon_helper_apply;
			iconList[2][1] = "申请热心人";
			iconList[2][2] = 1;
    	}
    	
    	// Labels and map are built together, so once itemsSelectGold is set the jobs can index
    	// mapSelectGold by spinner position without checks.
    	if( Index.itemsSelectGold == null )
    	{
			String tmpItemsSelectGold[] = {"所有", "有悬赏"};
    		
    		mapSelectGold = new int[2];
    		mapSelectGold[1] = 2;
    		
			Index.itemsSelectGold = tmpItemsSelectGold;
    	}
    	
    	if( Index.itemsSelectPart == null )
    	{
    		String tmpItemsSelectPart[] = {"所有", "头", "颈部", "肩臂", "小臂", "手", "胸背", "腰腹", "盆腔", "大腿", "小腿", "脚"};
    		
    		// Eleven values follow position 0, which stays 0; for example choosing position 3
    		// makes a job send part=900.
    		mapSelectPart = new int[12];
    		mapSelectPart[1] = 1100;
    		mapSelectPart[2] = 1000;
    		mapSelectPart[3] = 900;
    		mapSelectPart[4] = 700;
    		mapSelectPart[5] = 800;
    		mapSelectPart[6] = 600;
    		mapSelectPart[7] = 500;
    		mapSelectPart[8] = 400;
    		mapSelectPart[9] = 100;
    		mapSelectPart[10] = 300;
    		mapSelectPart[11] = 200;
    		
			Index.itemsSelectPart = tmpItemsSelectPart;
    	}
    	
    	// Only this view is checked for null; the grids, search field and button below are used
    	// unchecked.
    	ImageButton expand = (ImageButton)findViewById(R.id.indexExpandButton);
    	
    	if( expand != null )
    	{
	    	// Returning false lets the touch continue to the button's own handling; the height
	    	// toggle happens only on ACTION_UP.
	    	expand.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					switch( event.getAction() )
					{
						case MotionEvent.ACTION_DOWN:
							break;
						case MotionEvent.ACTION_UP:
							if( Index.isExpanded == true )
							{
								GridView icons  = (GridView) findViewById(R.id.indexIcons);
								
								ViewGroup.LayoutParams params = icons.getLayoutParams();
				
								// 此处是设定高度的关键语句
								double dpi = getResources().getDisplayMetrics().densityDpi;
								// Collapsed height is one 80 dp row converted to pixels:
								// densityDpi 240 gives 240 / 160 * 80 = 120 px.
								params.height = (int) (dpi / 160 * 80);
								icons.setLayoutParams(params);
								
								Index.isExpanded = false;
							}
							else
							{
								((ImageButton)findViewById(R.id.indexExpandButton)).setBackgroundResource(R.drawable.index_expand);
								
								GridView icons  = (GridView) findViewById(R.id.indexIcons);
								
								ViewGroup.LayoutParams params = icons.getLayoutParams();
				
								// 此处是设定高度的关键语句
								double dpi = getResources().getDisplayMetrics().densityDpi;
								// Expanded height is one 80 dp row per four icons: 6 icons at 240
								// dpi give ceil(6 / 4.0) = 2 rows, 2 * 120 = 240 px. The divisor 4
								// matches loadIndex, which shows this button only for more than
								// four icons.
								params.height = (int) (Math.ceil( icons.getCount() / 4.0 ) * (dpi / 160 * 80));
								icons.setLayoutParams(params);
								
								Index.isExpanded = true;
							}
							break;
						case MotionEvent.ACTION_MOVE:
							break;
						case MotionEvent.ACTION_CANCEL:
							// A cancelled touch while collapsed puts the collapsed background
							// back.
							if( Index.isExpanded == false )
								((ImageButton)findViewById(R.id.indexExpandButton)).setBackgroundResource(R.drawable.index_expand);
							break;
						default:
							break;
					}
					return false;
				}});
    	}
    	
    	GridView infoIcons  = (GridView) findViewById(R.id.infoIcons);
    	infoIcons.setOnItemClickListener(new GridView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Position indexes lstIcons, the filtered list behind the grid, and the action is
				// chosen by the entry's drawable id because hidden rows shift positions relative
				// to iconList.
				switch( Integer.parseInt(Index.this.lstIcons.get(position).get("iconImage").toString()) )
				{
					case R.drawable.icon_alarm:
						Intent t = new Intent(Index.this, Alarm.class);
						startActivity(t); 
						break;
					case R.drawable.icon_helper:
						Misc.alert("您当前已成为热心人");
						break;
					case R.drawable.icon_helper_apply:
						applyHelper();
						break;
					default:
						break;
				}
			}});
    	
    	GridView indexIcons  = (GridView) findViewById(R.id.indexIcons);
    	indexIcons.setOnItemClickListener(new GridView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Dispatches on the drawable id for the same reason: hidden entries shift
				// positions in lstIndexIcons. The entry comes from the grid's own adapter, since a
				// background load builds the next list before loadIndex attaches it.
				switch( Integer.parseInt(((HashMap<?, ?>)parent.getItemAtPosition(position)).get("iconImage").toString()) )
				{
					case R.drawable.icon_alarm:
						Intent alarm = new Intent(Index.this, Alarm.class);
						startActivity(alarm); 
						break;
					case R.drawable.icon_help:
						setTabCur("all");
						break;
					case R.drawable.icon_helper:
						applyHelper();
						break;
					case R.drawable.icon_part:
						Intent t = new Intent(Index.this, PartSelector.class);
						startActivity(t);
						break;
					case R.drawable.icon_post:
						showHelpDialog();
						break;
					case R.drawable.icon_yoloho:
						processStart();
						// Runs on a plain thread so the network call stays off the UI thread.
						// queryReload ends the progress dialog and marks the page for reload.
						new Thread()
						{
							public void run()
							{
								Logic.focus(1932424077L);
								queryReload();
								super.run();
							}
						}.start();
						break;
					default:
						break;
				}
			}});
    	
    	EditText search = (EditText)findViewById(R.id.searchText);
    	search.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				boolean handled = false;
				// The key is consumed only for Enter, and the listener fires for both key down and
				// key up, so only key down searches.
				if( keyCode == KeyEvent.KEYCODE_ENTER )
				{
					handled = true;
					if( event.getAction() == KeyEvent.ACTION_DOWN ) searchProceed();
				}
				return handled;
			}});
    	
    	ImageButton searchButton = (ImageButton)findViewById(R.id.searchButton);
    	searchButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				searchProceed();
			}});
    	
    	// The version check runs on its own thread; only a reply with errno 0 and a version code
    	// above the installed versionCode leads to a dialog, which is posted to the handler so it
    	// is built on the main thread.
    	new Thread()
    	{
    		public void run()
    		{
		  		JSONObject ret = Logic.version();
		  		
		  		try 
		  		{
					if( ret.has("errno") && (ret.getLong("errno") == 0L) )
					{
						int newVer = ret.getInt("ver");
						String newVerName = ret.getString("verName");
						String url = ret.getString("download");
						
						try 
						{
							// If the package lookup throws NameNotFoundException it is ignored and
							// no dialog is posted.
							PackageInfo info = Index.this.getPackageManager().getPackageInfo(Index.this.getApplication().getPackageName(), 0);
							
							int ver = info.versionCode;
							
							if( newVer > ver )
							{
								// The bundle carries ver, verName and url; loadVersion reads only
								// verName and url.
								Message msg = loadDataHandler.obtainMessage(Index.MSG_LOAD_VERSION_DATA);
								
								Bundle data = new Bundle();
								data.putInt("ver", newVer);
								data.putString("verName", newVerName);
								data.putString("url", url);

								msg.setData(data);
								msg.sendToTarget();
							}
						} 
						catch (PackageManager.NameNotFoundException e) 
						{
						}
					}
				} 
		  		catch (JSONException e) 
		  		{
					e.printStackTrace();
				}
    		}
    	}.start();
    }
    
    /**
     * Asks for confirmation; on apply, Logic.applyHelper runs on a thread and MSG_APPLY_HELPER is
     * posted only if Logic.chkLogin() then returns true, and handling that message opens
     * HelperTags and ends the progress started here.
     */
    private void applyHelper()
    {
    	AlertDialog alert = new AlertDialog.Builder(Index.this).create();
    	alert.setTitle("申请成为热心人");
    	alert.setMessage("成为热心人可以让别人寻求帮助时更容易找到你");
    	alert.setButton(DialogInterface.BUTTON_POSITIVE ,getString(R.string.apply), new DialogInterface.OnClickListener()
    	{
			public void onClick(DialogInterface dialog, int which) 
			{
				processStart();
				
				new Thread(){
					public void run()
					{
						Logic.applyHelper();
						
						if( Logic.chkLogin() )
	    				{
	    					Message msg = loadDataHandler.obtainMessage(Index.MSG_APPLY_HELPER);
	    					msg.sendToTarget();
	    				}
					}					
				}.start();
			}});
    	alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener()
    	{
			public void onClick(DialogInterface dialog, int which) 
			{
			}});
    	alert.show();
    }
    
    /**
     * Used by both the Enter key and the search button; an empty keyword only alerts, otherwise
     * Massages opens with the text under the "keyword" extra.
     */
    private void searchProceed()
    {
    	String keyword = ((EditText)findViewById(R.id.searchText)).getText().toString();
		if( keyword.length() < 1 )
		{
			Misc.alert("请输入关键词");
		}
		else
		{
			Intent t = new Intent(Index.this, Massages.class);
			t.putExtra("keyword", keyword);
			startActivity(t);
		}
    }

    /**
     * The flag is set right after the job starts, not when its data arrives, so a second call
     * during the fetch starts nothing.
     */
    private void loadInfoData()
    {
    	if( Index.isInfoLoaded == false )
    	{
    		processStart();
		
			new LoadInfoDataJob().execute();
			
			Index.isInfoLoaded = true;
    	}
    }
    
	@Override
	protected void onResume() 
	{
		super.onResume();
				
		// A tab queued through queueTabCur is switched to once and then cleared. If it equals the
		// current tab, the current tab is just re-shown and the queued value is cleared too.
		if( switchTo.length() > 0 && (switchTo.equals(curTab) == false) )
		{
			this.setTabCur(switchTo, switchAnimate);
			switchAnimate = false;
			switchTo = "";
		}
		else
		{
			this.setTabCur(curTab);
			switchTo = "";
		}
	}
    
    /**
     * Only clears the current tab's flag and schedules its timer; the fetch itself happens on the
     * next loadCurrentData for that tab. An empty or unknown curTab does nothing.
     */
    private void reloadCurrentData()
    {
    	if( curTab.equals("index") )
		{
			reloadIndexData();
		}
		else if( curTab.equals("info") )
		{
			reloadInfoData();
		}
		else if( curTab.equals("all") )
		{
			reloadAllData();
		}
		else if( curTab.equals("my") )
		{
			reloadMyData();
		}
    }
    
    /**
     * The all and my tabs show the title spinners and have them set up and synced to that tab's
     * stored positions before the load; the index and info tabs hide them.
     */
    @Override
    protected void loadCurrentData()
    {
    	if( curTab.equals("index") )
		{
			showTitleSelect(false);
			loadIndexData();
		}
		else if( curTab.equals("info") )
		{
			showTitleSelect(false);
			loadInfoData();
		}
		else if( curTab.equals("all") )
		{
			showTitleSelect(true);
			initSelectGold();
			initSelectPart();
			loadAllData();
		}
		else if( curTab.equals("my") )
		{
			showTitleSelect(true);
			
			initSelectGold();
			initSelectPart();
			loadMyData();
		}
    }
    
    /**
     * Posting MSG_RELOAD_DATA lets a background thread have reloadCurrentData run on the main
     * thread; the handler's finally block also ends any running progress indicator.
     */
    public void queryReload()
    {
    	Message msg = loadDataHandler.obtainMessage(MSG_RELOAD_DATA);
		msg.sendToTarget();
    }
    
    // 读取友乐活Blogs
    private void loadIndexData()
    {
    	if( Index.isIndexLoaded == false )
    	{
    		processStart();
		
			new LoadIndexDataJob().execute();
			
			Index.isIndexLoaded = true;
    	}
    }
    
    /**
     * Runs the login, follow and helper checks and the blog fetch off the main thread, rewrites
     * the static row flags and the adapter fields, then hands the blogs to loadIndex, which
     * attaches indexIconsAdapter.
     */
    private class LoadIndexDataJob extends AsyncTask<Void, Integer, Long>
    {
    	@Override
    	protected Long doInBackground(Void ... params) 
    	{
    		// Every row starts visible, so a row hidden by an earlier run comes back once its
    		// condition no longer holds.
    		for( int i=0; i<indexIconList.length; i++ )
    		{
				indexIconList[i][2] = 1;
    		}
    		
    		// 当前已登录
			if( Logic.chkLogin() )
			{
				// 已关注
				if( Logic.chkFollowYoloho() )
				{
					// Row 4 is hidden only when logged in and the follow check passes; row 5 only
					// when logged in and Logic.getInfo() has a helper key.
					indexIconList[4][2] = 0;
				}
			}
    		
			// 当前已登录
			if( Logic.chkLogin() )
			{
				// 已经是热心人
				if( Logic.getInfo().has("helper") )
				{
					indexIconList[5][2] = 0;
				}
			}
			
			lstIndexIcons = new ArrayList<HashMap<String, Object>>();
	        for( int i=0; i<indexIconList.length; i++ )
	        {
	        	// equals(1) compares with the boxed Integer 1 stored by init and by the reset
	        	// above, so only rows still flagged 1 are listed.
	        	if( indexIconList[i][2].equals(1) )
	        	{
		            HashMap<String, Object> map = new HashMap<String, Object>();
		            map.put("iconImage", indexIconList[i][0]);
		            map.put("iconText", indexIconList[i][1]);
		            lstIndexIcons.add(map);
	        	}
	        }
            indexIconsAdapter = new SimpleAdapter(Index.this, lstIndexIcons, R.layout.icon,
                new String[] {"iconImage", "iconText"}, new int[] {R.id.iconImage, R.id.iconText});
    		
    		JSONObject blogs = Logic.getYolohoBlogs();
    		
    		// msg.obj carries the fetched JSON; loadIndex casts it back.
    		Message msg = loadDataHandler.obtainMessage(Index.MSG_LOAD_INDEX_DATA);
    		
    		msg.obj = blogs;
			msg.sendToTarget();
    		
    		return null;
    	}
    }
    
    private void loadMyData()
    {
    	if( Index.isMyLoaded == false )
    	{
    		processStart();
		
			new LoadMyDataJob().execute();
			
			Index.isMyLoaded = true;
    	}
    }
    
    private void loadAllData()
    {
    	if( Index.isAllLoaded == false )
    	{
    		processStart();
		
			new LoadAllDataJob().execute();
			
			Index.isAllLoaded = true;
    	}
    }
    
    /**
     * Reads selectedGoldMy and selectedPartMy when the job runs: gold position 1 and part position
     * 0 send gold=2 and part=0.
     */
    private class LoadMyDataJob extends AsyncTask<Void, Integer, Long>
    {
    	@Override
    	protected Long doInBackground(Void ... args) 
    	{
    		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    		
    		params.add(new BasicNameValuePair("gold", "" + mapSelectGold[selectedGoldMy]));
    		params.add(new BasicNameValuePair("part", "" + mapSelectPart[selectedPartMy]));
    		
    		JSONObject blogs = Logic.getMyBlogs(params);
    		
    		Message msg = loadDataHandler.obtainMessage(Index.MSG_LOAD_MY_DATA);
    		msg.obj = blogs;
			msg.sendToTarget();
    		
    		return null;
    	}
    }
    
    /**
     * Same as LoadMyDataJob but with the all-tab positions and Logic.getAllBlogs.
     */
    private class LoadAllDataJob extends AsyncTask<Void, Integer, Long>
    {
    	@Override
    	protected Long doInBackground(Void ... args) 
    	{
    		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    		
    		params.add(new BasicNameValuePair("gold", "" + mapSelectGold[selectedGoldAll]));
    		params.add(new BasicNameValuePair("part", "" + mapSelectPart[selectedPartAll]));
    		
    		JSONObject blogs = Logic.getAllBlogs(params);
    		
    		Message msg = loadDataHandler.obtainMessage(Index.MSG_LOAD_ALL_DATA);
    		msg.obj = blogs;
			msg.sendToTarget();
    		
    		return null;
    	}
    }

    /**
     * A spinner with no child views is taken as not yet set up, so the adapter and listener are
     * attached once. The listener refetches directly, bypassing the loaded flag, only when the new
     * position differs from the one stored for the current tab.
     */
    private void initSelectGold()
    {
    	Spinner selectGold  = (Spinner)findViewById(R.id.topGold);
    	
    	if( selectGold != null && (selectGold.getChildCount() < 1) )
    	{
	    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.dropdown, itemsSelectGold);
			adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			selectGold.setAdapter(adapter);
			selectGold.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

		    	@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
		    	{
		    		// curTab is read when the event fires, so one spinner serves both tabs.
		    		if( Index.curTab.equals("all") )
		    		{
		    			if( selectedGoldAll != position )
		    			{
			    			selectedGoldAll = position;
					        
					    	Index.processStart();
							
							// A new job object is created each time, since an AsyncTask instance
							// can be executed only once.
							new Index.LoadAllDataJob().execute();
		    			}
		    		}
		    		else if( Index.curTab.equals("my") )
		    		{
		    			if( selectedGoldMy != position )
		    			{
			    			selectedGoldMy = position;
					        
					    	Index.processStart();
							
							new Index.LoadMyDataJob().execute();
		    			}
		    		}
				}

		    	@Override
				public void onNothingSelected(AdapterView<?> parent) 
		    	{}});
    	}
    }
    
    /**
     * Static so code outside this activity can choose the tab Index shows on its next onResume;
     * onResume clears it after use.
     */
    public static void queueTabCur(String cur, boolean animate)
    {
    	switchTo = cur;
    	switchAnimate = animate;
    }
    
    /**
     * Same once-only setup as initSelectGold, then both spinners are set to the current tab's
     * stored positions. Because those positions equal the stored values, the listeners see no
     * change and start no job.
     */
    private void initSelectPart()
    {
    	Spinner selectPart  = (Spinner)findViewById(R.id.topPart);
    	
    	if( selectPart != null )
    	{
    		if( selectPart.getChildCount() < 1 )
    		{
		    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.dropdown, itemsSelectPart);
				adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
				selectPart.setAdapter(adapter);
				selectPart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	
			    	@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			    	{
			    		if( Index.curTab.equals("all") )
			    		{
			    			if( selectedPartAll != position )
			    			{
					    		selectedPartAll = position;
				
						        Index.processStart();
						        
								new Index.LoadAllDataJob().execute();
			    			}
			    		}
			    		else if( Index.curTab.equals("my") )
			    		{
			    			if( selectedPartMy != position )
			    			{
					    		selectedPartMy = position;
				
						        Index.processStart();
						        
								new Index.LoadMyDataJob().execute();
			    			}
			    		}
					}
	
			    	@Override
					public void onNothingSelected(AdapterView<?> parent) 
			    	{}});
    		}
    		
    		if( curTab.equals("all") )
    		{
	    		// Assumes topGold exists whenever topPart does.
	    		Spinner selectGold  = (Spinner)findViewById(R.id.topGold);
	    		selectGold.setSelection(selectedGoldAll);
	    		selectPart.setSelection(selectedPartAll);
    		}
    		else if( curTab.equals("my") )
    		{
	    		Spinner selectGold  = (Spinner)findViewById(R.id.topGold);
	    		selectGold.setSelection(selectedGoldMy);
	    		selectPart.setSelection(selectedPartMy);
    		}
    	}
    }
    
    /**
     * Clears the index flag and schedules a Timer 20 minutes (1,200,000 ms) out. Its task calls
     * this method again when at least 20 minutes have passed since the stored stamp, as the other
     * tabs' timers do, so one chain keeps firing every 20 minutes.
     */
    public static void reloadIndexData()
    {
    	Index.isIndexLoaded = false;
    	
    	final Timer timer = new Timer();
    	timer.schedule(new TimerTask(){
			@Override
			public void run() 
			{
				// One task per Timer: its thread ends once this run is done.
				timer.cancel();
    			Time t = new Time();
    			t.setToNow(); 
				
				long now = t.toMillis(true);
				
				if( lastReload.containsKey("index") == false )
				{
					lastReload.put("index", 0L);
				}
				
				if( (now - lastReload.get("index")) >= (20 * 60 * 1000) )
				{
					lastReload.put("index", now);
				
					reloadIndexData();
				}
			}}, (20 * 60 * 1000));
    }

    /**
     * Called from onCreate, reloadCurrentData, its own timer and loadMy on an empty list; each
     * call schedules another 20-minute timer, and the lastReload check inside decides which timers
     * continue the chain.
     */
    public static void reloadMyData()
    {
    	Index.isMyLoaded = false;
    	
    	final Timer timer = new Timer();
    	timer.schedule(new TimerTask(){
			@Override
			public void run() 
			{
				// One task per Timer: its thread ends once this run is done.
				timer.cancel();
    			Time t = new Time();
    			t.setToNow(); 
				
				long now = t.toMillis(true);
				
				if( lastReload.containsKey("my") == false )
				{
					lastReload.put("my", 0L);
				}
				
				// The chain continues only when at least 20 minutes have passed since the stored
				// stamp, so a second chain started meanwhile ends. The first run starts from 0, so
				// it always passes.
				if( (now - lastReload.get("my")) >= (20 * 60 * 1000) )
				{
					lastReload.put("my", now);
					
					reloadMyData();
				}
			}}, (20 * 60 * 1000));
    }

    /**
     * Same scheme under key "all"; loadAll calls it on an empty list, so an empty reply clears the
     * flag and the next visit fetches again.
     */
    public static void reloadAllData()
    {
    	Index.isAllLoaded = false;
    	
    	final Timer timer = new Timer();
    	timer.schedule(new TimerTask(){
			@Override
			public void run() 
			{
				// One task per Timer: its thread ends once this run is done.
				timer.cancel();
    			Time t = new Time();
    			t.setToNow(); 
				
				// Example: if the stamp was set at T and another chain's timer fires at T + 5 min,
				// now - stamp = 300,000 ms, below 1,200,000, so that chain stops here.
				long now = t.toMillis(true);
				
				if( lastReload.containsKey("all") == false )
				{
					lastReload.put("all", 0L);
				}
				
				// Same rule as the "my" timer: the reload chain continues only when at least 20
				// minutes have passed since the last stamp.
				if( (now - lastReload.get("all")) >= (20 * 60 * 1000) )
				{
					lastReload.put("all", now);
				
					reloadAllData();
				}
			}}, (20 * 60 * 1000));
    }
    
    /**
     * Same scheme under key "info"; loadInfo calls it when the user object can't be read.
     */
    public static void reloadInfoData()
    {
    	Index.isInfoLoaded = false;
    	
    	final Timer timer = new Timer();
    	timer.schedule(new TimerTask(){
			@Override
			public void run() 
			{
				// One task per Timer: its thread ends once this run is done.
				timer.cancel();
    			Time t = new Time();
    			t.setToNow(); 
				
				long now = t.toMillis(true);
				
				if( lastReload.containsKey("info") == false )
				{
					lastReload.put("info", 0L);
				}
				
				// Same rule as the "my" timer: the reload chain continues only when at least 20
				// minutes have passed since the last stamp.
				if( (now - lastReload.get("info")) >= (20 * 60 * 1000) )
				{
					lastReload.put("info", now);
				
					reloadInfoData();
				}
			}}, (20 * 60 * 1000));
    }

    /**
     * Logic.getInfo runs off the main thread; loadInfo then updates the info page and rebuilds its
     * grid.
     */
    private class LoadInfoDataJob extends AsyncTask<Void, Integer, Long>
    {
    	@Override
    	protected Long doInBackground(Void ... params) 
    	{
    		JSONObject info = Logic.getInfo();
    		
    		Message msg = loadDataHandler.obtainMessage(Index.MSG_LOAD_INFO_DATA);
    		msg.obj = info;
			msg.sendToTarget();
			
    		return null;
    	}
    }

    /**
     * Each step runs inside a try whose exceptions are dropped, and processEnd runs in finally, so
     * the progress indicator started for a job ends once its message is handled, even when the
     * step fails.
     */
    private class LoadDataHandler extends Handler
	{
		@Override
		public void handleMessage(final Message msg)
		{
			try
			{
				switch( msg.what )
				{
					case MSG_LOAD_INDEX_DATA:
						loadIndex(msg);
						break;
					case MSG_LOAD_INFO_DATA:
						loadInfo(msg);
						break;
					case MSG_LOAD_ALL_DATA:
						loadAll(msg);
						break;
					case MSG_LOAD_MY_DATA:
						loadMy(msg);
						break;
					case MSG_RELOAD_DATA:
						reloadCurrentData();
						break;
					case Index.MSG_LOAD_VERSION_DATA:
						loadVersion(msg);
						break;
					case MSG_APPLY_HELPER:
						apply_helper();
						break;
					default:
						break;
				}
			}
			catch( Exception e )
			{
			}
			finally
			{
				processEnd();
			}
			super.handleMessage(msg);
		}
		
		/**
		 * Rebuilds listBlogs from json.list, with users keyed by uid string in json.user. A
		 * non-empty list replaces all rows; an absent or empty list keeps the old rows and calls
		 * reloadAllData. A missing key throws JSONException, caught below, which ends the loop at
		 * that item and keeps the rows added so far.
		 */
		private void loadAll(Message msg)
		{
			JSONObject json = (JSONObject)msg.obj;
			
			try 
			{
				if( json.has("list") && (json.getJSONArray("list").length() > 0) )
				{
					JSONArray list = json.getJSONArray("list");
					JSONObject users = json.getJSONObject("user");
					
					LinearLayout listBlogs = (LinearLayout)findViewById(R.id.listBlogs);
					listBlogs.removeAllViews();
					
					Time time = new Time();
					
					for( int i=0; i<list.length(); i++ )
					{
						JSONObject item = (JSONObject)list.get(i);
						
						final long blogid = item.getLong("id");
						
						// dateline is in seconds and Time.set takes milliseconds, so 100 becomes
						// 100,000.
						time.set(item.getLong("dateline") * 1000);
						
						RelativeLayout view = (RelativeLayout)LayoutInflater.from(Index.this).inflate(R.layout.list_blog_item,listBlogs,false);
						
						// The last row hides its divider line.
						if( i == (list.length() - 1) )
						{
							TextView line = (TextView)view.findViewById(R.id.listBlogsItemLine);
							line.setVisibility(View.GONE);
						}
						
						// Nick, avatar, the content click to Replies and the visible help button
						// are set up only when the poster's user entry exists and has a non-empty
						// avatar.
						if( item.has("uid") && users.has(item.getString("uid")) )
						{
							JSONObject user = users.getJSONObject(item.getString("uid"));
							
							if( user.has("avatar") && (user.getString("avatar").length() > 0) )
							{
								TextView nick = (TextView)view.findViewById(R.id.listBlogsItemNick);
								nick.setText(user.getString("name"));
								
								final ImageView avatar = (ImageView)view.findViewById(R.id.listBlogsItemAvatar);
								
								final String uname = user.getString("name");
								
								new AsyncImageLoader(user.getString("avatar"),
								new AsyncImageLoader.ImageCallback(){
									@Override
									public void imageLoaded(Drawable imageDrawable) 
									{
										avatar.setImageDrawable(imageDrawable);
									}});
								
								TextView type = (TextView)view.findViewById(R.id.listBlogsItemContent);
								type.setOnClickListener(new View.OnClickListener(){

									@Override
									public void onClick(View v) 
									{
										Intent t = new Intent(Index.this, Replies.class);
										t.putExtra("blogid", blogid);
										startActivity(t);
									}});
								
								TextView help = (TextView)view.findViewById(R.id.listBlogsItemHelp);
								help.setVisibility(View.VISIBLE);
								help.setOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View v)
									{
										Intent t = new Intent(Index.this, Reply.class);
										t.putExtra("blogid", blogid);
										t.putExtra("uname", uname);
										startActivity(t);
									}});
							}
						}
						
						TextView content = (TextView)view.findViewById(R.id.listBlogsItemContent);
						content.setText(item.getString("content"));
						
						TextView date = (TextView)view.findViewById(R.id.listBlogsItemDate);
						// Formatted before the same Time object is reset to lastpost below.
						date.setText(time.format("%Y-%m-%d %H:%M"));
						
						// The click for the bmiddle_pic preview is attached only after the
						// thumbnail has loaded.
						if( item.has("thumbnail_pic") && (item.getString("thumbnail_pic").length() > 0) )
						{
							final ImageView img = (ImageView)view.findViewById(R.id.listBlogsItemImage);
							
							final String src_img = item.getString("thumbnail_pic");
							final String src_img2 = item.getString("bmiddle_pic");
							
							new AsyncImageLoader(src_img,
							new AsyncImageLoader.ImageCallback(){
								@Override
								public void imageLoaded(Drawable imageDrawable) 
								{
									img.setImageDrawable(imageDrawable);
									
									img.setOnClickListener(new View.OnClickListener(){
										@Override
										public void onClick(View v) {
											Misc.previewImage(src_img2);
										}});
									}});
						}
						
						// The reply box shows only when lastposter names an entry in users;
						// lastpost is also in seconds.
						if( item.has("lastposter") && users.has(item.getString("lastposter")) )
						{
							RelativeLayout reply = (RelativeLayout)view.findViewById(R.id.listBlogsItemReply);
							reply.setVisibility(View.VISIBLE);
							
							time.set(item.getLong("lastpost") * 1000);
							
							JSONObject user = users.getJSONObject(item.getString("lastposter"));
							
							final String uname = user.getString("name");
							
							final String reply_content = item.getString("lastreply"); 
							
							TextView replyDate = (TextView)view.findViewById(R.id.listBlogsItemReplyDate);
							replyDate.setText(time.format("%Y-%m-%d %H:%M"));
							
							// The reply text and avatar are set only inside this avatar check,
							// while the date and click handlers are set either way.
							if( user.has("avatar") && (user.getString("avatar").length() > 0) )
							{
								TextView replyContent = (TextView)view.findViewById(R.id.listBlogsItemReplyContent);
								replyContent.setText(user.getString("name") + "：" + item.getString("lastreply"));
								
								final ImageView avatar = (ImageView)view.findViewById(R.id.listBlogsItemReplyAvatar);
								
								new AsyncImageLoader(user.getString("avatar"),
								new AsyncImageLoader.ImageCallback(){
									@Override
									public void imageLoaded(Drawable imageDrawable) 
									{
										avatar.setImageDrawable(imageDrawable);
									}});
							}
							
							TextView replyContent = (TextView)view.findViewById(R.id.listBlogsItemReplyContent);
							replyContent.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v)
								{
									Intent t = new Intent(Index.this, Replies.class);
									t.putExtra("blogid", blogid);
									startActivity(t);
								}});
							
							TextView replyShare = (TextView)view.findViewById(R.id.listBlogsItemReplyReply);
							replyShare.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v)
								{
									Intent t = new Intent(Index.this, Reply.class);
									t.putExtra("blogid", blogid);
									t.putExtra("uname", uname);
									startActivity(t);
								}});
							
							replyShare = (TextView)view.findViewById(R.id.listBlogsItemReplyShare);
							replyShare.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v)
								{
									Intent t = new Intent(Index.this, ReplyShare.class);
									
									// Share text is " //@" + name + "：" + the reply, so name A and
									// reply hi give " //@A：hi".
									String content = " //@" + uname + "：" + reply_content;
									
									t.putExtra("blogid", blogid);
									t.putExtra("content", content);
									startActivity(t);
								}});
						}
						
						listBlogs.addView(view);
					}
					
					// Returns the scroll view to the top so the new list isn't shown at the old
					// scroll position.
					ScrollView scroll = (ScrollView)findViewById(R.id.listScroll);
					scroll.scrollTo(0, 0);
				}
				else
				{
					reloadAllData();
				}
			} 
			catch (JSONException e) 
			{
			}
		}

		/**
		 * Same flow as loadAll for the my tab with the list_blog_item1 row: no author block or
		 * help button, the content always opens Replies, and an absent or empty list calls
		 * reloadMyData.
		 */
		private void loadMy(Message msg)
		{
			JSONObject json = (JSONObject)msg.obj;
			
			try 
			{
				if( json.has("list") && (json.getJSONArray("list").length() > 0) )
				{
					JSONArray list = json.getJSONArray("list");
					JSONObject users = json.getJSONObject("user");
					
					LinearLayout listBlogs = (LinearLayout)findViewById(R.id.listMyBlogs);
					listBlogs.removeAllViews();
					
					Time time = new Time();
					
					for( int i=0; i<list.length(); i++ )
					{
						JSONObject item = (JSONObject)list.get(i);
						
						final long blogid = item.getLong("id");
						
						time.set(item.getLong("dateline") * 1000);
						
						LinearLayout view = (LinearLayout)LayoutInflater.from(Index.this).inflate(R.layout.list_blog_item1,listBlogs,false);
						
						if( i == (list.length() - 1) )
						{
							TextView line = (TextView)view.findViewById(R.id.listBlogsItemLine);
							line.setVisibility(View.GONE);
						}
						
						TextView content = (TextView)view.findViewById(R.id.listBlogsItemContent);
						

						content.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) 
							{
								Intent t = new Intent(Index.this, Replies.class);
								t.putExtra("blogid", blogid);
								startActivity(t);
							}});

						content = (TextView)view.findViewById(R.id.listBlogsItemContent);
						content.setText(item.getString("content"));
						
						TextView date = (TextView)view.findViewById(R.id.listBlogsItemDate);
						date.setText(time.format("%Y-%m-%d %H:%M"));
						
						if( item.has("thumbnail_pic") && (item.getString("thumbnail_pic").length() > 0) )
						{
							final ImageView img = (ImageView)view.findViewById(R.id.listBlogsItemImage);
							
							final String src_img = item.getString("thumbnail_pic");
							final String src_img2 = item.getString("bmiddle_pic");
							
							new AsyncImageLoader(item.getString("thumbnail_pic"),
							new AsyncImageLoader.ImageCallback(){
								@Override
								public void imageLoaded(Drawable imageDrawable) 
								{
									img.setImageDrawable(imageDrawable);
									
									img.setOnClickListener(new View.OnClickListener(){
										@Override
										public void onClick(View v) {
											Misc.previewImage(src_img2);
										}});
									}});
						}
						
						if( item.has("lastposter") && users.has(item.getString("lastposter")) )
						{
							RelativeLayout reply = (RelativeLayout)view.findViewById(R.id.listBlogsItemReply);
							reply.setVisibility(View.VISIBLE);
							
							time.set(item.getLong("lastpost") * 1000);
							
							JSONObject user = users.getJSONObject(item.getString("lastposter"));
							
							TextView replyDate = (TextView)view.findViewById(R.id.listBlogsItemReplyDate);
							replyDate.setText(time.format("%Y-%m-%d %H:%M"));

							if( user.has("avatar") && (user.getString("avatar").length() > 0) )
							{
								TextView replyContent = (TextView)view.findViewById(R.id.listBlogsItemReplyContent);
								replyContent.setText(user.getString("name") + "：" + item.getString("lastreply"));
								
								final ImageView avatar = (ImageView)view.findViewById(R.id.listBlogsItemReplyAvatar);
								
								new AsyncImageLoader(user.getString("avatar"),
								new AsyncImageLoader.ImageCallback(){
									@Override
									public void imageLoaded(Drawable imageDrawable) 
									{
										avatar.setImageDrawable(imageDrawable);
									}});
							}
							
							TextView replyContent = (TextView)view.findViewById(R.id.listBlogsItemReplyContent);
							replyContent.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v)
								{
									Intent t = new Intent(Index.this, Replies.class);
									t.putExtra("blogid", blogid);
									startActivity(t);
								}});
						}
						
						listBlogs.addView(view);
					}
					
					ScrollView scroll = (ScrollView)findViewById(R.id.listScroll);
					scroll.scrollTo(0, 0);
				}
				else
				{
					reloadMyData();
				}
			} 
			catch (JSONException e) 
			{
			}
		}

		/**
		 * Attaches the adapter the job built, shows the expand button only for more than one row
		 * of four icons, then rebuilds indexBlogs; unlike the other tabs, an empty list leaves the
		 * old rows and schedules nothing.
		 */
		private void loadIndex(Message msg)
		{
			EditText search = (EditText)findViewById(R.id.searchText);
			search.setSelected(false);
			search.clearFocus();
			((LinearLayout)findViewById(R.id.fakeFocus)).setSelected(true);
			
			GridView icons  = (GridView) findViewById(R.id.indexIcons);
		
            // A new adapter replaces the grid's items but not its layout height or isExpanded,
            // which only the expand handler sets.
            icons.setAdapter(indexIconsAdapter);
            
            // Example: 6 icons show the button and its parent; with rows 4 and 5 hidden, 4 icons
            // fit one row and both are hidden.
            if( icons.getCount() > 4 )
            {
            	((ImageButton)findViewById(R.id.indexExpandButton)).setVisibility(View.VISIBLE);
            	((View)findViewById(R.id.indexExpandButton).getParent()).setVisibility(View.VISIBLE);
            	((LinearLayout)findViewById(R.id.indexExpand)).setBackgroundResource(R.drawable.index_expand_bg);
            }
            else
            {
            	((ImageButton)findViewById(R.id.indexExpandButton)).setVisibility(View.GONE);
            	((View)findViewById(R.id.indexExpandButton).getParent()).setVisibility(View.GONE);
            	((LinearLayout)findViewById(R.id.indexExpand)).setBackgroundResource(R.drawable.index_expand_bg1);
            }

			JSONObject json = (JSONObject)msg.obj;
			
			try 
			{
				if( json.has("list") && (json.getJSONArray("list").length() > 0) )
				{
					JSONArray list = json.getJSONArray("list");
					
					LinearLayout indexBlogs = (LinearLayout)findViewById(R.id.indexBlogs);
					indexBlogs.removeAllViews();
					
					for( int i=0; i<list.length(); i++ )
					{
						JSONObject item = (JSONObject)list.get(i);
						
						Time time = new Time();
						time.set(item.getLong("dateline") * 1000);
						
						LinearLayout view = (LinearLayout)LayoutInflater.from(Index.this).inflate(R.layout.yoloho_blog,indexBlogs,false);
						
						final ImageView img = (ImageView)view.findViewById(R.id.iconImage);
						final long blogid = item.getLong("id");
						
						TextView content = (TextView)view.findViewById(R.id.indexBlogItemContent);
						// Index items use the msg, img and img1 keys, and the whole row opens
						// YolohoShare with blogid.
						content.setText(item.getString("msg"));
						
						TextView date = (TextView)view.findViewById(R.id.indexBlogItemDate);
						date.setText(time.format("%Y-%m-%d %H:%M"));
						
						if( item.has("img") && (item.getString("img").length() > 0) )
						{
							final String src_img = item.getString("img");
							final String src_img1 = item.getString("img1");
							
							new AsyncImageLoader(src_img,
							new AsyncImageLoader.ImageCallback(){
								@Override
								public void imageLoaded(Drawable imageDrawable) 
								{
									img.setImageDrawable(imageDrawable);
									
									img.setOnClickListener(new View.OnClickListener(){
										@Override
										public void onClick(View v) {
											Misc.previewImage(src_img1);
										}});
									}});
						}
						
						view.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) 
							{
								Intent t = new Intent(Index.this, YolohoShare.class);
								t.putExtra("blogid", blogid);
								startActivity(t);
							}});
						
						indexBlogs.addView(view);
					}
				}
			}
			catch (JSONException e) 
			{
			}
		}

		/**
		 * Fills the info page from Logic.getInfo's JSON and rebuilds the info grid. Flags reset to
		 * 1, then exactly one of rows 1 and 2 is hidden: row 2 when the helper part is read fully,
		 * row 1 otherwise. Example: no helper object gives lstIcons [alarm, apply]; with one it
		 * gives [alarm, helper].
		 */
		private void loadInfo(Message msg)
		{
    		JSONObject info = (JSONObject)msg.obj;

    		for( int i=0; i<iconList.length; i++ )
    		{
				iconList[i][2] = 1;
    		}
    		
			try 
			{
    			// A missing user object ends the progress, alerts unless Base.waitLogin.noTip is
    			// set, and clears the info flag through reloadInfoData so the next visit
    			// refetches; the helper part below still runs.
    			JSONObject user = info.getJSONObject("user");
    			
    			final ImageView img = (ImageView)findViewById(R.id.imgHead);
    			
    			new AsyncImageLoader(user.getString("avatar_big"),
    			new AsyncImageLoader.ImageCallback(){
					@Override
					public void imageLoaded(Drawable imageDrawable) 
					{
						img.setImageDrawable(imageDrawable);
					}});
    			
    			
    			TextView textName = (TextView)findViewById(R.id.txtName);
    			textName.setText(user.getString("name"));
    			
    			TextView textGold = (TextView)findViewById(R.id.txtGold);
    			textGold.setText(user.getString("gold"));
			} 
			catch (JSONException e) 
			{
	    		processEnd();
				if( Base.waitLogin.noTip == false )
					Misc.alert("用户信息读取失败");
				
				reloadInfoData();
			}

			try 
			{
    			JSONObject helper = info.getJSONObject("helper");
    			
    			LinearLayout levelGroup = (LinearLayout)findViewById(R.id.levelGroup);
    			levelGroup.setVisibility(View.VISIBLE);
    			
    			LinearLayout tagGroup = (LinearLayout)findViewById(R.id.tagGroup);
    			tagGroup.setVisibility(View.VISIBLE);
    			
    			TextView textLevel = (TextView)findViewById(R.id.txtLevel);
    			textLevel.setText(helper.getString("lvname") + "(" + helper.getString("exp") + ")");

    			TextView textTag = (TextView)findViewById(R.id.txtTag);
    			textTag.setText(helper.getString("tag"));
    			
    			textTag.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) 
					{
						Intent t = new Intent(Index.this, HelperTags.class);
						startActivity(t);
					}});
    			
    			// Set last, so a missing helper key throws before it and the catch hides row 1
    			// instead.
    			iconList[2][2] = 0;
			} 
			catch (JSONException e) 
			{
				LinearLayout levelGroup = (LinearLayout)findViewById(R.id.levelGroup);
    			levelGroup.setVisibility(View.INVISIBLE);
    			
    			LinearLayout tagGroup = (LinearLayout)findViewById(R.id.tagGroup);
    			tagGroup.setVisibility(View.INVISIBLE);
    			
    			iconList[1][2] = 0;
			}
    		

    		GridView infoIcons  = (GridView) findViewById(R.id.infoIcons);
    		
            // Rebuilt on each call and kept in the field because the info click handler looks
            // entries up by position in it.
            lstIcons = new ArrayList<HashMap<String, Object>>();
            
            for( int i=0; i<iconList.length; i++ )
            {
            	if( iconList[i][2].equals(1) )
            	{
		            HashMap<String, Object> map = new HashMap<String, Object>();
		            map.put("iconImage", iconList[i][0]);
		            map.put("iconText", iconList[i][1]);
		            lstIcons.add(map);
            	}
            }
            
            SimpleAdapter saImageItems = new SimpleAdapter(Index.this,
                    lstIcons,
                    R.layout.icon,
                    new String[] {"iconImage", "iconText"},
                    new int[] {R.id.iconImage, R.id.iconText});
            
            infoIcons.setAdapter(saImageItems);
		}
		
		/**
		 * Shows update_dialog with the new version name; OK opens the download url with
		 * ACTION_VIEW and closes the dialog, Cancel only closes it.
		 */
		private void loadVersion(Message msg)
		{
			Bundle data = msg.getData();
			
			String newVerName = data.getString("verName");
			
			final String url = data.getString("url");
			
			final AlertDialog dialog = new AlertDialog.Builder(Index.this).create();
			
			LinearLayout view = (LinearLayout)LayoutInflater.from(Index.this).inflate(R.layout.update_dialog,null);
			
			TextView verName = (TextView)view.findViewById(R.id.txtVer);
			verName.setText(newVerName);
			
			Button btnCancel = (Button)view.findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(new Button.OnClickListener(){

				@Override
				public void onClick(View v) 
				{
					dialog.dismiss();
				}
			});
			
			Button btnOK = (Button)view.findViewById(R.id.btnOK);
			btnOK.setOnClickListener(new Button.OnClickListener(){

				@Override
				public void onClick(View v) 
				{
					Uri uri = Uri.parse(url);
					Intent t= new Intent(Intent.ACTION_VIEW,uri);
					startActivity(t);
					
					dialog.dismiss();
				}				
			});
			
			dialog.setView(view, 0, 0, 0, 0);

			dialog.show();
		}
		
		/**
		 * Opens HelperTags, then calls loadInfoData, which fetches again only if the info flag has
		 * been cleared.
		 */
		private void apply_helper()
		{
			Intent t = new Intent(Index.this, HelperTags.class);
			startActivity(t);
			
			loadInfoData();
		}
	}
}
