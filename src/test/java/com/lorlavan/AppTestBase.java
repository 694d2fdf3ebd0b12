package com.lorlavan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.droidbyte.billing.util.IabHelper;
import com.lorlavan.model.LorlavanManager;
import com.lorlavan.server.ServerOperations;

import com.sun.net.httpserver.HttpServer;

import drawfeed.DrawFeedServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Starts each test from fresh singletons, with the draw feed stand-in serving a copy of
 * stubs/drawfeed/data through the JVM's HTTP proxy setting.
 */
public abstract class AppTestBase {

	protected File feedData;
	protected DrawFeedServer feed;
	private HttpServer hold;

	@Before
	public void startFeed() throws Exception {
		// Static singletons are cleared so that no manager or server state from an earlier test
		// reaches this one.
		resetSingleton(LorlavanManager.class);
		resetSingleton(ServerOperations.class);
		IabHelper.resetForTest();

		// Each test edits its own copy, so appendToFeed never changes stubs/drawfeed/data.
		feedData = Files.createTempDirectory("feed").toFile();
		copy(new File("stubs/drawfeed/data"), feedData);
		feed = new DrawFeedServer(feedData);
		// The proxy properties send every HttpURLConnection of the app to the feed, whatever host
		// its URLs name. The port the feed reports from start is the one used.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(feed.start(0)));
	}

	@After
	public void stopFeed() {
		// The hold server, if a test started one, is stopped as well.
		feed.stop();
		if (hold != null) {
			hold.stop(0);
		}
	}

	/** Holds each request to the feed until the returned latch is counted down, then passes it on. */
	protected CountDownLatch holdFeed() throws IOException {
		final CountDownLatch gate = new CountDownLatch(1);
		// The feed's port is read before the proxy port is pointed at the hold server below.
		// Otherwise the hold server would forward requests to itself.
		final Proxy feedProxy = new Proxy(Proxy.Type.HTTP,
				new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")));
		hold = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets several held requests wait on the gate at once without blocking one
		// another.
		hold.setExecutor(Executors.newCachedThreadPool());
		hold.createContext("/", ex -> {
			try {
				gate.await();
				// Through a proxy the request URI is absolute, so it can be opened again through
				// the feed. If the feed has been stopped, the IOException skips the response, and
				// the closed exchange reaches the app as a failed connection.
				HttpURLConnection c = (HttpURLConnection) ex.getRequestURI().toURL().openConnection(feedProxy);
				byte[] body = c.getInputStream().readAllBytes();
				ex.sendResponseHeaders(c.getResponseCode(), body.length);
				ex.getResponseBody().write(body);
			} catch (InterruptedException e) {
				// Restores the interrupt flag; the exchange is still closed below.
				Thread.currentThread().interrupt();
			} finally {
				ex.close();
			}
		});
		hold.start();
		// From here on, the app's requests go to the hold server.
		System.setProperty("http.proxyPort", String.valueOf(hold.getAddress().getPort()));
		return gate;
	}

	private static void copy(File from, File to) throws IOException {
		to.mkdirs();
		// from must be an existing directory; for anything else listFiles gives null.
		for (File f : from.listFiles()) {
			if (f.isDirectory()) {
				copy(f, new File(to, f.getName()));
			} else {
				Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	protected static void resetSingleton(Class<?> type) throws Exception {
		Field instance = type.getDeclaredField("instance");
		instance.setAccessible(true);
		// The class must declare a static field named "instance"; it is set to null, so the next
		// getInstance builds a new one.
		instance.set(null, null);
	}

	/** Adds a line to one of the feed's data files, as a person editing it would. */
	protected void appendToFeed(String file, String line) throws IOException {
		// Opened in append mode, so the existing lines stay.
		FileWriter writer = new FileWriter(new File(feedData, file), true);
		writer.write(line + "\n");
		writer.close();
	}

	/** Starts the app and waits until its first sync has saved every draw of the feed. */
	protected static MainActivity startSynced(final int draws) throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// draws is the number of draws the feed holds, 25 in the stub data.
		waitFor(() -> LorlavanManager.getInstance(activity).getHistory().size() == draws);
		return activity;
	}

	/** Waits for the dialog fragment with that tag to show its dialog. */
	protected static AlertDialog dialogTagged(final MainActivity activity, final String tag) throws Exception {
		waitFor(() -> {
			Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
			return f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
					&& ((DialogFragment) f).getDialog().isShowing();
		});
		return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	protected static String messageOf(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	protected static String textOf(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Filters the shown tab on the whole of one month of 2026 through the menu's date filter. */
	protected static void filter(MainActivity activity, int month) throws Exception {
		shadowOf(activity).clickMenuItem(R.id.menu_filter_date);
		AlertDialog filter = dialogTagged(activity, "Lorlavan+");
		// Used only for the month's length: November 2026 gives 30.
		Calendar last = new GregorianCalendar(2026, month, 1);
		((DatePicker) filter.findViewById(R.id.dpFrom)).updateDate(2026, month, 1);
		((DatePicker) filter.findViewById(R.id.dpTo)).updateDate(2026, month, last.getActualMaximum(Calendar.DAY_OF_MONTH));
		filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper once, so the work the OK button posted is done.
		waitFor(() -> true);
	}

	/** Runs the main looper until the condition holds, while background tasks go on. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// A 15 s deadline, after which the test fails with "timed out".
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs what is queued on the main thread. Background tasks keep going during the 20 ms
			// sleeps.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
