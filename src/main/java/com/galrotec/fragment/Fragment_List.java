/*
 * Shows news items cached in DatabaseHandler in a list, then refreshes them from
 * Activity_Main.URL. onCreateView loads the cached items into rss_list, which the adapter reads
 * directly, and calls check(). MyThread tests connectivity and server reachability off the UI
 * thread and posts a code to handler. Code 3 starts read_rss, which fetches items, replaces both
 * the database rows and rss_list, and notifies the adapter. Other codes, including the 0 that
 * read_rss posts on failure, open a warning dialog whose retry button calls check() again.
 * onDestroyView clears active, cancels the task and interrupts the thread, and handler ignores
 * messages while active is false.
 */
package com.galrotec.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.galrotec.Activity_Main;
import com.galrotec.Activity_View;
import com.galrotec.R;
import com.galrotec.lib.ConnectionDetector;
import com.galrotec.lib.DatabaseHandler;
import com.galrotec.lib.JSONParser;
import com.galrotec.lib.PersianDate;
import com.galrotec.modal.News;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_List extends Fragment
{
	private DatabaseHandler db;
	private ListView list;
	/**
	 * Shared by the adapter and the item click listener, and replaced on each onCreateView.
	 */
	private ArrayList<News> rss_list;
	private MySimpleArrayAdapter adapter;
	private ConnectionDetector cd;
	private ProgressBar pb;
	private JSONParser jsonParser;
	/**
	 * Rebuilt in each read_rss onPreExecute before doInBackground reads it.
	 */
	private List<NameValuePair> params;
	/**
	 * Created once in onCreate and reused; warning() resets its content on each call.
	 */
	private Dialog dialog_warning;
	private PersianDate persianDate = new PersianDate();
	/**
	 * Cleared in onDestroyView; handler and MyThread do nothing while it is false.
	 */
	private boolean active=true;
	/** Set in each onCreateView; MyThread and read_rss post to it. */
	private Handler handler;
	private Thread checkThread;
	/**
	 * Starts as an unexecuted task, so onDestroyView has something to cancel even before any fetch
	 * has run.
	 */
	private AsyncTask<String, String, JSONObject> readRss = new read_rss();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		cd = new ConnectionDetector(getActivity());
		db = new DatabaseHandler(getActivity());	
		jsonParser = new JSONParser();
		dialog_warning = new Dialog(getActivity(),R.style.FullHeightDialog);
	}
	
	@Override    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
    {
        View rootView = inflater.inflate(R.layout.layout_list, container, false);
        
        rss_list = new ArrayList<News>();
        // Cached items are shown at once, before any network result arrives.
        rss_list.addAll(db.getNews());
       
		 pb = (ProgressBar)rootView.findViewById(R.id.progressBar);
		
		list = (ListView)rootView.findViewById(R.id.listView);
		adapter = new MySimpleArrayAdapter(getActivity());
		list.setAdapter(adapter);
		
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				
				// position indexes rss_list directly, matching getItemId, which returns the
				// position.
				Intent intent = new Intent(getActivity(),Activity_View.class);
				intent.putExtra("title", rss_list.get(position).title);
				intent.putExtra("description", rss_list.get(position).description);
				intent.putExtra("date", rss_list.get(position).date);
				intent.putExtra("link", rss_list.get(position).link);
				intent.putExtra("image", rss_list.get(position).image);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.right_in , R.anim.right_out );	
				
			}
		});
		
		
		
		handler= new Handler()
		{
			public void handleMessage(Message msg) 
			{
				// Messages that arrive after onDestroyView are dropped.
				if(active)
				{
					Toast.makeText(getActivity(), "net check: "+msg.what, Toast.LENGTH_SHORT).show();
					if(msg.what==3)
					{
						// The field is replaced, so onDestroyView cancels the most recent fetch.
						readRss = new read_rss().execute();
					}
					else
					{
						// Codes 1 and 2 from MyThread, and 0 from read_rss, all end here.
						warning(msg.what);
					}
				}
			
			}
			
		};
		
		// Started once the handler is assigned, since the worker posts to it.
		check();
		
        return rootView;
    }
	/**
	 * x=1 shows msg1, x=2 shows msg2, and any other value, including the 0 from read_rss, shows
	 * msg3. The buttons are looked up and given listeners again on each call because the content
	 * view is set anew. The progress bar is hidden while the dialog is up.
	 */
	private void warning(int x)
    {
    	dialog_warning.setContentView(R.layout.layout_warning);
    	dialog_warning.setCancelable(true);
    	pb.setVisibility(View.GONE);
    	TextView txt_msg = (TextView)dialog_warning.findViewById(R.id.txt_msg);
    	if(x==1)
    	{
    		txt_msg.setText(getResources().getString(R.string.msg1));
    	}
    	else if(x==2)
    	{
    		txt_msg.setText(getResources().getString(R.string.msg2));
    	}
   		else
    	{
    		txt_msg.setText(getResources().getString(R.string.msg3));
    	}
    	
	    Button btn_try = (Button)dialog_warning.findViewById(R.id.btn_try);
	    btn_try.setOnClickListener(new View.OnClickListener() 
	    {	
			@Override
			public void onClick(View v) 
			{
				dialog_warning.dismiss();
				pb.setVisibility(View.VISIBLE);
				// check() will not start a second probe while one is still running.
				check();
			}
		});
	    Button btn_cancel = (Button)dialog_warning.findViewById(R.id.btn_back);
	    btn_cancel.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View v) 
			{
				dialog_warning.dismiss();
			}
		});
	    dialog_warning.show();
    }
	
	/**
	 * Starts a MyThread only when none exists yet or the previous one has finished. A call made
	 * while a probe is alive does nothing, so repeated retries do not run probes side by side.
	 */
	private void check()
	{
		if(checkThread!=null)
		{
			if(!checkThread.isAlive())
			{
				checkThread= new MyThread();
				checkThread.start();
			}
		}
		else
		{
			checkThread= new MyThread();
			checkThread.start();
		}
	}
	
	// Reports to the handler: 1 = no internet, 2 = server unreachable, 3 = ready
	public class MyThread extends Thread
    {
	    public void run()
	    {
	    	// active is read once, at the start. A probe already running when the view goes away
	    	// still posts, and handler drops that message.
	    	if(active)
	    	{
	    		// The device connectivity check comes first, so no request is made to the server
	    		// while offline.
	    		if(!cd.isConnectingToInternet())
		    	{
		    		handler.sendEmptyMessage(1);
		    	}
		    	else if(!isConnectedToServer())
		    	{
		    		handler.sendEmptyMessage(2);
		    	}
		    	else 
		    	{
		    		handler.sendEmptyMessage(3);
		    	}
	    	}
	    }
    }
	
	private class read_rss extends AsyncTask<String, String, JSONObject>{
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			Toast.makeText(getActivity(), "read_rss: start", Toast.LENGTH_SHORT).show();
			pb.setVisibility(View.VISIBLE);
			// Built here on the UI thread and read by doInBackground.
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "get_news"));

		}

		@Override
		protected JSONObject doInBackground(String... args) 
		{
			JSONObject json = null;
			try 
			{
				json = jsonParser.getJSONFromUrl(Activity_Main.URL,params);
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
				if(json!=null)
				{
					// The database and list are cleared only after a non-null response arrives and
					// all its items are read, so a failed request or a malformed item leaves the
					// cached items in place.
					// The server sends the literal string "null" when there are no items; in that
					// case the list stays empty and the warning is shown.
					if(!json.getString("AllNews").equals("null"))
					{
						JSONArray array_json = json.getJSONArray("AllNews");
						ArrayList<News> fresh = new ArrayList<News>();
						for(int i=0;i<array_json.length();i++)
						{
							JSONObject obj = array_json.getJSONObject(i);
							// The date goes through dateTo and then persianDate.Convert. A missing
							// key throws, which is caught below and leads to code 0.
							News temp = new News(obj.getString("title"),obj.getString("link"),
									persianDate.Convert(dateTo(obj.getString("date"))),obj.getString("description"),obj.getString("image"));
							
							fresh.add(temp);
						}
						db.resetRss();
						rss_list.clear();
						for(News temp : fresh)
						{
							rss_list.add(temp);
							db.addNews(temp);
						}
						
						adapter.notifyDataSetChanged();
						
						// An empty array leads to a warning only when the reply also has a
						// "blocked" key. Otherwise the list is simply left empty.
						if(array_json.length()==0 && json.has("blocked"))
						{
							handler.sendEmptyMessage(0);
						}
						
					}
					else
					{
						// Unlike a null reply or a thrown exception, this branch does remove the
						// cached items.
						db.resetRss();
						rss_list.clear();
						adapter.notifyDataSetChanged();
						handler.sendEmptyMessage(0);
					}
				}
				else
				{
					handler.sendEmptyMessage(0);
				}
				
					
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				// Any failure, such as a missing key or a date string that is too short, ends in
				// the msg3 warning.
				handler.sendEmptyMessage(0);
			}
			
			// Placed after the try/catch, so the bar is hidden in every outcome.
			pb.setVisibility(View.GONE);
		}
		
		
	}
	
	/**
	 * Takes characters 5 to 15, turns spaces into dashes, parses the result as dd-MMM-yyyy and
	 * reformats it as dd-MM-yyyy. For example, "Www, DD Mon YYYY hh:mm" gives "DD Mon YYYY", then
	 * "DD-Mon-YYYY", then "DD-MM-YYYY". If parsing fails, the dashed substring is returned
	 * unchanged. An input shorter than 16 characters throws.
	 */
	private String dateTo(String date)
	{
		String str_date_en = date.substring(5, 16).replaceAll(" ", "-");
		// The month names are English, whatever the device's default locale.
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
		 Date date_temp;
		 
		try 
		{
			date_temp = formatter.parse(str_date_en);
			 
			 SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
			 str_date_en = dateFormat.format(date_temp);
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
		return str_date_en;
	}
	
	/**
	 * Reads rss_list live, so notifyDataSetChanged after changing the list is enough to refresh
	 * the rows.
	 */
	public class MySimpleArrayAdapter extends BaseAdapter
	{
			
		    private LayoutInflater infalInflater;
		
		    public MySimpleArrayAdapter(Context context) 
		    {
		        infalInflater = (LayoutInflater) context
		                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    }
		    
		    @Override
			public int getCount() 
			{
				return rss_list.size();
			}
	
			@Override
			public Object getItem(int i) 
			{
				return rss_list.get(i);
			}
	
			@Override
			public long getItemId(int i) 
			{
				return i;
			}
			
			class ViewHolder 
			{
	            TextView title;
	            ImageView img;
	        }
			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				ViewHolder holder;
				
				// Rows are recycled; the holder stored in the tag saves repeated findViewById
				// lookups.
				if(convertView==null)
				{
					
					holder = new ViewHolder();
					
					convertView=infalInflater.inflate(R.layout.layout_rss_item, null);
					holder.title=(TextView) convertView.findViewById(R.id.txt_title);
					holder.img=(ImageView) convertView.findViewById(R.id.img);
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder) convertView.getTag();
				}
				
				holder.title.setText(rss_list.get(position).title);
				// Set on every bind, so a recycled row is given its new item's image URL.
				UrlImageViewHelper.setUrlDrawable(holder.img, rss_list.get(position).image);
				return convertView;
			}
		}
	
	
	/**
	 * Called on MyThread because it blocks. Returns true only for HTTP 200; any exception,
	 * including the 30 000 ms connect timeout, returns false.
	 */
	public boolean isConnectedToServer() 
    {
        try 
        {
        	URL myUrl = new URL(Activity_Main.URL);
        	HttpURLConnection connection = (HttpURLConnection)myUrl.openConnection();
        	connection.setConnectTimeout(1000 * 30);
        	connection.connect();
            if(connection.getResponseCode() == 200)
            {
                return true;
            }
            else
                return false;       
            
        } catch (Exception e) 
        {
            return false;
        }

    }	
	
	public void onDestroyView() 
	{
		super.onDestroyView();
		// Cleared first, so handler ignores anything posted while teardown runs.
		active=false;
		readRss.cancel(true);
		checkThread.interrupt();
	}

}
