package com.galrotec;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.galrotec.modal.News;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, left out of the plain test run: the app as the system creates it (RssApplication,
 * Activity_Main and the MyRss it starts) on the checker API stand-in over stubs/data, printing
 * what the screen shows. Run with: mvn -B test -Dtest=Launch
 */
public class Launch extends AppTest {

	@Test
	public void launch() throws Exception {
		Activity_Main main = start();
		// The service the activity asked for is built and started by hand.
		Robolectric.buildService(MyRss.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
		ListView list = main.findViewById(R.id.listView);
		// Waits for both the news rows and the message dialog before printing.
		until(() -> list.getCount() > 0 && ShadowDialog.getLatestDialog() != null);
		View screen = main.getWindow().getDecorView();
		System.out.println("title: " + text(screen, R.id.title));
		// The banner is printed only while frm is visible.
		if (main.findViewById(R.id.frm).getVisibility() == View.VISIBLE)
			System.out.println("banner: " + setting().getString("ShowHtmlContent", ""));
		for (String item : menu(main))
			System.out.println("drawer: " + item);
		for (int i = 0; i < list.getCount(); i++) {
			News news = (News) list.getAdapter().getItem(i);
			System.out.println("news: " + news.date + "  " + news.title);
		}
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		System.out.println("dialog: " + text(dialog, R.id.txt_subject) + " / " + text(dialog, R.id.txt_msg));
	}
}
