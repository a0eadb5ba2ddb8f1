/*
 * Fills the page from string extras of the starting Intent (title, date, description, image and
 * link), loading the image from its URL through UrlImageViewHelper. The back button only finishes
 * the activity. The share button sends the title and link as plain text through a chooser, and it
 * is hidden unless the stored ShowShare flag is true.
 */
package com.galrotec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrotec.lib.PersianReshape;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

/** News page: the title, date, description and image of the row tapped in Fragment_List. */
public class Activity_View extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_view);
		// Final because both click listeners read its extras after onCreate has returned.
		final Intent news = getIntent();
		((TextView) findViewById(R.id.txt_title)).setText(news.getStringExtra("title"));
		((TextView) findViewById(R.id.txt_date)).setText(news.getStringExtra("date"));
		((TextView) findViewById(R.id.txt_msg)).setText(news.getStringExtra("description"));
		UrlImageViewHelper.setUrlDrawable((ImageView) findViewById(R.id.img), news.getStringExtra("image"));
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView img_share = (ImageView) findViewById(R.id.img_share);
		// An absent flag counts as false; it is read once per creation, so a changed flag shows
		// only on a newly built page.
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ShowShare", false))
			img_share.setVisibility(View.GONE);
		img_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, news.getStringExtra("title") + "\n" + news.getStringExtra("link"));
				startActivity(Intent.createChooser(share, "اشتراک گذاری"));
			}
		});
		PersianReshape.overrideFonts(this, findViewById(android.R.id.content));
	}
}
