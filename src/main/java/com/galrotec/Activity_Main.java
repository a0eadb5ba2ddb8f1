/*
 * Runs the app's main screen: a drawer menu whose entries swap fragments into one container, plus
 * an optional HTML banner shown in a web view. Startup reads cached flags from the default shared
 * preferences, builds the menu from them and shows the news fragment. When online, it also runs a
 * background check whose JSON reply overwrites those flags, saves them back and rebuilds the menu.
 * Preferences are the shared state: the visit count, the banner content, the rate and message
 * flags, and a "showapp" flag that closes the app when false. A broadcast received after onResume
 * can open the message dialog or end the process.
 */
package com.galrotec;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrotec.fragment.Fragment_About;
import com.galrotec.fragment.Fragment_Contact;
import com.galrotec.fragment.Fragment_List;
import com.galrotec.fragment.Fragment_MyPage;
import com.galrotec.fragment.Fragment_Setting;
import com.galrotec.lib.ConnectionDetector;
import com.galrotec.lib.JSONParser;
import com.galrotec.lib.PersianReshape;
import com.galrotec.modal.DrawerItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Main extends FragmentActivity {
	/**
	 * Activity_Rate posts its ratings to this same endpoint.
	 */
	public static String  URL = "https://appbuilder.example/news-application/checkerapi.php?awappapi=YOUR_APP_ID";
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ImageView img_drawer,close;
	private DrawerAdapter adapter;
	private ArrayList<DrawerItem> menuList;
	/**
	 * These flags are loaded from preferences in init and replaced by the server reply.
	 * ShowSettings and HiddenPage decide which drawer entries exist, and so how a clicked position
	 * maps to a screen.
	 */
	private boolean ShowHtml, HiddenPage, HiddenPartInHiddenPage, ShowShare,
			ShowSettings, first, rated;
	private String ShowHtmlContent, build_number;
	private FrameLayout frm;
	private WebView wv;
	private JSONParser jsonParser;
	/**
	 * Launch counter: read and incremented each time init runs, sent with the check request, and
	 * reset to zero in preferences after a reply that parses fully.
	 */
	private int count = 0;
	private SharedPreferences setting;
	private Dialog dialog_msg, dialog_exit, dialog_rate;
	private TextView title;
	private  ConnectionDetector cd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);
	    // init must run before prepare_menu, because the menu reads ShowSettings and HiddenPage,
	    // and before displayView, which sets text on the title view that init looks up.
	    init();
	    prepare_menu();
	    displayView(0);

		img_drawer = (ImageView) findViewById(R.id.img_drawer);
		img_drawer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The drawer button toggles the drawer: it closes an open drawer and opens a
				// closed one.
				if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
					mDrawerLayout.closeDrawer(mDrawerList);
				}else {
					mDrawerLayout.openDrawer(mDrawerList);
				}
			}
		});
	}

	/**
	 * Registered in onResume for the "com.galrotec" action. It reads preferences on each
	 * broadcast, so values written elsewhere take effect here.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!setting.getBoolean("viewed", false)) {
				msg();
			}
			if (!setting.getBoolean("showapp", true)) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	};
	
	/**
	 * Starts the MyRss service only when no running service has that class name. It then loads the
	 * cached flags, may show the rating prompt and the banner, and starts the check when online.
	 */
	private void init(){
		setting = PreferenceManager.getDefaultSharedPreferences(this);
		if (!isMyServiceRunning(MyRss.class))
			startService(new Intent(this, MyRss.class));
		if (!setting.getBoolean("showapp", true)){
			// finish() does not return from init; the rest of the setup still runs on this pass.
			finish();
		}
		
		cd = new ConnectionDetector(this);
		jsonParser = new JSONParser();
		dialog_msg = new Dialog(this, R.style.FullHeightDialog);
		dialog_exit = new Dialog(this, R.style.FullHeightDialog);
		dialog_rate = new Dialog(this, R.style.FullHeightDialog);
		build_number = Build.VERSION.RELEASE;
		// For example, a stored 4 becomes 5, which is saved and also sent as log_visitcount.
		count = setting.getInt("count", 0) + 1;
		setting.edit().putInt("count", count).commit();
		ShowHtml = setting.getBoolean("ShowHtml", false);
		HiddenPage = setting.getBoolean("HiddenPage", false);
		HiddenPartInHiddenPage = setting.getBoolean(
				"HiddenPartInHiddenPage", false);
		ShowHtmlContent = setting.getString("ShowHtmlContent", "");
		ShowSettings = setting.getBoolean("ShowSettings", false);
		first = setting.getBoolean("first", true);
		rated = setting.getBoolean("rated", false);
		// "first" is cleared only when the user confirms the exit dialog. So the rating prompt
		// appears on every launch after a confirmed exit, until Activity_Rate stores "rated".
		if (!first && !rated) {
			rate();
		}
		
		title = (TextView) findViewById(R.id.title);
		wv = (WebView) findViewById(R.id.webView);
		wv.setBackgroundColor(Color.TRANSPARENT);

		frm = (FrameLayout) findViewById(R.id.frm);
		close = (ImageView) findViewById(R.id.img_close1);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				frm.setVisibility(View.GONE);
				// Closing saves ShowHtml as false, so onResume keeps the banner hidden until a
				// later check reply turns it back on.
				setting.edit().putBoolean("ShowHtml", false).commit();
			}
		});

		if (ShowHtml) {
			frm.setVisibility(View.VISIBLE);
			wv.loadData(ShowHtmlContent,
					"text/html; charset=UTF-8", null);
		}
		
		// Offline launches skip the check and keep the cached flags.
		if (cd.isConnectingToInternet())
			new check().execute();
	}
	
	/**
	 * Rebuilds the whole drawer list and a new adapter from the current flags. The check reply
	 * calls it again, so the menu follows the server's settings.
	 */
	private void prepare_menu(){
		menuList = new ArrayList<DrawerItem>();
	    menuList.add(new DrawerItem("اخبار", R.drawable.ic_news));
		menuList.add(new DrawerItem("درباره ما", R.drawable.ic_about));
		menuList.add(new DrawerItem("تماس با ما", R.drawable.ic_contact));
		if (ShowSettings)
			menuList.add(new DrawerItem("تنظیمات", R.drawable.ic_setting));
		if (HiddenPage)
			menuList.add(new DrawerItem("طراح اپلیکیشن",R.drawable.ic_question));
		  menuList.add(new DrawerItem("خروج", R.drawable.ic_exit));
		  
		adapter = new DrawerAdapter(this, R.layout.menu_item, menuList);
	    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	    mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
	    
	    mDrawerList.setAdapter(adapter);
	    mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	mDrawerLayout.closeDrawer(Gravity.RIGHT);
		    	// Maps list positions onto displayView's fixed indices 0 to 5. If both flags are
		    	// off, Exit sits at 3, is bumped to 4 and becomes 5. If only HiddenPage is on, its
		    	// entry at 3 becomes 4 and Exit at 4 becomes 5. If only ShowSettings is on, Exit
		    	// at 4 is sent to 5.
		    	if (!ShowSettings && position >= 3)
		    		position++;
		    	if (!HiddenPage && position == 4)
		    		displayView(5);
		    	else
		    		displayView(position);
		  }});
	    
	    MenuWidth();

	}
		
	/**
	 * Index 5 opens the exit dialog and leaves the current fragment in place. Indices outside 0 to
	 * 5 do nothing.
	 */
	private void displayView(int Position) {
		Fragment fragment = null;
		switch (Position) {
		case 0:
			title.setText("اخبار");
			fragment = new Fragment_List();
			break;
		case 1:
			title.setText("درباره ما");
			fragment = new Fragment_About();
			break;
		case 2:
			title.setText("تماس با ما");
			fragment = new Fragment_Contact();
			break;
		case 3:
			title.setText("تنظیمات");
			fragment = new Fragment_Setting();
			break;
		case 4:
			title.setText("درباره نرم افزار");
			fragment = new Fragment_MyPage();
			break;
		case 5:
			exit();
			break;
		default:
			break;
		}

		// A fragment is chosen only for indices 0 to 4; it replaces whatever is in
		// frame_container.
		if (fragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.frame_container, fragment).commit();
		}
	}
	
	/**
	 * Renders each DrawerItem as a title and icon row. The typeface is loaded once in the
	 * constructor and applied only when a row is first inflated; recycled rows already carry it.
	 */
	public class DrawerAdapter extends ArrayAdapter<DrawerItem> {
	    private Context context;
	    private int layoutResourceId;
	    private ArrayList<DrawerItem> data_list = new ArrayList<DrawerItem>();
	    private Typeface typeface;
	 
	    public DrawerAdapter(Context context, int layoutResourceId,ArrayList<DrawerItem> data) {
	        super(context, layoutResourceId, data);
	        this.context = context;
	        this.layoutResourceId = layoutResourceId;
	        this.data_list = data;
	        typeface = Typeface.createFromAsset(context.getAssets(), "YekanMob.ttf");
	    }
	 
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View row = convertView;
	        ViewHolder holder = null;
	 
	        // New rows store their views in a ViewHolder tag, so recycled rows skip the
	        // findViewById lookups.
	        if(row == null) {
	            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
	            row = inflater.inflate(layoutResourceId, parent, false);
	             
	            holder = new ViewHolder();
	            holder.title = (TextView) row.findViewById(R.id.txt_title);
	            holder.title.setTypeface(typeface);
	            holder.icon = (ImageView) row.findViewById(R.id.img_icon);
	            row.setTag(holder);
	        } else{
	        	 holder = (ViewHolder)row.getTag();
	        }
	         
	        holder.title.setText(data_list.get(position).title);
	        holder.icon.setImageResource(data_list.get(position).icon);
	        return row;
	    }
	    
	    class ViewHolder {
	        TextView title;
	        ImageView icon;
	    }
	}
	
    private void MenuWidth() {
    	// The drawer width is half the screen width; a 1080-pixel screen gives a 540-pixel drawer.
    	int width = getResources().getDisplayMetrics().widthPixels / 2;
    	DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
    	params.width = width;
    	mDrawerList.setLayoutParams(params);
	}
	
	/**
	 * Called from the check task's background thread, because getJSONFromUrl does network work.
	 */
	private JSONObject check(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "check"));
		params.add(new BasicNameValuePair("log_serial", build_number));
		params.add(new BasicNameValuePair("log_visitcount", String.valueOf(count)));
		return jsonParser.getJSONFromUrl(URL,params);
	}
	
	/**
	 * Shows the message text stored under "title" and "content". It sets "viewed" so later
	 * broadcasts do not reopen it, and cancels notification 445.
	 */
	private void msg() {
		dialog_msg.setContentView(R.layout.dialog_msg);
		dialog_msg.setCancelable(true);
		dialog_msg.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		TextView txt_subject = (TextView) dialog_msg.findViewById(R.id.txt_subject);
		txt_subject.setText(setting.getString("title", ""));
		TextView txt_msg = (TextView) dialog_msg.findViewById(R.id.txt_msg);
		txt_msg.setText(setting.getString("content", ""));
		ImageView btn_cancel = (ImageView) dialog_msg.findViewById(R.id.img_close);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_msg.dismiss();
			}
		});
		PersianReshape.overrideFonts(this, txt_subject);
		PersianReshape.overrideFonts(this, txt_msg);
		setting.edit().putBoolean("viewed", true).commit();
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(445);
		dialog_msg.show();
	}
	
	/**
	 * Scans every running service and stops at the first whose class name matches.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		boolean flag = false;
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	private class check extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONObject json = null;
			try {
				json = check();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			try {
				// Each getBoolean and getString throws JSONException when its key is absent. That
				// ends the method at that point, so later assignments, saves, banner changes and
				// the menu rebuild are skipped.
				if (json!=null) {
					ShowHtml = json.getBoolean("ShowHtml");
					HiddenPage = json.getBoolean("HiddenPage");
					HiddenPartInHiddenPage = json.getBoolean("HiddenPartInHiddenPage");
					ShowHtmlContent = json.getString("ShowHtmlContent");
					ShowShare = json.getBoolean("ShowShare");
					ShowSettings = json.getBoolean("ShowSettings");
					setting.edit().putBoolean("ShowHtml", ShowHtml).commit();
					setting.edit().putBoolean("HiddenPage", HiddenPage).commit();
					setting.edit().putBoolean("HiddenPartInHiddenPage", HiddenPartInHiddenPage).commit();
					setting.edit().putString("ShowHtmlContent", ShowHtmlContent).commit();
					setting.edit().putString("NewsShowPage", json.getString("NewsShowPage")).commit();
					// The reset happens only after a reply that parses this far, so visits keep
					// accumulating across failed checks.
					setting.edit().putInt("count", 0).commit();//reset
					setting.edit().putBoolean("ShowShare", ShowShare).commit();
					setting.edit().putBoolean("ShowSettings", ShowSettings).commit();
		    		if (ShowHtml) {
						frm.setVisibility(View.VISIBLE);
						wv.loadData(ShowHtmlContent,"text/html; charset=UTF-8", null);
		    		}
					else
						frm.setVisibility(View.GONE);
		    		// Rebuilds the drawer so entries match the new ShowSettings and HiddenPage
		    		// values.
		    		prepare_menu();
				}
				} catch (JSONException e) {e.printStackTrace();}
		    }
	    }
	
	/**
	 * Yes saves "first" as false and ends the process; No only dismisses the dialog.
	 */
	private void exit() {
		dialog_exit.setContentView(R.layout.dialog_exit);
		dialog_exit.setCancelable(true);
		dialog_exit.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		 TextView txt_error = (TextView) dialog_exit.findViewById(R.id.txt_error);
		 txt_error.setText("می خواهید از برنامه خارج شوید؟");
		 Button btn_yes = (Button) dialog_exit.findViewById(R.id.btn_ok);
		 btn_yes.setOnClickListener(new Button.OnClickListener() {

			 @Override
			 public void onClick(View v) {
				 // commit writes synchronously, so the flag is on disk before killProcess ends the
				 // process.
				 setting.edit().putBoolean("first", false).commit();
				 android.os.Process.killProcess(android.os.Process.myPid());
				 overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			 }
		 });
		 Button btn_no = (Button) dialog_exit.findViewById(R.id.btn_no);
		 btn_no.setOnClickListener(new Button.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 dialog_exit.dismiss();
			 }
		 });
		 dialog_exit.show();
}
	
	/**
	 * Yes opens Activity_Rate; No dismisses the dialog without saving anything, so the prompt
	 * returns on the next launch.
	 */
	private void rate() {
		dialog_rate.setContentView(R.layout.dialog_rate);
		dialog_rate.setCancelable(true);
		dialog_rate.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		Button btn_yes = (Button) dialog_rate.findViewById(R.id.btn_ok);
		btn_yes.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_rate.dismiss();
				startActivity(new Intent(Activity_Main.this,Activity_Rate.class));
			}
		});
		Button btn_no = (Button) dialog_rate.findViewById(R.id.btn_no);
		btn_no.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_rate.dismiss();
			}
		});
		dialog_rate.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered on every resume.
		registerReceiver(broadcastReceiver,new IntentFilter("com.galrotec"));
		// Hides the banner again if it was closed, or turned off by a reply, while the screen was
		// away.
		if (!setting.getBoolean("ShowHtml", false))
			frm.setVisibility(View.GONE);
	}

	@Override
	protected void onStop() {
		unregisterReceiver(broadcastReceiver);
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		// Back always opens the exit dialog instead of closing the activity directly.
		exit();
	}

}
