package com.lorlavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.lorlavan.R;
import com.lorlavan.model.HistoryNumber;
import com.lorlavan.model.LorlavanManager;
import com.lorlavan.utilities.DrawsAdapter;

import java.util.ArrayList;

/**	
 * 
 * Fragment in charge of showing the history of winning draws. All the data is fetched via 
 * LorlavanManager's method getHistory(long from, long to).
 * In here, we also do pagination.
 * 
 * 
 */
public class DrawsFragment extends SherlockFragment {

	private ArrayList<HistoryNumber> data;

	private ListView lvHistory; 
	private Button btnNext, btnPrevious;

	private TextView txtPageInfo; 
	private int currentPage;
	/**
	 * Draws shown per page; getCurrentInterval and getTotalPages both depend on it.
	 */
	final private int PAGE_SIZE = 20;

	private long dateFrom;
	private long dateTo;

	//Admob view
	private com.google.ads.AdView myAdView;
	
	public long getDateFrom() {
		return dateFrom;
	}

	public long getDateTo() {
		return dateTo;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		//default values for the params
		dateFrom = 0;
		// With these defaults the whole history up to now is loaded.
		dateTo = System.currentTimeMillis();		
		
		View view = inflater.inflate(R.layout.draws_list, container, false);
		
		myAdView = (com.google.ads.AdView)view.findViewById(R.id.adView);
		AdRequest re = new AdRequest(); 
		myAdView.loadAd(re);

		lvHistory = (ListView) view.findViewById(android.R.id.list);

		btnNext = (Button) view.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// Next stops at the last page given by getTotalPages.
				if(currentPage < getTotalPages()){
					currentPage++;
					updateInfo();	
				}				
			}
		});
		btnPrevious = (Button) view.findViewById(R.id.btnPrevious);
		btnPrevious.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// Pages are numbered from 1, so Previous never goes below page 1.
				if(currentPage > 1){
					currentPage--;

					updateInfo();
				}				
			}
		});	

		// Set back to page 1 whenever the view is recreated.
		currentPage = 1;
		txtPageInfo = (TextView) view.findViewById(R.id.txtPageInfo);
	
		return view;
	}

	@Override
	public void onResume() {		
		super.onResume();

		// The data is reloaded on every resume so that draws saved while the fragment was away are
		// shown.
		update();
	}

	/**
	 * Return an array with just the information belonging to the current page.
	 * 
	 * @return the draws of the current page
	 */
	private ArrayList<HistoryNumber> getCurrentInterval(){

		ArrayList<HistoryNumber> result = new ArrayList<HistoryNumber>();

		// Page numbers start at 1. For page 2, min is 20 and max is 40, giving indexes 20 to 39.
		int min = currentPage * PAGE_SIZE - PAGE_SIZE;
		int max = currentPage * PAGE_SIZE;

		for(int i= min; i < max; i++){
			// On the last page, indexes past the end of the data are skipped, so that page may be
			// short or empty.
			if(i < data.size()){
				result.add(data.get(i));
			}			
		}

		return result;
	}

	/**
	 * Update the UI based on the info displayed in the screen.
	 */
	private void updateInfo(){		

		txtPageInfo.setText("Page " + currentPage + "/" + getTotalPages());
		updateList();		
	}

	/**
	 * Return the total of pages based on the current data.
	 * @return the number of pages
	 */
	private int getTotalPages(){	
		// Rounds up: 45 draws give 3 pages, 40 give 2, and an empty list still counts as 1 page.
		return Math.max(1, (data.size() + PAGE_SIZE - 1)/PAGE_SIZE);
	}

	/**
	 * The arguments are used only for this query; the stored dateFrom and dateTo are left
	 * unchanged, so the next onResume loads the default range again.
	 */
	public void update(long dateFrom, long dateTo){
		data = LorlavanManager.getInstance(getActivity()).getHistory(dateFrom, dateTo);
		
		// A new range starts again from its first page.
		currentPage = 1;
		updateInfo();
	}

	public void update(){
		data = LorlavanManager.getInstance(getActivity()).getHistory(dateFrom, dateTo);		

		updateInfo();
	}

	private void updateList(){
		lvHistory.setAdapter(new DrawsAdapter(getActivity(), R.layout.draws_list_item,getCurrentInterval()));
	}


}
