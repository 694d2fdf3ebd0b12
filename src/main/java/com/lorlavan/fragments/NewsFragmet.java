/*
 * Lists stored news twenty per page in a pull-to-refresh list, with previous and next buttons, a
 * page footer and an optional date-range filter. Fresh news are fetched by a background task and
 * saved to the database through the manager. Every display path ends in loadNewsInUI, which reads
 * the current page from the database only when mLoadFromDB is set and otherwise re-shows the
 * cached page. mTaskIsRunning allows one download at a time, and mFirstDownloadComplete decides
 * whether a download shows a progress dialog and whether a recreated view loads at once.
 */
package com.lorlavan.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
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
import com.lorlavan.WebNewsActivity;
import com.lorlavan.model.News;
import com.lorlavan.model.LorlavanManager;
import com.lorlavan.server.ServerOperations;
import com.lorlavan.utilities.NewsAdapter;
import com.lorlavan.utilities.SystemConfiguration;

import java.util.ArrayList;

import org.json.JSONException;

public class NewsFragmet extends SherlockFragment  {

	private static final int PAGE_SIZE=20;
	static final String TAG="NewsFragmet";
	private Button btnNext;
	private Button btnPrevious;
	private TextView txtFooterInfo;
	private com.google.ads.AdView myAdView;

	private Fragment infoFragment;
	private Fragment filterInfoFragment;

	private ProgressDialog pd;

	private PullToRefreshListView listViewNews;
	private boolean mTaskIsRunning=false;
	/**
	 * Set wherever the stored data or the page may have changed; loadNewsInUI clears it after
	 * reading, so later redraws reuse newsCurrentPage.
	 */
	private boolean mLoadFromDB=true;
	/**
	 * Also set when offline, so a missing connection counts as done and onPressTab stops starting
	 * downloads.
	 */
	private boolean mFirstDownloadComplete=false;
	private int currentPage=1;
	long total_pages;
	private long total=0;
	/**
	 * Zero means no start bound, and the filter bar is shown only when it is non-zero.
	 */
	private long dateFrom=0;
	private long dateTo=System.currentTimeMillis();

	ArrayList<News> newsCurrentPage=new ArrayList<News>();

	private AdapterView.OnItemClickListener mItemClickedHandler = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			// The list counts its pull-to-refresh header row in positions, so one is subtracted to
			// index the current page.
			News news=newsCurrentPage.get(position-1);

			Intent i=new Intent(getSherlockActivity(), WebNewsActivity.class);
			i.putExtra("",news.getId());
			startActivity(i);

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		View view=inflater.inflate(R.layout.news, container,false);

		myAdView=(AdView)view.findViewById(R.id.adView);
		AdRequest re=new AdRequest();

		myAdView.loadAd(re);


