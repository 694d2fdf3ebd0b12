/*
 * Robolectric tests that drive MainActivity end to end against the local draw feed that
 * AppTestBase serves through the HTTP proxy setting, checking what the user sees: home numbers,
 * history paging, get-results dialogs, updater notifications, news, promotions and failure toasts.
 * Tests change the feed's copied data files with appendToFeed or direct writes to make new or
 * completed draws appear, and use holdFeed's latch to freeze requests while the activity is torn
 * down or the feed is stopped. Views are read through the pager adapter's fragments, and waitFor
 * runs the main looper until background work lands.
 */
package com.lorlavan;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlavan.dialogs.DateFilterDialogFragment;
import com.lorlavan.model.HistoryNumber;
import com.lorlavan.model.LorlavanManager;
import com.lorlavan.server.ServerOperations;
import com.lorlavan.services.UpdaterService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** The feed jobs, each run from its start through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest extends AppTestBase {

	/**
	 * One pipe-separated row in the format of draws.txt; appending it adds a draw newer than every
	 * draw in the copied data, and the test below swaps its date part to make a second new draw.
	 */
	private static final String NEW_DRAW = "2026-12-12 23:00:00|3,18,27,41,56,9||108000000|65070000|700000|700000|2,000,000|250,000";
	/**
	 * News titles in the order the list shows them; the November filter expects the two at indices
	 * 1 and 2.
	 */
	private static final List<String> ALL_NEWS = Arrays.asList("Holiday ticket sales", "Jackpot passes $85 million",
			"New draw schedule", "Jackpot won in California");

	@Test
	public void homeFirstSyncShowsNewestDrawThenHistoryListsEveryDrawOnce() throws Exception {
		// Built without startSynced so the wait below watches the home page fill in from the first
		// sync itself.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View home = page(activity, 0);
		waitFor(() -> textOf(home, R.id.lblWinningNumbers).equals("Winning numbers 12/09/2026"));
		assertEquals("14 34 42 51 57 34", numbersOn(home));

		LorlavanManager manager = LorlavanManager.getInstance(activity);
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		View draws = page(activity, 1);
		// With 25 draws and 20 rows per page the history shows two pages: 20 rows on the first and
		// 5 on the second.
		waitFor(() -> textOf(draws, R.id.txtPageInfo).equals("Page 1/2"));
		List<HistoryNumber> history = manager.getHistory();
		assertEquals(25, history.size());
		// Strictly falling dates prove both the newest-first order and that no draw was stored
		// twice.
		for (int i = 1; i < history.size(); i++) {
			assertTrue("newest first, each once", history.get(i - 1).getDate() > history.get(i).getDate());
		}
		ListView list = (ListView) draws.findViewById(android.R.id.list);
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("Wednesday, December 09, 2026", rowText(list, 0, R.id.txtHistDate));
		// Next moves to page two, whose last row (index 4) is the oldest draw.
		draws.findViewById(R.id.btnNext).performClick();
		assertEquals("Page 2/2", textOf(draws, R.id.txtPageInfo));
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Wednesday, September 16, 2026", rowText(list, 4, R.id.txtHistDate));
	}

	@Test
	public void firstSyncLeftWhileDownloadingStillSavesEveryDraw() throws Exception {
		// The gate holds the first sync's requests so the activity can be destroyed while the
		// download is still under way; opening it afterwards shows that the 25 draws are saved
		// without a live activity.
		CountDownLatch gate = holdFeed();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		LorlavanManager manager = LorlavanManager.getInstance(controller.get());
		controller.pause().stop().destroy();
		gate.countDown();
		waitFor(() -> manager.getHistory().size() == 25);
	}

	@Test
	public void getResultsSaysUpToDateThenDownloadsANewDrawAndAsksForInternetOffline() throws Exception {
		MainActivity activity = startSynced(25);
		// Right after a full sync the feed has nothing newer, so the dialog tagged Lorlavan Server
		// reports no data.
		shadowOf(activity).clickMenuItem(R.id.menu_get_results);
		AlertDialog dialog = dialogTagged(activity, "Lorlavan Server");
		assertEquals(activity.getString(R.string.txt_update_msg_no_data), messageOf(dialog));
		dialog.getButton(BUTTON_POSITIVE).performClick();

		// With a newer row on the feed the check reports an update; OK downloads it, the home page
		// moves to that draw and the history grows from 25 to 26.
		appendToFeed("draws.txt", NEW_DRAW);
		shadowOf(activity).clickMenuItem(R.id.menu_get_results);
		dialog = dialogTagged(activity, "Lorlavan Server");
		assertEquals(activity.getString(R.string.txt_update_msg_available), messageOf(dialog));
		dialog.getButton(BUTTON_POSITIVE).performClick();
		View home = page(activity, 0);
		waitFor(() -> textOf(home, R.id.lblWinningNumbers).equals("Winning numbers 12/12/2026"));
		assertEquals("3 18 27 41 56 9", numbersOn(home));
		assertEquals(26, LorlavanManager.getInstance(activity).getHistory().size());

		// The feed goes away once OK has closed the dialog: the failed download is told in a toast
		appendToFeed("draws.txt", NEW_DRAW.replace("2026-12-12", "2026-12-16"));
		shadowOf(activity).clickMenuItem(R.id.menu_get_results);
		dialog = dialogTagged(activity, "Lorlavan Server");
		assertEquals(activity.getString(R.string.txt_update_msg_available), messageOf(dialog));
		// The hold goes in only after the availability check has answered, so it catches just the
		// download started by OK; the gate opens after feed.stop, so the held request fails when
		// it is passed on.
		CountDownLatch gate = holdFeed();
		ShadowToast.reset();
		dialog.getButton(BUTTON_POSITIVE).performClick();
		// Waiting for the dialog fragment to be removed makes sure OK has been handled before the
		// feed goes down.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Lorlavan Server") == null);
		feed.stop();
		gate.countDown();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The failed download leaves the stored history at 26.
		assertEquals(26, LorlavanManager.getInstance(activity).getHistory().size());

		// With no active network, the menu item shows the no-connection message under tag
		// Lorlavan+ instead of contacting the server.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(activity).clickMenuItem(R.id.menu_get_results);
		assertEquals(activity.getString(R.string.txt_msg_internet), messageOf(dialogTagged(activity, "Lorlavan+")));
	}

	@Test
	public void updaterServiceNotifiesNewDrawAndTheNotificationOpensTheUpdateDialog() throws Exception {
		MainActivity activity = startSynced(25);
		appendToFeed("draws.txt", NEW_DRAW);
		// The service is only created; the test waits for the notification before destroying it.
		ServiceController<UpdaterService> service = Robolectric.buildService(UpdaterService.class).create();
		Notification notification = notificationPosted(activity, LorlavanManager.NOTIFICATION_UPDATE_ID);
		service.destroy();
		// The new-draw notification must carry the ongoing flag, so it cannot be swiped away.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// The intent saved in the notification's PendingIntent launches a second MainActivity,
		// which must open the update dialog with a Later button.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		AlertDialog dialog = dialogTagged(opened, "Lorlavan Updater Service");
		assertEquals(opened.getString(R.string.txt_update_msg_available), messageOf(dialog));
		assertEquals(opened.getString(R.string.txt_update_btn_later), dialog.getButton(BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void updaterServiceCompletesThePendingNewestDraw() throws Exception {
		MainActivity activity = startSynced(25);
		LorlavanManager manager = LorlavanManager.getInstance(activity);
		long id = manager.getCurrentInfo().getId();
		View home = page(activity, 0);
		// The newest draw in the copied data has its numbers but zero prize values, so the home
		// page shows the pending-results text instead of a jackpot.
		assertEquals(activity.getString(R.string.txt_msg_results_pending), textOf(home, R.id.txtJackpotValue));
		Path draws = feedData.toPath().resolve("draws.txt");
		// The pending row is rewritten in place with the same date and numbers but real prize
		// values, so the service has an existing draw to complete rather than a new one to add.
		Files.write(draws, new String(Files.readAllBytes(draws), UTF_8).replace("2026-12-09 23:00:00|14,34,42,51,57,34||0|0|0|0||",
				"2026-12-09 23:00:00|14,34,42,51,57,34|TX|109000000|65672500|701234|701233|1,000,000|250,000").getBytes(UTF_8));

		ServiceController<UpdaterService> service = Robolectric.buildService(UpdaterService.class).create();
		notificationPosted(activity, LorlavanManager.NOTIFICATION_UPDATE_PENDING_ID);
		service.destroy();
		// The home page switches from the pending text to the jackpot once the service has stored
		// the completed draw.
		waitFor(() -> textOf(home, R.id.txtJackpotValue).equals("Estimated jackpot: $109000000"));
		assertFalse(manager.getCurrentInfo().isPending());
		// Same id and still 25 draws: the pending draw was updated, not duplicated.
		assertEquals(id, manager.getCurrentInfo().getId());
		assertEquals(25, manager.getHistory().size());

		// Dropping the singleton forces a reload from the database, showing the completed values
		// were persisted without an extra row.
		resetSingleton(LorlavanManager.class);
		LorlavanManager reloaded = LorlavanManager.getInstance(activity);
		assertEquals("no extra row in the database", 25, reloaded.getHistory().size());
		assertEquals(109000000, reloaded.getCurrentInfo().getEstimatedJackpot());
	}

	@Test
	public void newsTabDownloadsRefreshesOpensAndFiltersByDate() throws Exception {
		MainActivity activity = startSynced(25);
		activity.getSupportActionBar().setSelectedNavigationItem(4);
		PullToRefreshListView ptr = (PullToRefreshListView) page(activity, 4).findViewById(R.id.ptr_listview_news);
		ListView list = ptr.getRefreshableView();
		// The first download brings four news; titles skips the pull-to-refresh header.
		waitFor(() -> titles(list).size() == 4);
		assertEquals(ALL_NEWS, titles(list));

		// A pull with nothing new on the feed toasts no_fresh_news and leaves the list as it was.
		pullDown(ptr);
		waitFor(() -> activity.getString(R.string.no_fresh_news).equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> !ptr.isRefreshing());
		assertEquals(ALL_NEWS, titles(list));

		// Adapter position 2 counts the header; the row there carries server id 3, which
		// WebNewsActivity receives under the extra name it reads and appends to URL_NEWS.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, list.getItemIdAtPosition(2));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebNewsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(3L, started.getLongExtra("", 0));
		WebNewsActivity web = Robolectric.buildActivity(WebNewsActivity.class, started).setup().get();
		assertEquals(ServerOperations.URL_NEWS + 3, shadowOf((WebView) web.findViewById(R.id.wvNews)).getLastLoadedUrl());

		shadowOf(activity).clickMenuItem(R.id.menu_filter_date);
		AlertDialog filter = dialogTagged(activity, "Lorlavan+");
		// With the News tab current, OK in this DateFilterDialogFragment narrows the news list
		// rather than the history.
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Lorlavan+") instanceof DateFilterDialogFragment);
		((DatePicker) filter.findViewById(R.id.dpFrom)).updateDate(2026, Calendar.NOVEMBER, 1);
		((DatePicker) filter.findViewById(R.id.dpTo)).updateDate(2026, Calendar.NOVEMBER, 30);
		filter.getButton(BUTTON_POSITIVE).performClick();
		// A filtered list shows an info bar fragment tagged info_fragment, and only the two
		// November news remain.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("info_fragment") != null);
		assertEquals(ALL_NEWS.subList(1, 3), titles(list));

		Fragment bar = activity.getSupportFragmentManager().findFragmentByTag("info_fragment");
		// The bar's delete icon clears the filter and removes the bar, bringing back all four
		// news.
		bar.getView().findViewById(R.id.iv_delete).performClick();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("info_fragment") == null);
		assertEquals(ALL_NEWS, titles(list));
	}

	@Test
	public void newsPagesCountOnlyTheNewsOfTheFilteredDays() throws Exception {
		// Twenty October news, ids 5 to 24, join the four copied ones for 24 in all, enough for
		// two pages.
		for (int id = 5; id <= 24; id++) {
			appendToFeed("news.txt", id + "|2026-10-01 10:00:00|Older news " + id + "|Text");
		}
		MainActivity activity = startSynced(25);
		activity.getSupportActionBar().setSelectedNavigationItem(4);
		View news = page(activity, 4);
		waitFor(() -> textOf(news, R.id.txtPageInfo).equals("1/2"));

		// Only November news pass the filter, and the page count follows the filtered set: one
		// page.
		filter(activity, Calendar.NOVEMBER);
		assertEquals("1/1", textOf(news, R.id.txtPageInfo));
	}

	@Test
	public void newsAndPromotionsLeftWhileDownloadingAreStillSaved() throws Exception {
		// The first sync is awaited before holding the feed, so the gate catches only the news and
		// promotions downloads started by opening tabs 4 and 5.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		LorlavanManager manager = LorlavanManager.getInstance(controller.get());
		waitFor(() -> manager.getHistory().size() == 25);
		CountDownLatch gate = holdFeed();
		controller.get().getSupportActionBar().setSelectedNavigationItem(4);
		controller.get().getSupportActionBar().setSelectedNavigationItem(5);
		controller.pause().stop().destroy();
		gate.countDown();
		// Both downloads finish after the activity is destroyed, and four news and two promotions
		// are still recorded.
		waitFor(() -> manager.getLastDownloadNews() == 4 && manager.getPromotionsTotal() == 2);
		// A short pause and one more looper pass let anything the finished tasks posted run inside
		// this test.
		Thread.sleep(200);
		waitFor(() -> true);
	}

	@Test
	public void promotionsTabListsPromotionsWithIconsAndOpensTheirStorePage() throws Exception {
		MainActivity activity = startSynced(25);
		activity.getSupportActionBar().setSelectedNavigationItem(5);
		ListView list = ((PullToRefreshListView) page(activity, 5).findViewById(R.id.ptr_lv_promotions)).getRefreshableView();
		List<View> rows = new ArrayList<>();
		// Icons arrive after the rows, so a row counts only once its icon drawable is set.
		waitFor(() -> {
			rows.clear();
			for (int i = 0; i < list.getChildCount(); i++) {
				ImageView icon = (ImageView) list.getChildAt(i).findViewById(R.id.iv_appIcon);
				if (icon != null && icon.getDrawable() != null) {
					rows.add(list.getChildAt(i));
				}
			}
			return rows.size() == 2;
		});
		List<String> opened = new ArrayList<>();
		for (View row : rows) {
			// Positions come from the row views because the pull-to-refresh header shifts the
			// indices.
			int position = list.getPositionForView(row);
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
			Intent view = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			// Each entry pairs the row's app name with the data of the VIEW intent it started, so
			// the check does not depend on row order.
			opened.add(textOf(row, R.id.tv_AppName) + " " + view.getDataString());
		}
		assertTrue(opened.containsAll(Arrays.asList("Number Picker market://details?id=com.example.numberpicker",
				"Ticket Checker market://details?id=com.example.ticketchecker")));

		// 22 promotions, newest order first: Next shows the second page's own items
		for (int order = 3; order <= 22; order++) {
			// Row 1 is the first item past the header, so page one must open with the highest
			// order and page two's first item must be one of the two promotions shown before the
			// refresh.
			appendToFeed("promotions.txt", order + "|App " + order + "|number_picker.png|https://example.com/app|More");
		}
		PullToRefreshListView ptr = (PullToRefreshListView) page(activity, 5).findViewById(R.id.ptr_lv_promotions);
		pullDown(ptr);
		waitFor(() -> !ptr.isRefreshing() && textOf(page(activity, 5), R.id.txtPageInfo).equals("1/2"));
		assertEquals("App 22", rowText(ptr.getRefreshableView(), 1, R.id.tv_AppName));
		page(activity, 5).findViewById(R.id.btnNext).performClick();
		assertEquals("2/2", textOf(page(activity, 5), R.id.txtPageInfo));
		assertEquals("Ticket Checker", rowText(ptr.getRefreshableView(), 1, R.id.tv_AppName));
	}

	@Test
	public void getResultsToastsLoadErrorWhenTheReplyIsNotJson() throws Exception {
		MainActivity activity = startSynced(25);
		// A server that answers HTML to every request is made the proxy, so the results check gets
		// a reply JSONParser cannot read as a JSON object, which the app reports with
		// error_load_history.
		HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		html.createContext("/", ex -> {
			byte[] body = "<html>not json</html>".getBytes(UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		html.start();
		try {
			// Only the proxy port changes; the host stays the loopback address set in AppTestBase,
			// and the finally block stops this server.
			System.setProperty("http.proxyPort", String.valueOf(html.getAddress().getPort()));
			shadowOf(activity).clickMenuItem(R.id.menu_get_results);
			waitFor(() -> activity.getString(R.string.error_load_history).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			html.stop(0);
		}
	}

	@Test
	public void firstSyncWithNoServerToastsConnectionError() throws Exception {
		// With the feed down before launch, the first sync fails with the connection error toast
		// and no current draw is stored.
		feed.stop();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> activity.getString(R.string.error_connection).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(LorlavanManager.getInstance(activity).getCurrentInfo());
	}

	/** A finger drags the list down from its top and lets go. */
	private static void pullDown(View view) {
		// Twenty moves of 20 pixels drag the list 400 pixels, from y 10 to y 410, and the finger
		// lifts at 300 ms.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int i = 1; i <= 20; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, 10 + 20 * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, 410, 0));
	}

	private static View page(MainActivity activity, int section) {
		// The fragment's view is used directly, so the section must already have been shown.
		return activity.mSectionsPagerAdapter.getItem(section).getView();
	}

	private static String numbersOn(View home) {
		String numbers = "";
		// The six winning-number fields in order, joined by single spaces.
		for (int id : new int[] { R.id.txtWn1, R.id.txtWn2, R.id.txtWn3, R.id.txtWn4, R.id.txtWn5, R.id.txtWn6 }) {
			numbers += " " + textOf(home, id);
		}
		return numbers.trim();
	}

	private static String rowText(ListView list, int position, int id) {
		// A fresh row view is built from the adapter rather than read from the list's children, so
		// rows off screen can be checked too.
		return textOf(list.getAdapter().getView(position, null, list), id);
	}

	/** The news titles the list shows, in order, past its pull-to-refresh header. */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		// No adapter means no titles; counting stops before any footer rows.
		int end = list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
		for (int i = list.getHeaderViewsCount(); i < end; i++) {
			titles.add(rowText(list, i, R.id.tvTitle));
		}
		return titles;
	}

	private static Notification notificationPosted(Context context, int id) throws Exception {
		ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		// Polls through waitFor, so a notification posted from a background task is found once it
		// appears.
		waitFor(() -> notifications.getNotification(id) != null);
		return notifications.getNotification(id);
	}
}
