package com.lorlavan.fragments;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlavan.R;
import com.lorlavan.model.LorlavanManager;
import com.lorlavan.model.Promotion;
import com.lorlavan.server.ServerOperations;
import com.lorlavan.utilities.ImageDownloader;
import com.lorlavan.utilities.PromotionsAdapter;
import com.lorlavan.utilities.SystemConfiguration;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Class that represents the Fragment that show the promotions-apps catalog.
 */
public class PromotionsFragment extends SherlockFragment {

	private final static int PAGE_SIZE = 20;

	static final String TAG = "PromotionsFragment";

	private AdView myAdView;

	// Number of pages of promotions
	long total_pages;

	private PullToRefreshListView listViewPromotions;

	// Fragment showing info from the data unavailability
	private Fragment infoFragment3;

	/**
	 * The list has a pull-to-refresh header row, so the clicked position is one past the index in
	 * promotionsCurrentPage; position - 1 maps it back.
	 */
	private AdapterView.OnItemClickListener mItemClickedHandler = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			final String link = promotionsCurrentPage.get(position - 1)
					.getLink();

			String package_name = "";
			// The package name is everything after "?id=" to the end of the link; for
			// "...details?id=com.example.app" it is "com.example.app". The length check skips
			// links where nothing follows "?id=".
			final int pos_ini = link.indexOf("?id=");
			if (pos_ini != -1 && link.length() - 1 > (pos_ini + 3)){
				package_name = link.substring(pos_ini + 4, link.length());
			}
			// Opening the market scheme fails with ActivityNotFoundException when no store app
			// handles it, so the raw link is opened in its place, usually in a browser.
			try {
				getActivity()
						.startActivity(
								new Intent(Intent.ACTION_VIEW, Uri
										.parse("market://details?id="
												+ package_name)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(link)));
			}

		}
	};

	// Previous and Next buttons to navigate through promotions
	private Button btnNext;
	private Button btnPrevious;
	private TextView txtFooterInfo;

	private boolean mTaskIsRunning = false;
	private boolean mLoadFromDB = true;
	private boolean mFirstDownloadComplete = false;

	// Progress Dialog used when downloading data from Http
	private ProgressDialog pd;

	// This fragment use pagination to show promotions
	private int currentPage = 1;
	private long total = 0;

	// Promotions shown in current page
	ArrayList<Promotion> promotionsCurrentPage = new ArrayList<Promotion>();

	private ImageDownloader imageDownloader = new ImageDownloader();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.promotions, container, false);

		// Load ads from the web
		myAdView = (AdView) view.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest();
		myAdView.loadAd(adRequest);

		listViewPromotions = (PullToRefreshListView) view
				.findViewById(R.id.ptr_lv_promotions);
		listViewPromotions.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				executeTask();
				
			}
			
		});
		listViewPromotions.setOnItemClickListener(mItemClickedHandler);
	
		// Next button to navigate to next page
		btnNext = (Button) view.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentPage < total_pages) {
					currentPage++;
					mLoadFromDB = true;
					loadPromotionsInUI();
				}
			}
		});

		// Previous button to navigate to previous page
		btnPrevious = (Button) view.findViewById(R.id.btnPrevious);
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentPage > 1) {
					currentPage--;
					mLoadFromDB = true;
					loadPromotionsInUI();
				}
			}
		});

		txtFooterInfo = (TextView) view.findViewById(R.id.txtPageInfo);

		// When the view is recreated after the first download, the page is rebuilt from the fields
		// already held.
		if (mFirstDownloadComplete){
			loadPromotionsInUI();
		}

		return view;
	}
	
	/**
	 * Triggers the first download lazily when the tab is shown; later presses do nothing once it
	 * has completed.
	 */
	public void onPressTab() {
		if (!mFirstDownloadComplete){
			executeTask();
		}
	}
	

	/**
	 * Downloads the promotions from the server, or shows the stored ones when
	 * there is no internet connection
	 */
	private void executeTask() {
		// Only one download runs at a time; repeated pulls or tab presses while one is in flight
		// are ignored.
		if (!mTaskIsRunning) {
			if (SystemConfiguration.getInstance(getActivity())
					.isConnectedToInternet()) {
				// If internet connection.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new GetPromotionsTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
				} else {
					new GetPromotionsTask().execute(new Void[] {});
				}
			} else {
				// Notify the user when no internet connection
				Toast.makeText(getActivity(), R.string.txt_title_internet,
						Toast.LENGTH_LONG).show();
				// With no connection the stored promotions are shown, and the first download is
				// treated as done so the progress dialog is not shown and a later tab press does
				// not retry.
				mFirstDownloadComplete = true;
				loadPromotionsInUI();
				// A pull that started this call would otherwise stay in the refreshing state.
				if(listViewPromotions.isRefreshing())listViewPromotions.onRefreshComplete();
			}

		}	
	}

	/**
	 * Set the controls in the user interface with the promotions stored in the
	 * data base
	 */
	private void loadPromotionsInUI() {
		// The database is read only when mLoadFromDB is set: initially, after a successful download
		// and on paging with Next and Previous; otherwise the list and page count already loaded
		// are kept.
		if (mLoadFromDB) {
			// Retrieve the current page from the data base
			long from = (currentPage - 1) * PAGE_SIZE;
			promotionsCurrentPage = LorlavanManager.getInstance(
					getSherlockActivity()).getPromotions(from, PAGE_SIZE);
			
			total = LorlavanManager.getInstance(getActivity())
					.getPromotionsTotal();
			if (total != 0) {
				// Ceiling division: 45 promotions give 45 / 20 = 2 full pages plus a remainder of
				// 5, so 3 pages; 40 give exactly 2.
				int rest = (int) (total % PAGE_SIZE);
				total_pages = (rest > 0) ? ((total / PAGE_SIZE) + 1)
						: (total / PAGE_SIZE);
			} else {
				// An empty table still counts as one page so the footer reads "1/1".
				total_pages = 1;
			}

			listViewPromotions.setAdapter(new PromotionsAdapter(
					getSherlockActivity(), R.layout.promotions_list_item,
					promotionsCurrentPage, imageDownloader));
			txtFooterInfo.setText(currentPage + "/" + total_pages);
			mLoadFromDB = false;
		}else {
			listViewPromotions.setAdapter(new PromotionsAdapter(
					getSherlockActivity(), R.layout.promotions_list_item,
					promotionsCurrentPage, imageDownloader));
			txtFooterInfo.setText(currentPage + "/" + total_pages);
		}

		// Any existing info fragment is removed before a new one is added, so at most one
		// "info_fragment3" is attached at a time.
		if (promotionsCurrentPage.size() == 0) {

			// Remove InformationFragment if is being shown
			if (getFragmentManager().findFragmentByTag("info_fragment3") != null) {
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.remove(getFragmentManager().findFragmentByTag("info_fragment3"));
				ft.commit();
			}

			// Create info fragment indicating that no promotions are available
			infoFragment3 = new InformationFragment(
					"NO PROMOTIONS AVAILABLE", true, new PushCancelListener3());
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(R.id.ll_info_fragment3, infoFragment3, "info_fragment3");
			ft.commit();
		} else {
			// Remove InformationFragment if is being shown
			if (getFragmentManager().findFragmentByTag("info_fragment3") != null) {
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.remove(getFragmentManager().findFragmentByTag("info_fragment3"));
				ft.commit();
			}
		}
	}

	// ===========================================================
	// Inner classes
	// ===========================================================

	/**
	 * This class is implemented in order to download in background the
	 * promotions information from the web.
	 */
	private class GetPromotionsTask extends AsyncTask<Void, Void, Byte> {

		/**
		 * Shadows the outer fragment's TAG inside this task.
		 */
		static final String TAG = "GetPromotionsTask";

		@Override
		protected void onPreExecute() {
			mTaskIsRunning = true;
			if (!mFirstDownloadComplete) {
				pd = ProgressDialog.show(getActivity(), null, getString(R.string.txt_msg_downloading_updates), true);
			}
			super.onPreExecute();
		}

		@Override
		protected Byte doInBackground(Void... params) {

			// Result codes read by onPostExecute: 1 database error, 2 download or parse error, 3
			// nothing received, 4 promotions received and saved.
			Byte result = 0;

			ArrayList<Promotion> promotions = new ArrayList<Promotion>();
			try {

				promotions = ServerOperations.getInstance(
						getSherlockActivity()).loadPromotions();

				LorlavanManager.getInstance(getSherlockActivity())
						.savePromotions(promotions);

				result = 0;
			} catch (SQLException e) {
				result = 1;
			} catch (JSONException e) {
				result = 2;
			} catch (Exception e) {
				result = 2;
			}

			// 3 and 4 are set only when both loading and saving succeeded.
			if (result == 0) {
				if (promotions.size() == 0) {
					result = 3;
				} else {
					result = 4;
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(Byte result) {
			// Left or rotated away: the activity and the dialog's window are gone, and the
			// promotions are already saved for the next screen.
			if (getActivity() == null) {
				return;
			}
			if (result.byteValue() == 1) {
				// Error while saving the data to data base
				loadPromotionsInUI();
			} else if (result.byteValue() == 2) {
				// Error while accessing web service
				Toast.makeText(getActivity(),
						R.string.error_dowloading_app_promotions, Toast.LENGTH_SHORT)
						.show();
				loadPromotionsInUI();
			} else if (result.byteValue() == 3) {
				// No promotions from web
				Toast.makeText(getActivity(),
						R.string.no_fresh_promotions, Toast.LENGTH_SHORT)
						.show();
				loadPromotionsInUI();
			} else {
				// Only after new promotions were saved does the page reload from the database.
				mLoadFromDB = true;
				loadPromotionsInUI();
			}

			// The dialog exists only for the first download, so only then is it dismissed.
			if (!mFirstDownloadComplete) {
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}

				mFirstDownloadComplete = true;
			}

			mTaskIsRunning = false;
			
			// Make sure PullToRefresh returns Idle
			if(listViewPromotions.isRefreshing())listViewPromotions.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	/**
	 * Listener notified when the info message box is closed
	 */
	private class PushCancelListener3 implements InformationFragment.OnPushCancelListener {

		@Override
		public void onPushCancel() {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(infoFragment3);
			ft.commit();
		}

	}
}
