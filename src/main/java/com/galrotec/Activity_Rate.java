/*
 * Lets the user pick one of six ratings and posts it, together with a device-derived id and the
 * app version code, to Activity_Main's endpoint. A tap on a layout becomes a rating string. After
 * a connectivity check, an AsyncTask sends it and shows a progress bar during the request. A reply
 * whose status is true saves "rated" in default preferences and closes the screen; that flag stops
 * Activity_Main's rating prompt. The reply's msg is shown as a toast when status is true or false.
 */
package com.galrotec;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galrotec.lib.ConnectionDetector;
import com.galrotec.lib.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Rate extends Activity implements View.OnClickListener {
	private LinearLayout lay1, lay2, lay3, lay4, lay5, lay6;
	private ProgressBar pb;
	private JSONParser jsonParser;
	private String versionCode;
	private SharedPreferences setting;
	private  ConnectionDetector cd;
	private TextView txt_idea;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_rate);
		setting = PreferenceManager.getDefaultSharedPreferences(this);
		jsonParser = new JSONParser();
		cd = new ConnectionDetector(this);
		lay1 = (LinearLayout) findViewById(R.id.lay_1);
		lay1.setOnClickListener(this);
		lay2 = (LinearLayout) findViewById(R.id.lay_2);
		lay2.setOnClickListener(this);
		lay3 = (LinearLayout) findViewById(R.id.lay_3);
		lay3.setOnClickListener(this);
		lay4 = (LinearLayout) findViewById(R.id.lay_4);
		lay4.setOnClickListener(this);
		lay5 = (LinearLayout) findViewById(R.id.lay_5);
		lay5.setOnClickListener(this);
		lay6 = (LinearLayout) findViewById(R.id.lay_6);
		lay6.setOnClickListener(this);
		pb = (ProgressBar) findViewById(R.id.pb);
		// versionCode comes from this package's info; it is sent as the "version" parameter.
		try {
			versionCode = String.valueOf(getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds a thirteen-digit string with one digit per Build field: the last digit of that
	 * field's length. The leading "" makes each + string concatenation rather than integer
	 * addition. For example, a 12-character MODEL contributes "2", and a 7-character BRAND
	 * contributes "7".
	 */
	private String GetId() {
		return ""
		+ Build.BOARD.length()%10 + Build.BRAND.length()%10
		+ Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10
		+ Build.DISPLAY.length()%10 + Build.HOST.length()%10
		+ Build.ID.length()%10 + Build.MANUFACTURER.length()%10
		+ Build.MODEL.length()%10 + Build.PRODUCT.length()%10
		+ Build.TAGS.length()%10 + Build.TYPE.length()%10
		+ Build.USER.length()%10 ;
 }

	
	@Override
	public void onClick(View v) {
		// Layouts lay_1 to lay_6 send ratings "0" to "5" in order.
		switch (v.getId()) {
		case R.id.lay_1:
			rating("0");
			break;

		case R.id.lay_2:
			rating("1");
			break;

		case R.id.lay_3:
			rating("2");
			break;

		case R.id.lay_4:
			rating("3");
			break;

		case R.id.lay_5:
			rating("4");
			break;

		case R.id.lay_6:
			rating("5");
			break;

		default:
			break;
		}
	}

	private void rating(String rate){
		// When offline, a toast is shown and nothing is sent.
		if (cd.isConnectingToInternet())
			new rate().execute(rate);
		else
			Toast.makeText(this, "دسترسی شما به اینترنت قطع می باشد", Toast.LENGTH_SHORT).show();
	}
	
	private class rate extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected JSONObject doInBackground(String... args) {
			JSONObject json = null;
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("type", "rating"));
				params.add(new BasicNameValuePair("rate", args[0]));
				params.add(new BasicNameValuePair("log_serial", GetId()));
				params.add(new BasicNameValuePair("version", versionCode));
				json = jsonParser.getJSONFromUrl(Activity_Main.URL, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			try {
				if (json != null) {
				// The activity closes only on status true; a false status leaves it open for
				// another try.
				if (json.getBoolean("status")){
					setting.edit().putBoolean("rated", true).commit();
					finish();
				}
				Toast.makeText(Activity_Rate.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
			}
			pb.setVisibility(View.INVISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
