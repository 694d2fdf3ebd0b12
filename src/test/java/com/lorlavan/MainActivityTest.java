/*
 * Checks MainActivity's tab structure and lifecycle under Robolectric: the six action-bar tabs map
 * to their pager positions and fragments, date filters still work after the activity is recreated,
 * and destroying the activity leaves no task on the main looper. Each test first waits, through
 * the base class's waitFor, on data the manager loads after start-up.
 */
package com.lorlavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.lorlavan.fragments.AlgorithmsFragment;
import com.lorlavan.fragments.DrawsFragment;
import com.lorlavan.fragments.FavoritesFragment;
import com.lorlavan.fragments.HomeFragment;
import com.lorlavan.fragments.NewsFragmet;
import com.lorlavan.fragments.PromotionsFragment;
import com.lorlavan.model.LorlavanManager;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

	@Test
	public void startsWithSixTabsEachShowingItsFragment() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(activity.getApplication() instanceof LorlavanApp);
		waitFor(() -> LorlavanManager.getInstance(activity).getCurrentInfo() != null);

		ActionBar actionBar = activity.getSupportActionBar();
		assertEquals(6, actionBar.getTabCount());

		// fragments[i] and views[i] pair each tab index with its fragment class and a view id its
		// layout must contain.
		Class<?>[] fragments = { HomeFragment.class, DrawsFragment.class, AlgorithmsFragment.class,
				FavoritesFragment.class, NewsFragmet.class, PromotionsFragment.class };
		int[] views = { R.id.lblWinningNumbers, android.R.id.list, R.id.lvAlgorithms, R.id.lvFavorites,
				R.id.ptr_listview_news, R.id.ptr_lv_promotions };
		for (int i = 0; i < fragments.length; i++) {
			actionBar.setSelectedNavigationItem(i);
			waitFor(() -> true);
			// Selecting tab i must move the pager to item i.
			assertEquals(i, activity.mViewPager.getCurrentItem());
			Fragment fragment = activity.mSectionsPagerAdapter.getItem(i);
			assertEquals(fragments[i], fragment.getClass());
			assertNotNull(fragment.getView().findViewById(views[i]));
		}
	}

	@Test
	public void recreatedActivityKeepsItsTabsAndDateFilters() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Waits for 25 history entries, then for four downloaded news, before filtering; the
		// info_fragment tag marks the filter bar being added.
		waitFor(() -> LorlavanManager.getInstance(controller.get()).getHistory().size() == 25);
		controller.get().getSupportActionBar().setSelectedNavigationItem(MainActivity.SECTION_NEWS);
		waitFor(() -> LorlavanManager.getInstance(controller.get()).getLastDownloadNews() == 4);
		filter(controller.get(), Calendar.NOVEMBER);
		waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("info_fragment") != null);

		// recreate() rebuilds the activity, and controller.get() then returns the new instance,
		// which is used from here on.
		controller.recreate();
		MainActivity activity = controller.get();
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		filter(activity, Calendar.DECEMBER);
		View history = activity.findViewById(R.id.txtPageInfo).getRootView();
		// A December filter on the history tab of the rebuilt activity fits on one page.
		assertEquals("Page 1/1", textOf(history, R.id.txtPageInfo));

		activity.getSupportActionBar().setSelectedNavigationItem(MainActivity.SECTION_NEWS);
		filter(activity, Calendar.OCTOBER);
		waitFor(() -> true);
		View bar = activity.getSupportFragmentManager().findFragmentByTag("info_fragment").getView();
		assertEquals(View.VISIBLE, bar.getVisibility());
		// An October filter spans the whole month, shown in the bar as 10/01/26 to 10/31/26.
		assertEquals("FROM 10/01/26 - TO 10/31/26", textOf(bar, R.id.tv_information_filter));
	}

	@Test
	public void destroyedActivityLeavesNoAdTimerRunning() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> LorlavanManager.getInstance(controller.get()).getHistory().size() == 25);
		controller.pause().stop().destroy();
		// Idling four minutes of looper time runs any delayed tasks; Duration.ZERO from
		// getNextScheduledTaskTime means none remain, so no repeating timer outlived destroy.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

}
