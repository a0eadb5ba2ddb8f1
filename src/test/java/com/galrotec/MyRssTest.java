/*
 * Starts MyRss directly under Robolectric against the test server and checks its notifications: id
 * 443 for news, 444 for an update and 445 for a message. It also checks how an open Activity_Main
 * shows the message as a dialog and ends the process when the server turns the app off.
 */
package com.galrotec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowProcess;

/** The background service and what the open main screen does with its news. */
public class MyRssTest extends AppTest {

	private static NotificationManager manager() {
		return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf(manager());
	}

	private static Intent opens(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	/**
	 * Waits until the server has received count more requests than it had on entry, so that many
	 * service requests pass after a change.
	 */
	private void rounds(int count) throws Exception {
		int before = server.received.size();
		until(() -> server.received.size() >= before + count);
	}

	/**
	 * A lastDate before the feed's items lets the first round post all three notifications. With
	 * notify off, a new message id 2 posts no 445 and the stored id stays 1. The last rounds only
	 * check that requests go on after a bad item date and an empty feed.
	 */
	@Test
	public void serviceNotifiesOfMessagesUpdatesAndNews() throws Exception {
		setting().edit().putString("lastDate", "2013-03-01 00:00:00").commit();
		Robolectric.buildService(MyRss.class).create().startCommand(0, 1);
		File update = new File(Environment.getExternalStorageDirectory(), "Download/news-2.apk");
		until(() -> notifications().getNotification(444) != null);
		assertEquals("1", sent("Check_Update_Notify").get("version"));

		Notification message = notifications().getNotification(445);
		assertEquals("پیام جدید", message.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Activity_Main.class.getName(), opens(message).getComponent().getClassName());
		assertEquals("نسخه تازه برنامه آماده است.", setting().getString("content", ""));
		assertFalse(setting().getBoolean("viewed", true));

		// The service saved the update file under Download as news-2.apk, and notification 444
		// opens that file's path.
		assertEquals("PK\0\0placeholder update file\n", new String(java.nio.file.Files.readAllBytes(update.toPath())));
		assertEquals(update.getPath(), opens(notifications().getNotification(444)).getData().getPath());

		Notification news = notifications().getNotification(443);
		assertEquals("آغاز سال نو", news.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Activity_Main.class.getName(), opens(news).getComponent().getClassName());

		manager().cancelAll();
		setting().edit().putBoolean("notify", false).commit();
		panel("notify_id", "2");
		rounds(2);
		assertNull(notifications().getNotification(445));
		assertEquals(1, setting().getInt("id", 0));

		feed("Thu, 21 Mar 2013 08:00:00 GMT", "21 Mar 2013");
		rounds(2);
		feed("(?s)<item>.*</item>", "");
		rounds(2);
	}

	/**
	 * A BROADCAST_ACTION broadcast makes an open Activity_Main show a dialog. A message from the
	 * service then shows there, marked viewed, instead of as notification 445, and turning showapp
	 * off ends the process.
	 */
	@Test
	public void openMainScreenShowsTheMessageAndClosesWhenTheAppIsOff() throws Exception {
		Activity_Main main = start();
		main.sendBroadcast(new Intent(MyRss.BROADCAST_ACTION));
		until(() -> ShadowDialog.getLatestDialog() != null);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		ShadowDialog.reset();
		Robolectric.buildService(MyRss.class).create().startCommand(0, 1);
		until(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("پیام جدید", text(dialog.getWindow().getDecorView(), R.id.txt_subject));
		assertEquals("نسخه تازه برنامه آماده است.", text(dialog.getWindow().getDecorView(), R.id.txt_msg));
		assertTrue(setting().getBoolean("viewed", false));
		assertNull(notifications().getNotification(445));

		panel("showapp", "false");
		until(() -> ShadowProcess.wasKilled(Process.myPid()));
	}
}
