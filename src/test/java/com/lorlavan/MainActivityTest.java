package com.lorlavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.lorlavan.fragments.AlgorithmsFragment;
import com.lorlavan.fragments.DrawsFragment;
import com.lorlavan.fragments.FavoritesFragment;
import com.lorlavan.fragments.HomeFragment;
import com.lorlavan.fragments.NewsFragmet;
import com.lorlavan.fragments.PromotionsFragment;
import com.lorlavan.model.LorlavanManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

	@Test
	public void startsWithSixTabsEachShowingItsFragment() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(activity.getApplication() instanceof LorlavanApp);
		waitFor(() -> LorlavanManager.getInstance(activity).getCurrentInfo() != null);

		ActionBar actionBar = activity.getSupportActionBar();
		assertEquals(6, actionBar.getTabCount());

		Class<?>[] fragments = { HomeFragment.class, DrawsFragment.class, AlgorithmsFragment.class,
				FavoritesFragment.class, NewsFragmet.class, PromotionsFragment.class };
		int[] views = { R.id.lblWinningNumbers, android.R.id.list, R.id.lvAlgorithms, R.id.lvFavorites,
				R.id.ptr_listview_news, R.id.ptr_lv_promotions };
		for (int i = 0; i < fragments.length; i++) {
			actionBar.setSelectedNavigationItem(i);
			waitFor(() -> true);
			assertEquals(i, activity.mViewPager.getCurrentItem());
			Fragment fragment = activity.mSectionsPagerAdapter.getItem(i);
			assertEquals(fragments[i], fragment.getClass());
			assertNotNull(fragment.getView().findViewById(views[i]));
		}
	}
}
