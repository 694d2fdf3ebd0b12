/*
 * Hosts a six-page tabbed pager of lottery sections and connects it to the action bar, the options
 * menus, a data-update broadcast, ads, a rating prompt and in-app billing for a premium upgrade.
 * Pager swipes and tab taps drive each other: selecting a page sets the tab, the menu resource and
 * the title, and selecting a tab moves the pager. The activity keeps references to the section
 * fragments so that broadcasts and filter dialogs can refresh them. The adapter's getItem fills
 * these references, or onAttachFragment does after re-creation. Premium state is stored in the
 * application object: billing callbacks write it through saveData, and updateUi rebuilds the menu
 * and the upgrade button from it.
 */
package com.lorlavan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.droidbyte.billing.util.IabHelper;
import com.droidbyte.billing.util.IabResult;
import com.droidbyte.billing.util.Inventory;
import com.droidbyte.billing.util.Purchase;
import com.lorlavan.dialogs.ConfirmDeleteFavsDialogFragment;
import com.lorlavan.dialogs.ConfirmInternetDialogFragment;
import com.lorlavan.dialogs.DateFilterDialogFragment;
import com.lorlavan.dialogs.UpdateStatusDialogFragment;
import com.lorlavan.fragments.AlgorithmsFragment;
import com.lorlavan.fragments.DrawsFragment;
import com.lorlavan.fragments.FavoritesFragment;
import com.lorlavan.fragments.HomeFragment;
import com.lorlavan.fragments.NewsFragmet;
import com.lorlavan.fragments.PromotionsFragment;
import com.lorlavan.model.LorlavanManager;
import com.lorlavan.preferences.SettingsPreference;
import com.lorlavan.utilities.SystemConfiguration;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.tjeannin.apprate.AppRate;

import org.json.JSONException;

