package com.galrotec;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import checkerapi.CheckerServer;
import com.galrotec.modal.DrawerItem;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs each test against the checker API stand-in, on a copy of stubs/data that a test may edit. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected CheckerServer server;
	protected File data;
	/**
	 * Read when the test object is built, before startServer changes the default, so stop can
	 * restore it.
	 */
	private final Locale locale = Locale.getDefault();

	/** Runs as on a Persian phone, whose default locale is Persian. */
	@Before
	public void startServer() throws Exception {
		Locale.setDefault(new Locale("fa", "IR"));
		// A fresh copy per test, so panel and feed edits reach neither stubs/data nor other tests.
		data = folder.newFolder();
		for (File file : new File("stubs/data").listFiles())
			Files.copy(file.toPath(), new File(data, file.getName()).toPath());
		// Port 0 lets the socket pick a free port. server.port() gives the one in use.
		server = new CheckerServer(0, data);
		// A static field, set before any activity starts, so every request of the app goes to this
		// server.
		Activity_Main.URL = "http://127.0.0.1:" + server.port() + "/news-application/checkerapi.php?awappapi=YOUR_APP_ID";
	}

	@After
	public void stop() {
		Locale.setDefault(locale);
		server.stop();
		// under Robolectric SystemClock.sleep returns at once, so a started MyRss loop spins until stopped
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof MyRss.my_loop)
				((MyRss.my_loop) thread).running = false;
	}

	/** Sets a value of the builder panel, as its owner would. */
	protected void panel(String key, String value) throws Exception {
		Path file = data.toPath().resolve("settings.properties");
		Properties panel = new Properties();
		try (Reader in = Files.newBufferedReader(file)) {
			panel.load(in);
		}
		panel.setProperty(key, value);
		try (Writer out = Files.newBufferedWriter(file)) {
			panel.store(out, null);
		}
	}

	/** Rewrites the feed, as its publisher would. */
	protected void feed(String regex, String replacement) throws Exception {
		Path file = data.toPath().resolve("feed.xml");
		// replaceAll takes a regex, and "$" and "\" in the replacement are special.
		Files.write(file, new String(Files.readAllBytes(file), UTF_8).replaceAll(regex, replacement).getBytes(UTF_8));
	}

	/** The last form of that type that reached the stand-in. */
	protected Map<String, String> sent(String type) {
		Map<String, String> last = null;
		// The last matching form wins. The result is null when no form of that type arrived.
		for (Map<String, String> form : server.received)
			if (type.equals(form.get("type")))
				last = form;
		return last;
	}

	/** The titles of the drawer's items. */
	protected static List<String> menu(Activity_Main main) {
		ListAdapter adapter = ((ListView) main.findViewById(R.id.list_slidermenu)).getAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(((DrawerItem) adapter.getItem(i)).title);
		return titles;
	}

	protected static Activity_Main start() {
		return Robolectric.buildActivity(Activity_Main.class).setup().get();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static SharedPreferences setting() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	protected static void offline() {
		// No active network makes ConnectionDetector report offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Runs the main looper, while the app's threads and the stand-in work, until the condition holds (10 s at most). */
	protected static void until(BooleanSupplier condition) throws Exception {
		// 500 rounds × 20 ms gives 10 s. The assert after the loop tests once more, so a condition
		// that turns true at the very end still passes.
		for (int i = 0; i < 500; i++) {
			// Runs the work that background threads posted to the main thread, such as UI updates.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
