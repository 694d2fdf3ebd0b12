/*
 * Drives the app's screens under Robolectric to check behaviour the user sees: lucky-number
 * generation and saving, the favorites list, paged and date-filtered draw history, premium gating
 * through the billing helper's inventory, menu navigation, launch-count dialogs, boot broadcasts
 * and the draw-time countdown. Most tests start MainActivity with start() or the base class's
 * startSynced(), switch tabs with selectTab(), act on views, then settle with waitFor before
 * asserting. The countdown tests pin Calendar.getInstance() with clockAt() only around the call
 * under test. SKUs made owned with IabHelper.ownSkuForTest() sit in a static set, so they show up
 * in every later inventory query until that set is cleared.
 */
package com.lorlavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.droidbyte.billing.util.IabHelper;
import com.lorlavan.model.DrawDate;
import com.lorlavan.model.FavoriteNumber;
import com.lorlavan.model.LorlavanManager;
import com.lorlavan.preferences.SettingsPreference;
import com.lorlavan.server.ServerOperations;
import com.lorlavan.services.UpdaterService;
import com.lorlavan.utilities.ConversionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalJobsTest extends AppTestBase {

	/**
	 * Text view ids of the six generated numbers in display order; the test checks index 5 against
	 * a smaller range than the first five.
	 */
	private static final int[] LUCKY_NUMBERS = { R.id.txtLuckyNumber1, R.id.txtLuckyNumber2, R.id.txtLuckyNumber3,
			R.id.txtLuckyNumber4, R.id.txtLuckyNumber5, R.id.txtLuckyNumber6 };

	/**
	 * Runs the full setup() lifecycle, then calls waitFor with an always-true condition as a
	 * settling step before callers inspect the screen.
	 */
	private static MainActivity start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> true);
		return activity;
	}

	/**
	 * Selects a tab by index on the support action bar, then settles so callers can look up the
	 * views of that section.
	 */
	private static void selectTab(MainActivity activity, int section) throws Exception {
		activity.getSupportActionBar().setSelectedNavigationItem(section);
		waitFor(() -> true);
	}

	/**
	 * The dialog must be an AlertDialog or the cast throws; only the positive button is pressed.
	 */
	private static void clickOk(Dialog dialog) throws Exception {
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	/**
	 * Only onPrepareOptionsMenu runs, on a fresh empty menu, so the upgrade item is found only
	 * when that method itself adds it.
	 */
	private static boolean menuHasUpgrade(MainActivity activity) {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.menu_upgrade) != null;
	}

	/**
	 * Gathers the message text of each dialog Robolectric recorded as shown, skipping dialogs
	 * without an android.R.id.message view; callers reset ShadowDialog between launches so the
	 * list covers one launch.
	 */
	private static List<String> shownMessages() {
		List<String> messages = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			View message = dialog.findViewById(android.R.id.message);
			if (message != null) {
				messages.add(textOf(dialog.getWindow().getDecorView(), android.R.id.message));
			}
		}
		return messages;
	}

	@Test
	public void luckyNumbersAreGeneratedAndAddedToFavoritesOnce() throws Exception {
		MainActivity main = start();
		selectTab(main, 2);
		ListView algorithms = (ListView) main.findViewById(R.id.lvAlgorithms);
		// Two algorithms are listed: position 1 opens the lucky-number screen, position 0 is the
		// premium one tested further down.
		assertEquals(2, algorithms.getAdapter().getCount());
		algorithms.performItemClick(null, 1, 1);

		// The click only records the start request; its intent is then used to build the
		// lucky-number screen directly.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AlgorithmLuckyNumberActivity.class.getName(), intent.getComponent().getClassName());
		final AlgorithmLuckyNumberActivity lucky = Robolectric.buildActivity(AlgorithmLuckyNumberActivity.class, intent)
				.setup().get();
		final Button add = (Button) lucky.findViewById(R.id.btnAddToFavoritesLuckyNumber);
		// Adding stays disabled until numbers exist, and generation finishes asynchronously, so
		// the test waits on the button becoming enabled.
		assertFalse(add.isEnabled());
		lucky.findViewById(R.id.btnGenerateLuckyNumber).performClick();
		waitFor(() -> add.isEnabled());

		List<Integer> numbers = new ArrayList<Integer>();
		for (int i = 0; i < 6; i++) {
			int n = Integer.parseInt(textOf(lucky.getWindow().getDecorView(), LUCKY_NUMBERS[i]));
			// The first five numbers must lie in 1..59 and the sixth in 1..35; for i = 5 the bound
			// becomes 35.
			assertTrue(n >= 1 && n <= (i < 5 ? 59 : 35));
			numbers.add(n);
		}

		add.performClick();
		// One add disables the button, so a second add can only be forced through the click
		// handler below.
		assertFalse(add.isEnabled());
		List<FavoriteNumber> favorites = LorlavanManager.getInstance(lucky).getFavorites();
		assertEquals(1, favorites.size());
		assertEquals(FavoriteNumber.FAVORITE_TYPE_LUCKY_NUMBER, favorites.get(0).getType());
		assertEquals(numbers, favorites.get(0).getNumbers());

		// The same numbers again are refused
		lucky.onClickAddFavorites(add);
		// Calling the handler directly bypasses the disabled button, so the refusal comes from the
		// duplicate check itself, and the stored list keeps its single entry.
		assertEquals(lucky.getString(R.string.error_duplicate_favorite), ShadowToast.getTextOfLatestToast());
		assertEquals(1, favorites.size());

		// Rotated during the wait: the dialog goes with the old screen, and no result reaches it
		ActivityController<AlgorithmLuckyNumberActivity> rotated = Robolectric
				.buildActivity(AlgorithmLuckyNumberActivity.class, intent).setup();
		// A second screen built from the same intent starts a generation; the latest dialog is
		// taken as the wait dialog it opens.
		rotated.get().findViewById(R.id.btnGenerateLuckyNumber).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		// Clearing toasts first means any toast seen at the end could only come from the abandoned
		// generation.
		ShadowToast.reset();
		rotated.recreate();
		assertFalse(wait.isShowing());
		// Sleeps 3.5 s of real time so a generation already under way can end before settling; no
		// toast may appear afterward.
		Thread.sleep(3500);
		waitFor(() -> true);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favoritesListNewestFirstAndDeleteOneOrAllAfterAsking() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LorlavanManager manager = LorlavanManager.getInstance(app);
		// Timestamps 1000, 2000 and 3000 fix the order: newest first puts the heat-map entry
		// starting with 13 at position 0, then 7, then 1.
		manager.saveFvorite(new FavoriteNumber(app, "1,2,3,4,5,6", FavoriteNumber.FAVORITE_TYPE_LUCKY_NUMBER, 1000));
		manager.saveFvorite(new FavoriteNumber(app, "7,8,9,10,11,12", FavoriteNumber.FAVORITE_TYPE_LUCKY_NUMBER, 2000));
		manager.saveFvorite(new FavoriteNumber(app, "13,14,15,16,17,18", FavoriteNumber.FAVORITE_TYPE_HEAT_MAP, 3000));

		MainActivity main = start();
		selectTab(main, MainActivity.SECTION_FAVORITES);
		ListView list = (ListView) main.findViewById(R.id.lvFavorites);
		assertEquals(3, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("13", textOf(newest, R.id.txtN1));
		// The type label is the heat-map string upper-cased.
		assertEquals(main.getString(R.string.txt_favorite_mode_heat_map).toUpperCase(), textOf(newest, R.id.txtFavType));
		assertEquals("7", textOf(list.getAdapter().getView(1, null, list), R.id.txtN1));

		// Clicking position 1, the entry starting with 7, asks before deleting; after OK the rows
		// read 13 then 1.
		list.performItemClick(null, 1, 1);
		AlertDialog confirm = dialogTagged(main, "Lorlavan+");
		assertEquals(main.getString(R.string.txt_confirm_delete_favorite), messageOf(confirm));
		clickOk(confirm);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("13", textOf(list.getAdapter().getView(0, null, list), R.id.txtN1));
		assertEquals("1", textOf(list.getAdapter().getView(1, null, list), R.id.txtN1));

		// Clearing all uses its own confirmation text and empties the list only after OK.
		shadowOf(main).clickMenuItem(R.id.menu_clear_favorites);
		confirm = dialogTagged(main, "Lorlavan+");
		assertEquals(main.getString(R.string.txt_confirm_delete_all_favorites), messageOf(confirm));
		clickOk(confirm);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void historyPagesAndNarrowsToTheFilteredDaysFromItsFirstPage() throws Exception {
		// startSynced(25) is expected to leave 25 draws: 20 rows on page 1 and 5 on page 2.
		MainActivity main = startSynced(25);
		selectTab(main, 1);
		ListView list = (ListView) main.findViewById(android.R.id.list);
		View next = main.findViewById(R.id.btnNext);
		View previous = main.findViewById(R.id.btnPrevious);
		View history = (View) list.getParent();
		assertEquals("Page 1/2", textOf(history, R.id.txtPageInfo));
		assertEquals(20, list.getAdapter().getCount());

		// Previous on the first page and a second Next on the last page both leave the page
		// unchanged.
		previous.performClick();
		assertEquals("Page 1/2", textOf(history, R.id.txtPageInfo));
		next.performClick();
		next.performClick();
		assertEquals("Page 2/2", textOf(history, R.id.txtPageInfo));
		assertEquals(5, list.getAdapter().getCount());

		// The filter is applied while page 2 shows; the result restarts at page 1 of 1 with the
		// three draws dated 1 to 9 December 2026.
		shadowOf(main).clickMenuItem(R.id.menu_filter_date);
		Dialog filter = dialogTagged(main, "Lorlavan+");
		((DatePicker) filter.findViewById(R.id.dpFrom)).updateDate(2026, Calendar.DECEMBER, 1);
		((DatePicker) filter.findViewById(R.id.dpTo)).updateDate(2026, Calendar.DECEMBER, 9);
		clickOk(filter);
		assertEquals("Page 1/1", textOf(history, R.id.txtPageInfo));
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void premiumAlgorithmNeedsThePremiumSkuWhichOnlyTheInventoryGrants() throws Exception {
		MainActivity main = start();
		selectTab(main, 2);
		ListView algorithms = (ListView) main.findViewById(R.id.lvAlgorithms);
		// Without premium, position 0 starts no activity and opens the upgrade dialog instead.
		algorithms.performItemClick(null, 0, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(messageOf(upgrade).startsWith("Thank you for using the free version"));

		// The billing stand-in answers unpaid
		upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the positive button the user is still not premium; IabHelper's purchase flow only
		// reports BILLING_UNAVAILABLE with a null purchase.
		waitFor(() -> true);
		assertFalse(LorlavanApp.self.isPremiumUser());
		assertTrue(menuHasUpgrade(main));

		// The owned SKU appears in the next inventory query; starting a new MainActivity lets the
		// app see it, after which the upgrade button and menu item are gone.
		IabHelper.ownSkuForTest(LorlavanApp.self.getSKUPremium());
		main = start();
		assertTrue(LorlavanApp.self.isPremiumUser());
		assertFalse(menuHasUpgrade(main));
		assertEquals(View.GONE, main.findViewById(R.id.btnUpgrade).getVisibility());

		selectTab(main, 2);
		((ListView) main.findViewById(R.id.lvAlgorithms)).performItemClick(null, 0, 0);
		// With premium the same click starts the web algorithm screen with the heat-map URL and
		// the upper-case name.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ServerOperations.URL_HEAT_MAP, intent.getStringExtra(AlgorithmWebActivity.PARAM_URL));
		assertEquals("HEAT MAP", intent.getStringExtra(AlgorithmWebActivity.PARAM_NAME));
		AlgorithmWebActivity web = Robolectric.buildActivity(AlgorithmWebActivity.class, intent).setup().get();
		waitFor(() -> true);
		assertEquals(ServerOperations.URL_HEAT_MAP,
				shadowOf((android.webkit.WebView) web.findViewById(R.id.wvHeatMap)).getLastLoadedUrl());

		// Another heat map screen loads its page only once its own refresh item exists
		ActivityController<AlgorithmWebActivity> other = Robolectric.buildActivity(AlgorithmWebActivity.class, intent)
				.create().start().resume();
		// setup() would also run postCreate and visible; stopping after resume leaves this WebView
		// with no URL loaded.
		assertNull(shadowOf((android.webkit.WebView) other.get().findViewById(R.id.wvHeatMap)).getLastLoadedUrl());
	}

	@Test
	public void menuItemsOpenTheirScreensAndUpReturnsToMain() throws Exception {
		MainActivity main = start();
		// getNextStartedActivity consumes the recorded intent, so each check sees only the intent
		// of the item just clicked.
		shadowOf(main).clickMenuItem(R.id.menu_how_to);
		assertEquals(HowToActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		assertEquals(SettingsPreference.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.menu_feedback);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Feedback is wrapped in a chooser whose inner intent is ACTION_SEND.
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(main).clickMenuItem(R.id.menu_promotions);
		waitFor(() -> true);
		// Promotions switches the pager instead of starting an activity.
		assertEquals(MainActivity.SECTION_APP_PROMOTIONS, main.mViewPager.getCurrentItem());

		// Only AlgorithmWebActivity is given an intent; it carries the heat-map URL and no name.
		Intent heatMap = new Intent().putExtra(AlgorithmWebActivity.PARAM_URL, ServerOperations.URL_HEAT_MAP);
		List<android.app.Activity> secondary = Arrays.asList(
				Robolectric.buildActivity(HowToActivity.class).setup().get(),
				Robolectric.buildActivity(SettingsPreference.class).setup().get(),
				Robolectric.buildActivity(WebNewsActivity.class).setup().get(),
				Robolectric.buildActivity(AlgorithmLuckyNumberActivity.class).setup().get(),
				Robolectric.buildActivity(AlgorithmWebActivity.class, heatMap).setup().get());
		// Each screen's home item must start MainActivity with FLAG_ACTIVITY_CLEAR_TOP set,
		// checked by masking the flags.
		for (android.app.Activity activity : secondary) {
			shadowOf(activity).clickMenuItem(android.R.id.home);
			Intent up = shadowOf(activity).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
			assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		}
	}

	@Test
	public void upgradeMessageFromTheSecondLaunchRatingOnTheThirdNeverUpgradeForPremium() throws Exception {
		// The upgrade text is matched as a substring of all messages joined, while the rating text
		// must equal a whole message.
		String upgrade = "Thank you for using the free version of Lorlavan Lottery Board!";
		Application app = RuntimeEnvironment.getApplication();
		String rate = app.getString(R.string.txt_msg_rate);

		// Each start() here counts as one more launch of the shared application: launch 1 shows no
		// upgrade text, launch 2 shows it without the rating, launch 3 shows the rating, launch 4
		// shows no upgrade.
		start();
		assertFalse(shownMessages().toString().contains(upgrade));
		// Resetting ShadowDialog confines shownMessages() to the next launch.
		ShadowDialog.reset();
		start();
		assertTrue(shownMessages().toString().contains(upgrade));
		assertFalse(shownMessages().contains(rate));
		ShadowDialog.reset();
		// Premium is granted before launch 3, so the last launch checks that premium users get no
		// upgrade message.
		IabHelper.ownSkuForTest(LorlavanApp.self.getSKUPremium());
		start();
		assertTrue(shownMessages().contains(rate));
		ShadowDialog.reset();
		start();
		assertFalse(shownMessages().toString().contains(upgrade));
	}

	@Test
	public void bootAndPackageReplacedStartTheUpdater() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Each broadcast must start UpdaterService; getNextStartedService consumes the intent, so
		// the second pass checks only its own.
		for (String action : new String[] { Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED }) {
			app.sendBroadcast(new Intent(action));
			waitFor(() -> true);
			Intent service = shadowOf(app).getNextStartedService();
			assertEquals(UpdaterService.class.getName(), service.getComponent().getClassName());
		}
	}

	/** Runs the check with the clock fixed at the given local time. */
	private static MockedStatic<Calendar> clockAt(int year, int month, int day, int hour, int minute) {
		// GregorianCalendar months are zero-based, so callers pass constants such as
		// Calendar.DECEMBER.
		final Calendar fixed = new GregorianCalendar(year, month, day, hour, minute);
		// CALLS_REAL_METHODS keeps every other Calendar static real; only getInstance() is
		// replaced.
		MockedStatic<Calendar> clock = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS);
		// Each call gets a clone, so code that moves its Calendar cannot shift the pinned time for
		// later calls; the mock must be closed, as the try-with-resources blocks do, or it stays
		// active on this thread.
		clock.when(Calendar::getInstance).thenAnswer(invocation -> fixed.clone());
		return clock;
	}

	@Test
	public void homeCountsDownToTheNextDrawAtNineteenHours() throws Exception {
		MainActivity main = startSynced(25);
		View home = main.findViewById(R.id.lblNextDrawingInfo).getRootView();
		// Thursday evening: the next draw is Saturday
		try (MockedStatic<Calendar> clock = clockAt(2026, Calendar.DECEMBER, 10, 20, 30)) {
			// updateUI runs inside the try so it reads the pinned time; the assertions after close
			// read text already set.
			main.updateUI();
		}
		assertEquals(String.format(main.getString(R.string.txt_main_next_drawing_sum_param), "SATURDAY, DECEMBER 12/2026"),
				textOf(home, R.id.lblNextDrawingInfo));
		// Thursday 10 December 20:30 to Saturday 12 December 19:00 is 46.5 hours: 1 day, 22 hours,
		// 30 minutes, shown as 1:22:30.
		assertEquals("1:22:30", textOf(home, R.id.txtDay) + textOf(home, R.id.txtHour) + textOf(home, R.id.txtMinute));

		// A draw day on the hour before 19:00: the draw is today
		try (MockedStatic<Calendar> clock = clockAt(2026, Calendar.DECEMBER, 9, 16, 0)) {
			main.updateUI();
		}
		assertEquals(String.format(main.getString(R.string.txt_main_next_drawing_sum_param), "WEDNESDAY, DECEMBER 09/2026"),
				textOf(home, R.id.lblNextDrawingInfo));
		// 16:00 to 19:00 on the same Wednesday is 3 hours: 0 days, 3 hours, 0 minutes.
		assertEquals("0:03:00", textOf(home, R.id.txtDay) + textOf(home, R.id.txtHour) + textOf(home, R.id.txtMinute));
	}

	@Test
	public void drawDateCountsFromEachPartOfTheWeek() {
		// Each row is {day of December 2026, hour, minute, expected days, hours, minutes}; Monday
		// 7th 10:15 to Wednesday 19:00 is 2 days 8 hours 45 minutes, and Saturday 12th 20:30 to
		// Wednesday 16th 19:00 is 3 days 22 hours 30 minutes.
		int[][] cases = {
				// Monday morning, before the first draw day
				{ 7, 10, 15, 2, 8, 45 },
				// Wednesday evening, after the first draw of the week
				{ 9, 20, 30, 2, 22, 30 },
				// Saturday evening, after the last draw of the week
				{ 12, 20, 30, 3, 22, 30 } };
		for (int[] c : cases) {
			try (MockedStatic<Calendar> clock = clockAt(2026, Calendar.DECEMBER, c[0], c[1], c[2])) {
				// The whole case serves as the failure message, and the arrays are compared as
				// strings.
				assertEquals(Arrays.toString(c), Arrays.toString(new int[] { c[3], c[4], c[5] }),
						Arrays.toString(new DrawDate().timeToNextDraw()));
			}
		}
	}

	@Test
	public void thousandsAreGroupedWithPaddedGroups() {
		// Groups after the first are padded to three digits: 1005 gives 1,005 and 12000070 gives
		// 12,000,070, while 999 has no separator.
		assertEquals("999", ConversionHelper.formatThousands(999));
		assertEquals("1,005", ConversionHelper.formatThousands(1005));
		assertEquals("12,000,070", ConversionHelper.formatThousands(12000070));
	}
}
