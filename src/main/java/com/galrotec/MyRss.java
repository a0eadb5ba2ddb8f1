/*
 * Runs a background thread that, about every 70 seconds while a connection is reported, sends the
 * installed version code to Activity_Main.URL and acts on the JSON reply. The reply can set a
 * stored showapp flag, raise a numbered announcement kept in default preferences, start an APK
 * download into the external Download folder, and raise a notification for an item dated after the
 * stored lastDate. Changes to showapp and to the announcement are followed by a broadcast on
 * BROADCAST_ACTION. One check_update instance is held in check and replaced after each run,
 * because an AsyncTask object can execute only once.
 */
package com.galrotec;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galrotec.lib.ConnectionDetector;
import com.galrotec.lib.JSONParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyRss extends Service {

	/**
	 * Action of the broadcast Intent built in onCreate; receivers get the extra "new" set to 1.
	 */
	public static final String BROADCAST_ACTION = "com.galrotec";
	private ConnectionDetector cd; 
	private List<NameValuePair> params;
    private JSONParser jsonParser;
    private SharedPreferences setting;
    private Intent intent;
    /**
     * Pause between polling passes in milliseconds, i.e. 70 seconds.
     */
    private final long refreshDelay = 70000;
    private my_loop my_loop1 = new my_loop();
    /**
     * Sent as the "version" parameter; stays "1" if the package lookup fails.
     */
    private String versionCode = "1";
    /**
     * Folder where update APKs are saved and where onPostExecute looks for an already downloaded
     * file.
     */
    private String PATH = Environment.getExternalStorageDirectory() + "/Download/";
    /**
     * The loop only executes this while its status is PENDING, so onPostExecute swaps in a fresh
     * instance for the next pass.
     */
    private check_update check = new check_update();

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only; clients cannot bind to it.
		return null;
	}
	
	@Override
	public void onCreate() {
		setting = PreferenceManager.getDefaultSharedPreferences(this);
		
	    cd = new ConnectionDetector(getApplicationContext());
	    jsonParser = new JSONParser();
	    intent = new Intent(BROADCAST_ACTION);	
	    
	    try {
	    	versionCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    	
		my_loop1.start();

	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The thread itself is started only in onCreate; repeated start commands just set its flag
		// again.
		my_loop1.start_my_loop();
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate and starts the loop again.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		// The thread stops at its next test of the flag, after its current sleep of up to 70
		// seconds.
		my_loop1.running = false;
	}

	/**
	 * An empty path or "2" makes a tap open Activity_Main; any other path is taken as an APK file
	 * and opens the package installer on it. Path "2" posts id 443, the fixed update message posts
	 * id 444 and the rest id 445, so each kind replaces only its own earlier notification. Any
	 * exception is swallowed and nothing is shown.
	 */
	public void createNotification(Context context, String message, String path) 
	{
		try {
				Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
				long when = System.currentTimeMillis();
				CharSequence contentTitle = context.getString(R.string.app_name);
				CharSequence contentText = message;
	
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				Intent intent = new Intent(context, Activity_Main.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pendingIntent;
				
				if(path.equals("") || path.equals("2"))
					pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				else
					pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
				
				
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(0);

				NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setWhen(when)
				.setContentText(contentText)
				.setContentTitle(contentTitle)
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true)
				.setTicker(contentTitle)
				.setLargeIcon(largeIconBitmap)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.setVibrate(new long[] {1000, 1000})
				.setContentIntent(pendingIntent);
				
				// The fixed update message makes the install prompt ongoing so it cannot be swiped
				// away; setAutoCancel removes it once tapped.
				if(message.equals("بروزرسانی"))
					builder.setOngoing(true);
				
				if(path.equals("2"))
					notificationManager.notify(443, builder.build());
				else if(message.equals("بروزرسانی"))
					notificationManager.notify(444, builder.build());
				else
					notificationManager.notify(445, builder.build());
				
		} catch (Exception e) {}
	}
	
	private void broadcastUpdate() {
		
		// The extra only says something changed, not what; receivers must reread the preferences.
		intent.putExtra("new", 1);
		sendBroadcast(intent);
		
	}
	
    // Turns a date like "Tue, 10 Jun 2003 04:00:00 GMT" into "2003-06-10 04:00:00"
    private String dateTo(String input){
    	
		// The fixed offsets need at least 25 characters or substring throws. For "Tue, 10 Jun 2003
		// 04:00:00 GMT", day is "10 Jun 2003", becoming "10-Jun-2003", and time is " 04:00:00"
		// whose leading space separates date and time in the result.
		String time = input.substring(16, 25) , day = input.substring(5, 16).replaceAll(" ","-");
		Date date = null;
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
		try {
			date = dateFormat.parse(day);
			dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			day = dateFormat.format(date);
		} catch (ParseException e) {
			// After a parse failure day keeps the "dd-MMM-yyyy" form, so compareDate cannot parse
			// the result and returns false.
			e.printStackTrace();
		}

		return day + time;
    }
	
	/**
	 * Returns true, and saves the item's date as lastDate, only when it is strictly later than the
	 * saved date, so each newer item notifies once. With no saved date the current time is used,
	 * so items dated before the first check never notify.
	 */
	private boolean compareDate(String input){
		
		String date1 = dateTo(input) , date2 = setting.getString("lastDate", "");
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		if(date2.equals(""))
			date2 = dateFormat.format(new Date());
					
		try {
			Date Time1 = dateFormat.parse(date1);
			Date Time2 = dateFormat.parse(date2);

			if (Time1.after(Time2)){
				setting.edit().putString("lastDate", date1).commit();	
				return true;
			}
						
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return false;
	}

	private class check_update extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
	        // Built on the UI thread into the outer params field, which doInBackground then reads.
	        params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("type", "Check_Update_Notify"));
			params.add(new BasicNameValuePair("version", versionCode));
		}
		
		@Override
		protected JSONObject doInBackground(Void... params1) {
			JSONObject json = null;
			try
			{
				// Any failure leaves json null, which onPostExecute treats as no reply.
				json = jsonParser.getJSONFromUrl(Activity_Main.URL, params);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return json;   
		}
		
		@Override
		protected void onPostExecute(JSONObject json) {
			// Replaced first so the next pass can run even if handling the reply below throws.
			check = new check_update();
			try {
				if (json != null) {
					
					if(json.has("showapp")){
						setting.edit().putBoolean("showapp", json.getBoolean("showapp")).commit();
						broadcastUpdate();
					}
					
					// Shown only while the "notify" setting is on (default on) and notify_id is
					// nonzero and above the saved id; e.g. saved 3 and reply 5 notifies and saves
					// 5, while a later reply of 5 does nothing.
					if(setting.getBoolean("notify", true))
					if(json.has("notify_id") && json.getInt("notify_id") != 0 && setting.getInt("id", 0) < json.getInt("notify_id")){
						createNotification(MyRss.this, json.getString("notify_title"), "");

						setting.edit().putInt("id", json.getInt("notify_id")).commit();	
						setting.edit().putString("title", json.getString("notify_title")).commit();	
						setting.edit().putString("content", json.getString("notify_content")).commit();	
						setting.edit().putBoolean("viewed", false).commit();	
						
						broadcastUpdate();
					}		
					
					if(json.has("dllink") && !json.getString("dllink").equals("")){
						// The file name is the part of dllink after its last '/'; a file of that
						// name already in PATH skips the download.
						File file = new File(PATH, json.getString("dllink").substring(json.getString("dllink").lastIndexOf('/') + 1));
						 if(!file.exists()){
							 UpdateApp atualizaApp = new UpdateApp();
							 atualizaApp.execute(json.getString("dllink"));
						 }
					}
					
					// A reply without "date" throws here and is caught below, after the earlier
					// steps have already run.
					if(compareDate(json.getString("date")))
						createNotification(MyRss.this, json.getString("title"), "2");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}	
	
	private class UpdateApp extends AsyncTask<String, Void, Void>{
	    
		@Override
		protected Void doInBackground(String... arg0) {
		    try {
		        URL url = new URL(arg0[0]);
		        HttpURLConnection c = (HttpURLConnection) url.openConnection();
		        c.setRequestMethod("GET");
		        c.setDoOutput(true);
		        c.connect();
	
		        String FILENAME = arg0[0].substring(arg0[0].lastIndexOf('/') + 1);
	
		        File file = new File(PATH);
		        
		        // Creates the Download folder if it is absent.
		        file.mkdirs();
		        File outputFile = new File(file, FILENAME);
		        if(!outputFile.exists()){
			        // Written under another name and renamed once whole, so a dropped download
			        // leaves no file that the exists checks take for the update.
			        File partFile = new File(file, FILENAME + ".part");
			        FileOutputStream fos = new FileOutputStream(partFile);
			        try {
				        InputStream is = c.getInputStream();
			
				        byte[] buffer = new byte[1024];
				        int len1 = 0;
				        // Copies in 1024-byte chunks until read returns -1 at end of stream.
				        while ((len1 = is.read(buffer)) != -1) {
				            fos.write(buffer, 0, len1);
				            
				        }
				        is.close();
			        } finally {
				        fos.close();
				        c.disconnect();
			        }
			        partFile.renameTo(outputFile);
			        
			        // Passing the file path makes the notification open the installer on this APK.
			        createNotification(MyRss.this, "بروزرسانی", PATH + FILENAME);
		       }
		        
		    } catch (Exception e) {
		        // Failures are only logged; since no finished file exists, a later check starts
		        // the download again.
		        Log.e("UpdateAPP", "Update error! " + e.getMessage());
		}
	    return null;
	    }
	}
	
	class my_loop extends Thread{
		
		boolean running = true;
		
		public my_loop() {
			super();
		}

		public void start_my_loop() {
			running = true;
		}

		public void run() {
			while (running) {
				
				// Starts a check only when the current task has never executed and a connection is
				// reported; a check still running is left alone.
				if(check.getStatus() == AsyncTask.Status.PENDING && cd.isConnectingToInternet())
					check.execute();
				
				// The first check happens at once, then at most one per refreshDelay.
				SystemClock.sleep(refreshDelay);
				
			}
		}
	}
}
