/*
 * Drives the main screen under Robolectric against the test server: the check request at start and
 * how its answer shapes the drawer, banner and preferences; each drawer item's screen; the exit
 * and rating dialogs; and the contact form. Tests change the answer with panel() and then start a
 * new Activity_Main.
 */
package com.galrotec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galrotec.fragment.Fragment_About;
import com.galrotec.fragment.Fragment_Contact;
import com.galrotec.fragment.Fragment_List;
import com.galrotec.fragment.Fragment_Setting;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The main screen, its drawer and the screens it opens. */
public class MainTest extends AppTest {

	/**
	 * Clicks the drawer row at position, passing it as both position and id. It lets one looper
	 * pass run the resulting fragment change and returns whatever fragment then fills
	 * frame_container.
	 */
	private static Fragment open(Activity_Main main, int position) throws Exception {
		((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, position, position);
		until(() -> true);
		return main.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	/**
	 * With the server down, a start still shows the base four-item drawer with the news list and
	 * starts MyRss. The visit counter stays at 1 because no check answer arrives.
	 */
	@Test
	public void startsWithoutServer() {
		server.stop();
		Activity_Main main = start();
		assertEquals("اخبار", text(main.getWindow().getDecorView(), R.id.title));
		assertEquals(Arrays.asList("اخبار", "درباره ما", "تماس با ما", "خروج"), menu(main));
		assertTrue(main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof Fragment_List);
		assertEquals(MyRss.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		assertEquals(1, setting().getInt("count", 0));
	}

	/**
	 * The check request carries the visit count, 1 on a first start. The answer adds two drawer
	 * items, stores its flags, resets the count to 0 and shows the HTML banner; closing the banner
	 * stores ShowHtml as false.
	 */
	@Test
	public void startStoresAndAppliesTheCheckAnswer() throws Exception {
		Activity_Main main = start();
		// Waits for ShowSettings, a key stored from the answer, as the sign that the check
		// finished.
		until(() -> setting().contains("ShowSettings"));
		assertEquals("1", sent("check").get("log_visitcount"));
		assertEquals(Arrays.asList("اخبار", "درباره ما", "تماس با ما", "تنظیمات", "طراح اپلیکیشن", "خروج"), menu(main));
		assertTrue(setting().getBoolean("ShowShare", false));
		assertEquals("1", setting().getString("NewsShowPage", ""));
		assertEquals(0, setting().getInt("count", -1));
		View frm = main.findViewById(R.id.frm);
		assertEquals(View.VISIBLE, frm.getVisibility());
		assertTrue(shadowOf((android.webkit.WebView) main.findViewById(R.id.webView)).getLastLoadData().data.contains("خوش آمدید"));
		main.findViewById(R.id.img_close1).performClick();
		assertEquals(View.GONE, frm.getVisibility());
		assertFalse(setting().getBoolean("ShowHtml", true));
	}

	/** Starts the main screen and waits for the check answer's menu and the news. */
	private static Activity_Main ready(String item) throws Exception {
		Activity_Main main = start();
		// Waits for both the answer's drawer item and all three feed rows, so neither is asserted
		// while still loading.
		until(() -> menu(main).contains(item) && ((ListView) main.findViewById(R.id.listView)).getCount() == 3);
		return main;
	}

	/**
	 * With ShowSettings off, position 3 holds the designer page and position 4 the exit item. With
	 * ShowSettings on and HiddenPage off, the settings screen takes position 3 and exit stays at
	 * 4.
	 */
	@Test
	public void drawerOpensEachItemsScreen() throws Exception {
		panel("ShowSettings", "false");
		Activity_Main main = ready("طراح اپلیکیشن");
		View drawer = main.findViewById(R.id.list_slidermenu);
		main.findViewById(R.id.img_drawer).performClick();
		assertEquals(View.VISIBLE, drawer.getVisibility());
		main.findViewById(R.id.img_drawer).performClick();
		assertEquals(View.GONE, drawer.getVisibility());

		assertTrue(open(main, 1) instanceof Fragment_About);
		assertTrue(open(main, 2) instanceof Fragment_Contact);
		assertEquals(View.GONE, open(main, 3).getView().findViewById(R.id.textView2).getVisibility());
		assertEquals("درباره نرم افزار", text(main.getWindow().getDecorView(), R.id.title));
		// Written straight to preferences; Fragment_MyPage reads the flag on each opening, so
		// reopening position 3 shows textView2.
		setting().edit().putBoolean("HiddenPartInHiddenPage", true).commit();
		assertEquals(View.VISIBLE, open(main, 3).getView().findViewById(R.id.textView2).getVisibility());
		open(main, 4);
		assertEquals("می خواهید از برنامه خارج شوید؟", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_error));
		assertTrue(open(main, 0) instanceof Fragment_List);

		panel("ShowSettings", "true");
		panel("HiddenPage", "false");
		main = ready("تنظیمات");
		Fragment settings = open(main, 3);
		assertTrue(settings instanceof Fragment_Setting);
		View toggle = settings.getView().findViewById(R.id.ch_en);
		toggle.performClick();
		assertFalse(setting().getBoolean("notify", true));
		toggle.performClick();
		assertTrue(setting().getBoolean("notify", false));
		ShadowDialog.reset();
		open(main, 4);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Back asks before leaving: no closes the dialog and keeps the process alive, while yes stores
	 * first as false and kills the process.
	 */
	@Test
	public void exitAsksFirst() {
		server.stop();
		Activity_Main main = start();
		main.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_no).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		main.onBackPressed();
		dialog.findViewById(R.id.btn_ok).performClick();
		assertFalse(setting().getBoolean("first", true));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * The form checks name, email, mobile and message in that order, and each click reports the
	 * first bad field; a valid form is posted with type contact.
	 */
	@Test
	public void contactChecksEachFieldThenSends() throws Exception {
		View form = open(start(), 2).getView();
		EditText name = form.findViewById(R.id.edt_name), email = form.findViewById(R.id.edt_email),
				mobile = form.findViewById(R.id.edt_mobile), matn = form.findViewById(R.id.edt_matn);
		View send = form.findViewById(R.id.btn_send);
		send.performClick();
		assertEquals("نام معتبر نیست", name.getError().toString());
		name.setText("علی");
		email.setText("ali@example");
		send.performClick();
		assertEquals("ایمیل معتبر نیست", email.getError().toString());
		email.setText("ali@example.com");
		// Ten digits are rejected; the eleven-digit number below passes.
		mobile.setText("0912123456");
		send.performClick();
		assertEquals("شماره موبایل معتبر نیست", mobile.getError().toString());
		mobile.setText("09121234567");
		send.performClick();
		assertEquals("پیام خود را وارد کنید", matn.getError().toString());

		matn.setText("سلام");
		send.performClick();
		until(() -> ShadowToast.showedToast("پیام شما دریافت شد"));
		Map<String, String> contact = sent("contact");
		// The form keys differ from the field names: mail for email, phone for mobile and text for
		// the message.
		assertEquals(Arrays.asList("علی", "ali@example.com", "09121234567", "سلام"),
				Arrays.asList(contact.get("name"), contact.get("mail"), contact.get("phone"), contact.get("text")));
		assertEquals(View.GONE, form.findViewById(R.id.progressBar).getVisibility());
		// A single space gets the send-failure toast rather than a field error.
		matn.setText(" ");
		send.performClick();
		until(() -> ShadowToast.showedToast("خطا در ارسال پیام"));
		offline();
		// The connection check runs before any request, so its toast is there without waiting.
		send.performClick();
		assertTrue(ShadowToast.showedToast("دسترسی شما به اینترنت قطع می باشد"));
	}

	/**
	 * With first already false, a start offers the rating dialog. No dismisses it; yes opens
	 * Activity_Rate, where lay_4 posts rate 3, stores rated, thanks the user and finishes, and
	 * later starts offer no dialog.
	 */
	@Test
	public void rateIsOfferedAfterAConfirmedExitUntilRated() throws Exception {
		setting().edit().putBoolean("first", false).commit();
		start();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_no).performClick();
		assertFalse(dialog.isShowing());

		Activity_Main main = start();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		Activity_Rate rate = Robolectric.buildActivity(Activity_Rate.class, intent).setup().get();
		rate.findViewById(R.id.lay_4).performClick();
		until(rate::isFinishing);
		assertEquals("3", sent("rating").get("rate"));
		assertTrue(setting().getBoolean("rated", false));
		assertTrue(ShadowToast.showedToast("از امتیاز شما سپاسگزاریم"));
		ShadowDialog.reset();
		start();
		assertNull(ShadowDialog.getLatestDialog());

		offline();
		Robolectric.buildActivity(Activity_Rate.class).setup().get().findViewById(R.id.lay_1).performClick();
		assertTrue(ShadowToast.showedToast("دسترسی شما به اینترنت قطع می باشد"));
	}
}
