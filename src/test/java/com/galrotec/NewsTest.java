/*
 * Checks the news list filled from the feed and cached by DatabaseHandler, the Jalali date
 * conversion, the warning dialog for each kind of load failure with its retry and back buttons,
 * and the Activity_View page that a tapped row opens.
 */
package com.galrotec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galrotec.lib.DatabaseHandler;
import com.galrotec.lib.PersianDate;
import com.galrotec.modal.News;

import checkerapi.CheckerServer;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The news list and the news page. */
public class NewsTest extends AppTest {

	private static ListView list(Activity_Main main) {
		return (ListView) main.findViewById(R.id.listView);
	}

	private static String warning() throws Exception {
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_msg);
	}

	/**
	 * The feed's 21 Mar 2013 date shows as 1392/01/01. The three rows are kept in the database, so
	 * a start with the server down still lists them.
	 */
	@Test
	public void listShowsTheServersNewsWithJalaliDatesAndKeepsThem() throws Exception {
		ListView list = list(start());
		until(() -> list.getCount() == 3);
		News first = (News) list.getAdapter().getItem(0);
		assertEquals("آغاز سال نو", first.title);
		assertEquals("1392/01/01", first.date);
		assertEquals("http://127.0.0.1:" + server.port() + "/pic3.png", first.image);
		assertEquals(3, new DatabaseHandler(org.robolectric.RuntimeEnvironment.getApplication()).getNews().size());
		server.stop();
		assertEquals(3, list(start()).getCount());
	}

	/**
	 * Traced for 21-03-2013: gy2 is 2014 and days is 1090980, which holds 90 cycles of 12053 (jy
	 * 1375, rest 6210) and 4 of 1461 (jy 1391, rest 366). The rest is over 365, so one more year
	 * gives 1392 with day 0, that is month 1, day 1. 20-03-2025 ends on day 30 of month 12 but
	 * 20-03-2026 on day 29.
	 */
	@Test
	public void jalaliDatesAcrossYearEndsAndLeapYears() {
		PersianDate date = new PersianDate();
		assertEquals("1391/12/15", date.Convert("05-03-2013"));
		assertEquals("1391/12/30", date.Convert("20-03-2013"));
		assertEquals("1392/01/01", date.Convert("21-03-2013"));
		assertEquals("1403/12/30", date.Convert("20-03-2025"));
		assertEquals("1404/12/29", date.Convert("20-03-2026"));
		assertEquals("1405/01/01", date.Convert("21-03-2026"));
		assertEquals("1403/10/11", date.Convert("31-12-2024"));
	}

	@Test
	public void warningsForEachFailureWithTryAgainAndBack() throws Exception {
		ListView list = list(start());
		until(() -> list.getCount() == 3);
		// With a date cut down to 21 Mar 2013 the start shows the no-news warning, yet the list
		// and the database keep the three earlier rows.
		feed("Thu, 21 Mar 2013 08:00:00 GMT", "21 Mar 2013");
		ListView kept = list(start());
		assertEquals("خبری برای نمایش وجود ندارد", warning());
		assertEquals(3, kept.getAdapter().getCount());
		assertEquals(3, new DatabaseHandler(org.robolectric.RuntimeEnvironment.getApplication()).getNews().size());

		ShadowDialog.reset();
		// Removing every item gives the same warning, and this time the list ends up empty.
		feed("(?s)<item>.*</item>", "");
		ListView emptied = list(start()); // its three cached rows
		assertEquals("خبری برای نمایش وجود ندارد", warning());
		assertEquals(0, emptied.getCount());

		ShadowDialog.reset();
		// Turning the app off on the server also ends in the no-news warning.
		panel("showapp", "false");
		start();
		assertEquals("خبری برای نمایش وجود ندارد", warning());

		ShadowDialog.reset();
		// The port is kept so the server restarted below answers the URL set in startServer; the
		// retry button then loads the three rows.
		int port = server.port();
		server.stop();
		ListView later = list(start());
		assertEquals("ارتباط با سرور برقرار نشد", warning());
		Files.copy(new java.io.File("stubs/data/feed.xml").toPath(), data.toPath().resolve("feed.xml"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		panel("showapp", "true");
		server = new CheckerServer(port, data);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_try).performClick();
		until(() -> later.getCount() == 3);

		ShadowDialog.reset();
		// Without a network the no-connection warning appears, and its back button closes the
		// dialog.
		offline();
		start();
		assertEquals("دسترسی شما به اینترنت قطع می باشد", warning());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_back).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Row 1 opens Activity_View with that row's extras, and its image arrives as a bitmap 64
	 * pixels wide. Share wraps the title and link in a chooser intent, back finishes the page, and
	 * a page built with ShowShare false hides the share button.
	 */
	@Test
	public void tappedRowOpensItsPage() throws Exception {
		Activity_Main main = start();
		ListView list = list(main);
		until(() -> list.getCount() == 3 && setting().contains("ShowShare"));
		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		Activity_View page = Robolectric.buildActivity(Activity_View.class, intent).setup().get();
		View root = page.getWindow().getDecorView();
		assertEquals("بازگشایی کتابخانه", text(root, R.id.txt_title));
		assertEquals("1391/12/15", text(root, R.id.txt_date));
		assertEquals("کتابخانه شهر پس از بازسازی باز شد.", text(root, R.id.txt_msg));
		android.widget.ImageView img = page.findViewById(R.id.img);
		until(() -> img.getDrawable() instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 64);
		page.findViewById(R.id.img_share).performClick();
		Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("بازگشایی کتابخانه\nhttp://127.0.0.1/news/2", share.getStringExtra(Intent.EXTRA_TEXT));
		page.findViewById(R.id.img_back).performClick();
		assertTrue(page.isFinishing());

		setting().edit().putBoolean("ShowShare", false).commit();
		page = Robolectric.buildActivity(Activity_View.class, intent).setup().get();
		assertEquals(View.GONE, page.findViewById(R.id.img_share).getVisibility());
	}
}
