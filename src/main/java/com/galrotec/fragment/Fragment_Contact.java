/*
 * A contact form fragment that shows a bundled HTML page in a transparent WebView above four input
 * fields, and posts the fields to Activity_Main.URL in the background when the send button is
 * pressed. The click listener checks the fields in a fixed order and stops at the first one that
 * fails. A SendMailTask is started only when every field passes and ConnectionDetector reports a
 * connection. The task calls mail() from its background thread, so the field texts are read there,
 * and the progress bar it shows before starting is hidden when it ends. onDestroy detaches
 * drawable callbacks and empties the view tree held in rootView.
 */
package com.galrotec.fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galrotec.Activity_Main;
import com.galrotec.R;
import com.galrotec.lib.ConnectionDetector;
import com.galrotec.lib.JSONParser;
import com.galrotec.lib.PersianReshape;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Contact extends Fragment
{	
	private ProgressBar pb;
	private SharedPreferences setting;
	private WebView wv2 ;
	private Button send;
	private EditText name , email , mobile , matn ;
	private ConnectionDetector cd;
	private JSONParser jsonParser;
	private View rootView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setting = PreferenceManager.getDefaultSharedPreferences(getActivity());
	    // Created once per fragment instance and reused by every send.
	    jsonParser = new JSONParser();
	    cd = new ConnectionDetector(getActivity());
	}
	
	  
    @Override    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
    {
        // Kept in a field so onDestroy can walk the same tree later.
        rootView = inflater.inflate(R.layout.layout_contact, container, false);
 
         pb = (ProgressBar)rootView.findViewById(R.id.progressBar);
        
         wv2 	= (WebView)rootView.findViewById(R.id.webView2);
 	
         
	    	wv2.setBackgroundColor(Color.TRANSPARENT);
	    	wv2.loadUrl("file:///android_asset/contact.html");
	    
	    	
	    	name = (EditText)rootView.findViewById(R.id.edt_name);
	    	email = (EditText)rootView.findViewById(R.id.edt_email);
	    	mobile = (EditText)rootView.findViewById(R.id.edt_mobile);
	    	matn = (EditText)rootView.findViewById(R.id.edt_matn);
	    	send = (Button)rootView.findViewById(R.id.btn_send);
	    	send.setOnClickListener(new View.OnClickListener() 
	    	{	
				@Override
				public void onClick(View v) 
				{
					// Order is name, email, mobile, message. Only the first failing field gets
					// focus and an error, so an empty name together with a bad email flags only
					// the name.
					if(name.getText().toString().length()==0)
					{
						name.requestFocus();
						name.setError("نام معتبر نیست");
					}
					else if(!emailValidator(email.getText().toString()))
					{
						email.requestFocus();
						email.setError("ایمیل معتبر نیست");
					}
					else if(mobile.getText().toString().length()<11)
					{
						// This check looks only at length: ten characters fail, and any eleven or
						// more pass, whatever they are.
						mobile.requestFocus();
						mobile.setError("شماره موبایل معتبر نیست");
					}
					else if(matn.getText().toString().length()==0)
					{
						matn.requestFocus();
						matn.setError("پیام خود را وارد کنید");
					}
					else if(cd.isConnectingToInternet())
					{
						 // Each accepted press starts a new task, and earlier tasks are not
						 // cancelled.
						 new SendMailTask().execute();	
					}
					else
					{
						Toast.makeText(getActivity(), "دسترسی شما به اینترنت قطع می باشد", Toast.LENGTH_SHORT).show();
					}
				}
			});

         
         
         
         
         // Run after every view is inflated and bound, so the whole tree is covered.
         PersianReshape.overrideFonts(getActivity(), rootView);
        return rootView;
    }
    

    private boolean emailValidator(String email)
	{
		Pattern pattern;
		Matcher matcher;
		String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(email);
		return matcher.matches();
	}
    /**
     * Sends type=contact plus the four field texts as name/value pairs. It blocks on the network,
     * so it is called only from doInBackground.
     */
    private JSONObject mail()
    {
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("type", "contact"));
		params.add(new BasicNameValuePair("name", name.getText().toString()));
		params.add(new BasicNameValuePair("mail", email.getText().toString()));
		params.add(new BasicNameValuePair("phone", mobile.getText().toString()));
		params.add(new BasicNameValuePair("text", matn.getText().toString()));
    	return jsonParser.getJSONFromUrl(Activity_Main.URL,params);
    }
 
    @Override
	public void onDestroy() 
	{
		super.onDestroy();
		 // Runs after super.onDestroy, using the rootView kept from onCreateView.
		 unbindDrawables(rootView);
		 System.gc();
	}
    
    /**
     * Depth first: children are unbound before the parent's removeAllViews. Removing first would
     * make getChildCount return zero and skip them.
     */
    private void unbindDrawables(View view) 
	{
		if(view.getBackground() != null) 
		view.getBackground().setCallback(null);
		if(view instanceof ViewGroup) 
		{
			for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++) 
			{
				unbindDrawables(((ViewGroup)view).getChildAt(i));
			}
			((ViewGroup)view).removeAllViews();
		}
	}
    
    private class SendMailTask extends AsyncTask<String, String, JSONObject> 	
    {
    	@Override
        protected void onPreExecute() 
		{
			super.onPreExecute();
			// Runs on the UI thread before the background work starts.
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(String... args) 
		{
			// Stays null if mail() throws, which onPostExecute treats as a failed send.
			JSONObject json = null;
			try 
			{
				json = mail();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return json;

		}

		@Override
		protected void onPostExecute(JSONObject json) 
		{
			try 
			{
				// When "status" is true the server's own "msg" is shown; when it is false, or the
				// request failed or threw in doInBackground (null), a fixed error text is shown.
				if(json!=null && json.getBoolean("status"))
				{
					Toast.makeText(getActivity(),  json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(getActivity(), "خطا در ارسال پیام", Toast.LENGTH_SHORT).show();
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			// After the catch, so a reply without "status" or "msg" hides it too.
			pb.setVisibility(View.GONE);
		}
    }
}