		listViewNews=(PullToRefreshListView)view.findViewById(R.id.ptr_listview_news);
		listViewNews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The refresh indicator is closed either by the task's onPostExecute or by the
				// offline branch of executeTask.
				executeTask();
			}

		});
		listViewNews.setOnItemClickListener(mItemClickedHandler);

		btnNext=(Button)view.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Paging stays within 1..total_pages and forces a database read of the new page.
				if (currentPage<total_pages){
					currentPage++;
					mLoadFromDB=true;
					loadNewsInUI();
				}
			}

		});
		btnPrevious=(Button)view.findViewById(R.id.btnPrevious);
		btnPrevious.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (currentPage>1){
					currentPage--;
					mLoadFromDB=true;
					loadNewsInUI();
				}
			}

		});
		txtFooterInfo=(TextView)view.findViewById(R.id.txtPageInfo);
		showFilterInformationFragment();

		// A view recreated after the first download shows the page at once; before that, showing
		// waits for the download started by onPressTab.
		if (mFirstDownloadComplete){
			loadNewsInUI();
		}
		return view;
	}
	//This method will be called to notify the fragment that is in onTop of the ViewPager.
	//The Fragment will download news if needed or it will get news from DB and refresh UI

	public void onPressTab(){
		if (!mFirstDownloadComplete){
			executeTask();
		}

	}
	private void executeTask() {
		// A call while a download runs is ignored; a pull made then is closed when that download
		// finishes.
		if (!mTaskIsRunning){ //only if we are not downloading fresh news yet
			if (SystemConfiguration.getInstance(getActivity()).isConnectedToInternet()){

				// From Honeycomb on, plain execute runs tasks one at a time on a shared serial
				// executor, so the thread pool is named explicitly.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					new GetFreshNewsTask().executeOnExecutor(GetFreshNewsTask.THREAD_POOL_EXECUTOR, new Void[0]);
				} else { 
					new GetFreshNewsTask().execute(new Void[0]);
				}
			}else{
				Toast.makeText(getActivity(), R.string.txt_title_internet, Toast.LENGTH_LONG).show();
				mFirstDownloadComplete=true; // no internet then stop trying to download fresh news
				loadNewsInUI();
				if (listViewNews.isRefreshing()){
					listViewNews.onRefreshComplete();
				}
			}
		}

	}
	private class GetFreshNewsTask extends AsyncTask<Void,Void,Byte>{

		static final String TAG="GetFreshNewsTask";

		/** Marks the task as running and shows a progress dialog before the first download */
		@Override
		protected void onPreExecute() {
			mTaskIsRunning=true;
			// Only the first download blocks the screen with a dialog; later pulls rely on the
			// list's refresh indicator.
			if (!mFirstDownloadComplete){
				pd=ProgressDialog.show(getActivity(), null, getString(R.string.txt_msg_downloading_updates), true);
			}
			super.onPreExecute();
		}
		@Override
		protected Byte doInBackground(Void... params) {
			// Result codes: 1 database error, 2 download error, 3 no fresh news, 4 fresh news saved
			byte res=0;

			ArrayList<News> freshNews=new ArrayList<News>();
			long lastDownloadNews=LorlavanManager.getInstance(getSherlockActivity()).getLastDownloadNews();
			// A failed save after a successful download still reports code 1, even though
			// freshNews then holds news.
			try {
				freshNews=ServerOperations.getInstance(getSherlockActivity()).loadFreshNews(lastDownloadNews);
				LorlavanManager.getInstance(getSherlockActivity()).saveFreshNews(freshNews);
			}catch (SQLException e) {
				res=1;
			}catch (JSONException e) {
				res=2;
			}catch (Exception e){
				res=2;
			}

			if (res==0){
				if (freshNews.size()==0){ // no fresh news
					res=3;
				}else{
					res=4; // fresh news were saved, so the UI will be loaded from DB
				}
			}
			return res;
		}

		protected void onPostExecute(Byte result){
			// Left or rotated away: the activity and the dialog's window are gone, and the news are
			// already saved for the next screen.
			if (getActivity()==null){
				return;
			}
			//Handles different error codes
			if (result==1){
				loadNewsInUI(); //just need to refresh list from database
			}else if (result==2){
				Toast.makeText(getActivity(), R.string.error_downloading_fresh_news, Toast.LENGTH_SHORT).show();
				loadNewsInUI(); //Load News Already in DB
			}else if (result==3){
				Toast.makeText(getActivity(), R.string.no_fresh_news,Toast.LENGTH_SHORT).show();
				loadNewsInUI(); //Load News Already in DB
			}
			else{ //>  No ERRORS we got fresh news then load UI  
				mLoadFromDB=true;
				loadNewsInUI();
			}
			// The dialog is opened only before the first download, so closing it and setting the
			// flag go together.
			if (!mFirstDownloadComplete){
				if (pd!=null){
					pd.dismiss();
					pd=null;
				}
				mFirstDownloadComplete=true;
			}
			mTaskIsRunning=false;
			if (listViewNews.isRefreshing()){
				listViewNews.onRefreshComplete();
			}
			super.onPostExecute(result);

		}
	}
	public void loadNewsInUI(){
		if (mLoadFromDB){ // the current page has to be read from DB

			//Fill array list with news from DB
			long from=(currentPage-1)*PAGE_SIZE;
			// Page 3, for example, starts at offset (3-1)*20 = 40; the same date bounds limit both
			// the page and the count.
			newsCurrentPage=LorlavanManager.getInstance(getSherlockActivity()).getNews(from, PAGE_SIZE,dateFrom,dateTo);
			//Load the total number of news
			total=LorlavanManager.getInstance(getActivity()).getNewsTotal(dateFrom,dateTo);
			if (total!=0){
				// Rounds up: 45 news give rest 5 and 45/20+1 = 3 pages, while 40 give exactly 2.
				int rest =(int) (total%PAGE_SIZE);
				total_pages= rest>0?total/PAGE_SIZE+1:total/PAGE_SIZE;

			}else{

				// An empty result still counts as one page, so the footer reads 1/1.
				total_pages=1;
			}

			listViewNews.setAdapter(new NewsAdapter(getSherlockActivity(), R.layout.news_list_item, newsCurrentPage));
			txtFooterInfo.setText(String.valueOf(currentPage)+"/"+total_pages);
			mLoadFromDB=false;
		}else{

			// No database access here; the last page read is shown again with the current footer.
			listViewNews.setAdapter(new NewsAdapter(getSherlockActivity(), R.layout.news_list_item, newsCurrentPage));
			txtFooterInfo.setText(String.valueOf(currentPage)+"/"+total_pages);

		}

		//Show or Hiddeen current information fragment
		if (newsCurrentPage.size()==0){ // if no results show information bar or refresh it

			// Any earlier empty-page bar is removed before a fresh one is added under the same
			// tag.
			if (getFragmentManager().findFragmentByTag("info_fragment2")!=null){
				FragmentTransaction transaction=getFragmentManager().beginTransaction();
				transaction.remove(getFragmentManager().findFragmentByTag("info_fragment2"));
				transaction.commit();
			}
			infoFragment=new InformationFragment("NO NEWS AVAILABLE",true,new PushCancelListener2());
			FragmentTransaction transaction=getFragmentManager().beginTransaction();
			transaction.add(R.id.ll_info_fragment2,infoFragment,"info_fragment2");
			transaction.commit();
		}else{ // remove information bar
			if (getFragmentManager().findFragmentByTag("info_fragment2")!=null){
				FragmentTransaction transaction=getFragmentManager().beginTransaction();
				transaction.remove(getFragmentManager().findFragmentByTag("info_fragment2"));
				transaction.commit();
			}
		}

	}

	/**
	 * New bounds only take effect on the next database read in loadNewsInUI, and the filter bar
	 * text is rebuilt only in showFilterInformationFragment.
	 */
	public void setDateFrom(long dateFrom){
		this.dateFrom=dateFrom;
	}
	public void setDateTo(long dateTo){
		this.dateTo=dateTo;
	}
	public void setmLoadFromDB(boolean loadFromDB) {
		this.mLoadFromDB = loadFromDB;
	}
	/**
	 * Clearing the filter removes its bar, widens the range to everything up to now and rereads
	 * the current page.
	 */
	private class PushCancelListener implements InformationFragment.OnPushCancelListener{

		@Override
		public void onPushCancel() {
			//Remove Information Fragment
			FragmentTransaction transaction=getFragmentManager().beginTransaction();
			transaction.remove(filterInfoFragment);
			transaction.commit();

			//update top of results
			dateFrom=0;
			dateTo=System.currentTimeMillis();
			setmLoadFromDB(true);
			loadNewsInUI();
		}

	}
	/**
	 * Dismisses the empty-page bar without touching data or paging.
	 */
	private class PushCancelListener2 implements InformationFragment.OnPushCancelListener{

		@Override
		public void onPushCancel() {
			//Remove Information Fragment
			FragmentTransaction transaction=getFragmentManager().beginTransaction();
			transaction.remove(infoFragment);
			transaction.commit();

		}

	}
	/**
	 * An existing filter bar is replaced within one transaction, so its text matches the current
	 * range; with no start date nothing is added or removed.
	 */
	public void showFilterInformationFragment(){
		if (dateFrom!=0){

			if (getFragmentManager().findFragmentByTag("info_fragment")==null){
				filterInfoFragment=new InformationFragment("FROM "+DateFormat.format("MM/dd/yy", dateFrom)+" - TO "+DateFormat.format("MM/dd/yy", dateTo),true,new PushCancelListener());
				FragmentTransaction transaction=getFragmentManager().beginTransaction();
				transaction.add(R.id.ll_info_fragment,filterInfoFragment,"info_fragment");
				transaction.commit();
			}else{
				FragmentTransaction transaction=getFragmentManager().beginTransaction();
				transaction.remove(getFragmentManager().findFragmentByTag("info_fragment"));
				filterInfoFragment=new InformationFragment("FROM "+DateFormat.format("MM/dd/yy", dateFrom)+" - TO "+DateFormat.format("MM/dd/yy", dateTo),true,new PushCancelListener());
				transaction.add(R.id.ll_info_fragment,filterInfoFragment,"info_fragment");
				transaction.commit();	
			}
		}
	}
}