public class MainActivity extends SherlockFragmentActivity implements
		ActionBar.TabListener {
	
	/**
	 * Log tag for the billing, upgrade and alert messages.
	 */
	static final String TAG = "MyLotteryBoard";

	/**
	 * Created in onCreate; its getCount also sets how many tabs are added.
	 */
	SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * Intent extra key read in onCreate; its value chooses the starting section, and 0 opens the
	 * update status dialog instead of selecting a tab.
	 */
	public static final String PARAM_SECTION = "section";
	/**
	 * Section constants are pager positions and tab indices at the same time, so they must stay
	 * within 0 to 5 to match getCount.
	 */
	public static final int SECTION_HOME_UPDATE = 0;
	public static final int SECTION_APP_PROMOTIONS = 5;
	private static final int SECTION_HISTORY = 1;
	private static final int SECTION_LUCKY_NUMERS = 2;
	public static final int SECTION_FAVORITES = 3;	
	public static final int SECTION_NEWS = 4;
	/**
	 * Set by update() and dismissed and cleared by the update task's onPostExecute.
	 */
	private ProgressDialog pd;
	private LorlavanApp lorlavanApp;
	/**
	 * Menu resource inflated by onPrepareOptionsMenu; page selection and updateUi recompute it.
	 */
	private int menuId;

	/**
	 * Stays null until getItem creates the page or onAttachFragment reattaches it, so most callers
	 * check for null first.
	 */
	private HomeFragment frHome;
	private DrawsFragment frDraws;
	private AlgorithmsFragment frLuckyNumbers;
	private FavoritesFragment frFavorites;
	private NewsFragmet frNews;
	private PromotionsFragment frPromotions;
	/**
	 * Registered only between onResume and onPause; each update broadcast restarts the manager's
	 * service and refreshes the home and draws pages.
	 */
	private BroadcastReceiver dataUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			LorlavanManager.getInstance(ctx).startService();
			updateUI();
		}
	};
	private IntentFilter iFilter;
	public ViewPager mViewPager;
	private StartAppAd startAppAd = new StartAppAd(this);
	/**
	 * Cleared in onPause and set in onResume, so the repeating interstitial is shown only while
	 * the activity is in front.
	 */
	private boolean appResumed = true;
	/**
	 * Main-thread handler that owns the repeating ad runnable; onDestroy removes all of its
	 * callbacks.
	 */
	private Handler handler = new Handler();
	/**
	 * Set in onCreate to the most recently created instance.
	 */
	public static MainActivity  self;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The SDK is initialised before the splash, slider and interstitial calls that follow.
        StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");
        StartAppAd.showSplash(this, savedInstanceState);
        StartAppAd.showSlider(this);  
        showInterstitialAdd();
		setContentView(R.layout.main);
		self = this;
		lorlavanApp = (LorlavanApp) getApplicationContext();
		pd = null;
		// The adapter must exist before the tab loop below, which takes its count from getCount.
		this.mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());

		// Set up the action bar.
		final ActionBar actionBar = getSupportActionBar();
		// turn on tabs
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(this.mSectionsPagerAdapter);

		// Keep the selected tab, the menu and the title in sync with the pager
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					// invalidateOptionsMenu makes onPrepareOptionsMenu inflate the new menuId, so
					// the menu follows a swiped page.
					@Override
					@SuppressLint("NewApi")
					public void onPageSelected(int position) {
						actionBar.setSelectedNavigationItem(position);
						  menuId = getMenu(position);
						MainActivity.this.invalidateOptionsMenu();
						actionBar.setTitle(getTitle(position));
					}
				});
		
		 // Adds one tab per page in position order, so each tab index equals its section constant;
		 // for example, tab 4 gets the news icon.
		 for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) { 
			 actionBar.addTab(actionBar.newTab().setIcon(getTabIcon(i)).setTabListener(this));
		}
		
		 // Starting menu is the free home menu even for premium users, until updateUi or a page
		 // change recomputes it.
		 this.menuId =R.menu.home;		
		 // Check if we have a section parameter, then go to that section
		 Bundle extras = getIntent().getExtras();
		 if (extras != null) {
			 // Bundle.getInt returns 0 for a missing key, so extras without a section value also
			 // open the update dialog.
			 int param = extras.getInt(PARAM_SECTION);
		 if (param == SECTION_HOME_UPDATE) {
		 UpdateStatusDialogFragment df = new UpdateStatusDialogFragment();
		 df.setNewDataAvailable(true);
		 df.setFromUpdater(true);
		 df.show(getSupportFragmentManager(),
		 "Lorlavan Updater Service");
		
		 } else {
		// Selecting the tab calls onTabSelected, which moves the pager to that page.
		actionBar.setSelectedNavigationItem(param);
		
		 }
		 }
		 // Start the service.
		LorlavanManager.getInstance(this).startService();
		
		 // AppRate decides whether to show anything; this call only configures it.
		 showRatingDialog();
		 
		 // Setup runs asynchronously, and the inventory is queried only after setup reports
		 // success.
		 mHelper = new IabHelper(this,LorlavanApp.self.getInAppPurchaseBase64EncodedPublicKey());
		 mHelper.enableDebugLogging(false);
		 
		 mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		 public void onIabSetupFinished(IabResult result) {
		 if (!result.isSuccess()) {
		 // Oh noes, there was a problem.
		 complain("Problem setting up in-app billing: " + result);
		 return;
		 }
		
		 // Have we been disposed of in the meantime? If so, quit.
		 if (mHelper == null) return;
		
		 // IAB is fully set up. Now, let's get an inventory of stuff we own.
		 mHelper.queryInventoryAsync(mGotInventoryListener);
		 }
		 });
		 
		 // Free users get the upgrade prompt and advance the launch counter. Premium users have
		 // their menu and hidden upgrade button applied at once, before the inventory query
		 // returns.
		 if (!LorlavanApp.self.isPremiumUser()) {
		 upgradeAPPMessage(false);
		
		 }else {
		 Log.d(TAG, "Yes mIsPremium ");
		 updateUi();
		 }

	}
	 
	 /**
	  * Re-posts itself every 180000 ms (three minutes) whether or not the activity is resumed.
	  * While paused, a tick skips the ad but still schedules the next one, so the loop runs from
	  * onCreate until onDestroy removes it. loadAd after showAd prepares the next ad.
	  */
	 private void showInterstitialAdd() {
 		handler.postDelayed(new Runnable() {
 			@Override
 			public void run() {
 				if (appResumed) { 
 					startAppAd.showAd();
 					startAppAd.loadAd();
 				}
 				showInterstitialAdd();
 			}
 		}, 180000);	
 	}
	 
	 @Override
		 public void onResume() {
		 appResumed=true;
		 super.onResume();
		 // Filter for the manager's update action; onPause unregisters the receiver, keeping
		 // registration paired with resume.
		 iFilter = new IntentFilter(LorlavanManager.ACTION_UPDATE);
		 registerReceiver(dataUpdateReceiver, iFilter);
		 }
	 
	 @Override
	 protected void onPause() {
		 appResumed=false;
		super.onPause();
		 unregisterReceiver(dataUpdateReceiver);
	 }
	 
	 @Override
	 public void onBackPressed() {
	 // Lets the ad SDK handle the back press before the normal back behaviour.
	 startAppAd.onBackPressed();
	 super.onBackPressed();
	 }

	 @Override
	 protected void onDestroy() {
	 // A null token removes every pending runnable, which ends the ad loop.
	 handler.removeCallbacksAndMessages(null);
	 super.onDestroy();
	 Log.d("Lorlavan+", "App destroyed");
	 }

	 @Override
	 protected void onSaveInstanceState(Bundle outState) {
	 // Keeps the manager's notification-posted flag across re-creation; onRestoreInstanceState
	 // writes it back.
	 outState.putBoolean(LorlavanManager.PARAM_NOTIFICATION,
	 LorlavanManager.getInstance(this).isNotificationPosted());
	 super.onSaveInstanceState(outState);
	 }
	
	 @Override
	 protected void onRestoreInstanceState(Bundle savedInstanceState) {
	 LorlavanManager.getInstance(this).setNotificationPosted(
	 savedInstanceState.getBoolean(LorlavanManager.PARAM_NOTIFICATION));
	 super.onRestoreInstanceState(savedInstanceState);
	 }
	
	 /**
	  * Maps a page to its menu resource, with premium and free variants. Lucky numbers (2) and
	  * promotions (5) fall to the default common menus; for example, section 1 for a premium user
	  * gives historypremium.
	  */
	 private int getMenu(int section) {
	 int menu = R.menu.common;
	 switch (section) {
	 case SECTION_HOME_UPDATE:
	 if (LorlavanApp.self.isPremiumUser())  {
	 menu = R.menu.homepremium;
	 } else {
	 menu = R.menu.home;
	
	 } break;
	
	 case SECTION_HISTORY:
	 if (LorlavanApp.self.isPremiumUser()) {
	 menu = R.menu.historypremium;
	 } else {
	 menu = R.menu.history;
	 }
	 break;
	 case SECTION_FAVORITES:
	 if (LorlavanApp.self.isPremiumUser()) {
	 menu = R.menu.favoritespremium;
	 } else {
	 menu = R.menu.favorites;
	 }
	 break;
	 case SECTION_NEWS:
	 if (LorlavanApp.self.isPremiumUser()) {
	 menu = R.menu.newspremium;
	 } else {
	 menu = R.menu.news;
	 }
	 break;
	 default:
	 if (LorlavanApp.self.isPremiumUser()) {
	 menu = R.menu.commonpremium;
	 } else {
	 menu = R.menu.common;

	 }
	 break;
	 }
	
	 return menu;

	 }
	
	/**
	 * Home (0) and any unlisted section keep the home icon.
	 */
	private int getTabIcon(int section) {
		 
			int resource = R.drawable.ic_tab_home;
			switch (section) {
			case SECTION_HISTORY:
				resource = R.drawable.ic_tab_history;
				break;

			case SECTION_LUCKY_NUMERS:
				resource = R.drawable.ic_tab_alg;
				break;
			case SECTION_FAVORITES:
				resource = R.drawable.ic_tab_favorites;
				break;
			case SECTION_NEWS:
				resource = R.drawable.ic_tab_news;
				break;
			case SECTION_APP_PROMOTIONS:
				resource = R.drawable.ic_tab_promotions;
				break;
			}
			return resource;
		}
	
	
	/**
	 * Home and any unmatched section show the app name.
	 */
	private String getTitle(int section) {
		String title = getString(R.string.app_name);
		switch (section) {
		case SECTION_HISTORY:
			title = getString(R.string.title_fragment_history);
			break;

		case SECTION_LUCKY_NUMERS:
			title = getString(R.string.title_fragment_lucky_numbers);
			break;
		case SECTION_FAVORITES:
			title = getString(R.string.title_fragment_favorites);
			break;
		case SECTION_NEWS:
			title = getString(R.string.title_fragment_news);
			break;
		case SECTION_APP_PROMOTIONS:
			title = getString(R.string.title_fragment_promotions);
			break;

		}

		return title;
	}

	 /**
	 * Fragments restored after the activity is re-created are attached without getItem, so
	 * their fields are set here.
	 */
	 @Override
	 public void onAttachFragment(Fragment fragment) {
	 // Each fragment type fills its own field; other fragments, such as dialogs, leave every field
	 // unchanged.
	 super.onAttachFragment(fragment);
	 if (fragment instanceof HomeFragment) frHome = (HomeFragment) fragment;
	 else if (fragment instanceof DrawsFragment) frDraws = (DrawsFragment) fragment;
	 else if (fragment instanceof AlgorithmsFragment) frLuckyNumbers = (AlgorithmsFragment) fragment;
	 else if (fragment instanceof FavoritesFragment) frFavorites = (FavoritesFragment) fragment;
	 else if (fragment instanceof NewsFragmet) frNews = (NewsFragmet) fragment;
	 else if (fragment instanceof PromotionsFragment) frPromotions = (PromotionsFragment) fragment;
	 }

	 /**
	  * May return null until the favorites page has been created or reattached.
	  */
	 public FavoritesFragment getFavoritesFragment() {
	 return frFavorites;
	 }
	
	 /**
	  * Initial inflate only; onPrepareOptionsMenu clears it and inflates menuId each time the menu
	  * is prepared.
	  */
	 public boolean onCreateOptionsMenu(Menu menu) {
	    if (LorlavanApp.self.isPremiumUser())  {
	    getSupportMenuInflater().inflate(R.menu.commonpremium, menu);
	    } else {
	    getSupportMenuInflater().inflate(R.menu.common, menu);
	
	    }
	    return true;
	    }
	
	 public boolean onPrepareOptionsMenu(Menu menu) {
	 // Clearing first keeps the previous page's items from stacking under the new menu.
	 menu.clear();
	 getSupportMenuInflater().inflate(menuId, menu);
	 return true;
	 }
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	 // Only handled ids return true; unmatched ids return false, so the framework can pass them
	 // on.
	 boolean preparation = false;
	 switch (item.getItemId()) {
	 // Upgrade App
	 case R.id.menu_upgrade:
	 UpgradeAppAction();
	 preparation = true;
	 break;
	
	 // Update data
	 case R.id.menu_get_results: {
	 // Offline users get a dialog instead of starting the update check.
	 if (SystemConfiguration.getInstance(this).isConnectedToInternet()) {
	 update();
	 } else {
	 ConfirmInternetDialogFragment df = new ConfirmInternetDialogFragment();
	 df.show(getSupportFragmentManager(), "Lorlavan+");
	 }
	 preparation = true;
	 break;
	 }
	
	 case R.id.menu_settings: {
	 Intent intent = new Intent(this, SettingsPreference.class);
	 startActivity(intent);
	 preparation = true;
	 break;
	 }

	 case R.id.menu_feedback: {
	 Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	 emailIntent.setType("text/html");
	 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
	 "Feedback MyLotteryBoard");
	 emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
	 new String[] { "support@feedback.example" });
	 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Thanks");
	 startActivity(Intent.createChooser(emailIntent,
	 "Complete action using"));
	 preparation = true;
	 break;
	 }
	
	 case R.id.menu_how_to: {
	 Intent i = new Intent(this, HowToActivity.class);
	 startActivity(i);
	 preparation = true;
	 break;
	 }

	 case R.id.menu_clear_favorites: {
	 ConfirmDeleteFavsDialogFragment df = new ConfirmDeleteFavsDialogFragment();
	 df.setMultiple(true);
	 df.show(getSupportFragmentManager(), "Lorlavan+");
	 preparation = true;
	 break;
	 }

	 case R.id.menu_filter_date:{
		 DateFilterDialogFragment dateFilterDialogFragment = new DateFilterDialogFragment();
		 dateFilterDialogFragment.show(getSupportFragmentManager(), "Lorlavan+");
		 preparation = true;
		 break;
	
	 }
	
	 case R.id.menu_promotions: {
		 // Goes through the tab selection, so onTabSelected moves the pager and notifies the
		 // promotions page.
		 getSupportActionBar().setSelectedNavigationItem(SECTION_APP_PROMOTIONS);
		 preparation = true;
		 break;
	
	 }
	 }
	
	 return preparation;
	 }
	
	 private void update() {
	 // Indeterminate, and it stays on screen until ChekUpdateTask finishes.
	 pd = ProgressDialog.show(this, null,
	 getString(R.string.txt_msg_checking_updates), true);
	 new ChekUpdateTask().execute((Void) null);
	 }
	
	 @Override
	 public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	 }
	
	 @Override
	 public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	 // The pager's page listener then updates the title and menu; news and promotions pages are
	 // also told the tab was pressed.
	 mViewPager.setCurrentItem(tab.getPosition());
	 if (tab.getPosition() == MainActivity.SECTION_NEWS)
	 frNews.onPressTab();
	 else if (tab.getPosition() == MainActivity.SECTION_APP_PROMOTIONS){
	 if (frPromotions != null)
	 frPromotions.onPressTab();
	 }
	 }
	
	 @Override
	 public void onTabReselected(ActionBar.Tab tab,
	 FragmentTransaction fragmentTransaction) {
	 }
	
	 /**
	  * Called by the update broadcast; refreshes only pages that already exist.
	  */
	 public void updateUI() {
	 if (frHome != null)
	 frHome.updateUI();
	 if (frDraws != null)
	 frDraws.update();
	 }
	
	 public void updateDraws() {
	 if (frDraws != null)
	 frDraws.update();
	 }
	
	 /**
	 * Updates content in the history fragment.
	 */
	 public void updateHistoryFragment(long dateFrom, long dateTo) {
	 frDraws.update(dateFrom, dateTo);
	 }
	
	 /**
	  * Sets the range and switches the news page to database loading, then reloads it and shows
	  * the filter information; frNews must already exist.
	  */
	 public void updateNewsFragment(long dateFrom, long dateTo){
	 frNews.setDateFrom(dateFrom);
	 frNews.setDateTo(dateTo);
	 frNews.setmLoadFromDB(true);
	
	 frNews.loadNewsInUI();
	 frNews.showFilterInformationFragment();
	
	 }

	/**
	 * Runs the manager's update off the main thread and returns null on success, or a localised
	 * error message otherwise.
	 */
	private class ChekUpdateTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				// JSONException is caught before the general Exception, so parse failures give the
				// history error and everything else gives the connection error.
				LorlavanManager.getInstance(MainActivity.this).uptoDate();
			} catch (JSONException e) {
				result = MainActivity.this.getString(R.string.error_load_history);
				Log.e("Lorlavan Server", result);
			} catch (Exception e) {
				result = MainActivity.this.getString(R.string.error_connection);
				Log.e("Lorlavan Server", result);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// pd is null unless update() created it, so the dismiss is guarded.
			if (MainActivity.this.pd != null) {
				MainActivity.this.pd.dismiss();
				MainActivity.this.pd = null;
			}
			if (result != null) {
				Toast.makeText(MainActivity.this, result, Toast.LENGTH_LONG).show();
			} else {
				// After a successful update, the dialog's new-data flag is the negation of the
				// manager's up-to-date state.
				boolean newDataAvailable = !LorlavanManager.getInstance(MainActivity.this).isUpToDate();
				UpdateStatusDialogFragment df = new UpdateStatusDialogFragment();
				df.setNewDataAvailable(newDataAvailable);
				df.show(MainActivity.this.getSupportFragmentManager(), "Lorlavan Server");
			}
		}
	}

	/**
	 * FragmentPagerAdapter calls getItem only when no fragment exists for a position, and getItem
	 * reuses the cached fields, giving one instance per section.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case SECTION_HISTORY:
				if (MainActivity.this.frDraws == null) {
					MainActivity.this.frDraws = new DrawsFragment();
				}
                  fragment = MainActivity.this.frDraws;
				break;
			case SECTION_LUCKY_NUMERS:
				if (MainActivity.this.frLuckyNumbers == null) {
					MainActivity.this.frLuckyNumbers = new AlgorithmsFragment();
				}
				fragment = MainActivity.this.frLuckyNumbers;
				break;  
			case SECTION_FAVORITES:
				if (MainActivity.this.frFavorites == null) {
					MainActivity.this.frFavorites = new FavoritesFragment();
				}
				fragment = MainActivity.this.frFavorites;
				break;
				case SECTION_NEWS:
					if (MainActivity.this.frNews == null) {
						MainActivity.this.frNews = new NewsFragmet();
					}
					fragment = MainActivity.this.frNews;
					break;
				case SECTION_APP_PROMOTIONS: 
					if (MainActivity.this.frPromotions == null) {
						MainActivity.this.frPromotions = new PromotionsFragment();
					}
					fragment = MainActivity.this.frPromotions;
					break;
					

			// Covers home (0) and any position outside the listed sections.
			default:
				if (MainActivity.this.frHome == null) {
					MainActivity.this.frHome = new HomeFragment();
				}
				fragment = MainActivity.this.frHome;
				break;
			}

			return fragment;
		} 
 
		/**
		 * Six pages for positions 0 to 5, matching the section constants; this count also sets the
		 * number of tabs.
		 */
		@Override
		public int getCount() {
			// Total number of the pages.
			return 6;
		}

	}
	/**
	 * The buttons have no listeners of their own and the dialog is handed to AppRate. It can
	 * prompt from the third launch with no day delay, and not after a crash.
	 */
	private void showRatingDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
		.setTitle(getString(R.string.app_name))
		.setIcon(R.drawable.ic_launcher_v3)
		.setMessage(getString(R.string.txt_msg_rate))
		.setNeutralButton(getString(R.string.btn_rate_neutral), null)
		.setNegativeButton(getString(R.string.btn_rate_negative), null)
		.setPositiveButton(getString(R.string.btn_rate_positive), null);

		new AppRate(this)
		.setMinDaysUntilPrompt(0)
		.setMinLaunchesUntilPrompt(3)
		.setCustomDialog(dialog)
		.setShowIfAppHasCrashed(false)
		.init();
	}
	 
	 /* Google Play Store */
	
	 // The helper object
	 IabHelper mHelper;
	
	 // Listener that's called when we finish querying the items and subscriptions
	 // we own
	 IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	 // The premium flag is rewritten on every query, so a missing premium purchase resets it to
	 // false before the UI is refreshed.
	 public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	 if (mHelper == null)
	 return;
	
	 if (result.isFailure()) {
	 complain("Failed to query inventory: " + result);
	 return;
	 }
	
	 // Do we have the premium upgrade?
	 Purchase premiumPurchase = inventory.getPurchase(LorlavanApp.self.getSKUPremium());
	 boolean mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
	 saveData(mIsPremium);
	 updateUi();
	 }
	
	 };
	
	 // Called when consumption is complete
	 IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new
	 IabHelper.OnConsumeFinishedListener() {
	 // A successful consume clears premium; the UI is refreshed in either case.
	 public void onConsumeFinished(Purchase purchase, IabResult result) {
	 if (mHelper == null)
	 return;
	
	 // A consumed premium purchase removes the premium state
	 if (result.isSuccess()) {
	 boolean mIsPremium = false;
	 saveData(mIsPremium);
	 }
	 updateUi();
	 }
	 };

	 /**
	  * Starts the purchase of the premium SKU with the app's request code; nothing happens without
	  * a helper. The result comes back through onActivityResult.
	  */
	 public void UpgradeAppAction() {
	 Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
	
	 // The developer payload is left empty; verifyDeveloperPayload() does not check it.
	 String payload = "";
	 if (mHelper != null)
	 mHelper.launchPurchaseFlow(this, LorlavanApp.self.getSKUPremium(), LorlavanApp.self.getRCRequest(),
	
	 mPurchaseFinishedListener, payload);
	 }
	
	 // Callback for when a purchase is finished
	 IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new
	 IabHelper.OnIabPurchaseFinishedListener() {
	 // Only a successful purchase of the premium SKU turns premium on; other SKUs change nothing.
	 public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	
	 // if we were disposed of in the meantime, quit.
	 if (mHelper == null)
	 return;
	 if (result.isFailure()) {
	 complain("The transaction has been failed please try again");
	 return;
	 }
	 if (!verifyDeveloperPayload(purchase)) {
	 complain("Error purchasing. Authenticity verification failed.");
	 return;
	 }
	 if (purchase.getSku().equals(LorlavanApp.self.getSKUPremium())) {
	 boolean mIsPremium = true;
	 saveData(mIsPremium);
	 updateUi();
	 }
	 }
	
	 };
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent
	 data) {
	 // handleActivityResult returns false for request codes it does not own, and those go to
	 // super.
	 if (mHelper == null)
	 return;
	
	 // Pass on the activity result to the helper for handling
	 if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
	 // not handled, so handle it ourselves
	 super.onActivityResult(requestCode, resultCode, data);
	 }
	 }
	
	 /** Accepts every purchase; the developer payload is not checked. */
	 boolean verifyDeveloperPayload(Purchase p) {
	 return true;
	 }
	
	 /**
	  * Single write point for premium state from the billing callbacks.
	  */
	 public void saveData(boolean isPremium) {
	 LorlavanApp.self.setPremiumUser(isPremium);
	 }
	
	 /**
	  * Recomputes the menu for the current page and hides the upgrade button for premium users;
	  * needs the layout set, since it looks up btnUpgrade.
	  */
	 public void updateUi() {
	 menuId = getMenu(mViewPager.getCurrentItem());
	 invalidateOptionsMenu();
	 findViewById(R.id.btnUpgrade).setVisibility(LorlavanApp.self.isPremiumUser() ? View.GONE : View.VISIBLE);
	 }
	
	 /**
	  * Billing problems are only logged, never shown to the user.
	  */
	 public void complain(String message) {
	 Log.e(TAG, "Error: " + message);
	 }
	
	 /**
	  * Shows a modal dialog with a single OK button and logs its text.
	  */
	 public void alert(String message) {
	 AlertDialog.Builder bld = new AlertDialog.Builder(this);
	 bld.setMessage(message);
	 bld.setNeutralButton("OK", null);
	 Log.d(TAG, "Showing alert dialog: " + message);
	 bld.create().show();
	 }
	
	 /**
	  * Increments the stored launch count and shows the dialog when forced or when the new count
	  * exceeds 1. For example, stored 0 becomes 1 with no dialog, and stored 1 becomes 2 with the
	  * dialog.
	  */
	 public void upgradeAPPMessage(boolean force) {
		 boolean showUpgradeAPPMessage = true;

	 int timesOpenApp = LorlavanApp.self.getTimesAppOpened();

	 timesOpenApp++;
	
	 if (showUpgradeAPPMessage == true) {
	
	 // Shown when forced or from the second launch on
	 if (force || timesOpenApp > 1) {
	
	 new AlertDialog.Builder(this)
	 .setTitle("Upgrade/Donate")
	 .setIcon(R.drawable.ic_launcher_v3)
	 .setMessage(
	 "Thank you for using the free version of Lorlavan Lottery Board!"
	 + "\n\n"
	 + "Upgrade now and unlock the following features\n"
	 + " - Heat Map analysis algoritm \n"
	 + " - Real time notification system")
	
	 .setPositiveButton("Upgrade!",
	 new DialogInterface.OnClickListener() {
	 // The positive button starts the purchase flow.
	 public void onClick(DialogInterface dialog,
	 int which) {
	
	 UpgradeAppAction();
	 }
	
	 })
	 .setNegativeButton("later",
	 new DialogInterface.OnClickListener() {
	
	 public void onClick(DialogInterface dialog,
	 int which) {
	 }
	 }).show();
	
	 Log.d("upgradeAPP", String.valueOf(timesOpenApp));
	 }
	 }

	 // Written back whether or not the dialog was shown.
	 LorlavanApp.self.setTimesAppOpened(timesOpenApp);
	 }
	 /**
	  * Public with a View parameter, the form an XML onClick handler needs.
	  */
	 public void onUpgradeAppButtonClicked(View view) {
			UpgradeAppAction();			
	    }
	


}
