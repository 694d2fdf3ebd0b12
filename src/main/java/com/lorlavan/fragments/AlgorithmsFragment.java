/*
 * Builds a screen that lists algorithms: it inflates the layout, requests a banner ad, and fills a
 * ListView with the two entries made by loadAlgorithms. One entry is a heat map built with a
 * server URL, and the other is a native lucky-number activity. Tapping an entry opens that entry's
 * own intent. If the entry is premium and the user is not, it asks MainActivity to show the
 * upgrade message instead.
 */
package com.lorlavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.lorlavan.AlgorithmLuckyNumberActivity;
import com.lorlavan.MainActivity;
import com.lorlavan.LorlavanApp;
import com.lorlavan.R;
import com.lorlavan.server.ServerOperations;
import com.lorlavan.utilities.BaseAlgorithm;
import com.lorlavan.utilities.HeatMapAlgorithm;
import com.lorlavan.utilities.LuckyNumberAlgorithmAdapter;
import com.lorlavan.utilities.NativeAlgorithm;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Main Fragment in charge of showing a list of available algorithms.
 * 
 * <p>
 * At this moment Lorlavan offers two algorithms.
 * </p>
 *
 */
public class AlgorithmsFragment extends SherlockFragment {

	/**
	 * Entries in display order; the click handler looks them up by list position, so this must be
	 * the same list given to the adapter.
	 */
	private ArrayList<BaseAlgorithm> data;
	private ListView lvAlgorithms;	

	//Admob view
	private com.google.ads.AdView myAdView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		

		View view = inflater.inflate(R.layout.lucky_number_algorithm_list, container, false);		
		
		myAdView = (com.google.ads.AdView)view.findViewById(R.id.adView);
		AdRequest re = new AdRequest(); 
		myAdView.loadAd(re);
		
		data = loadAlgorithms();

		lvAlgorithms = (ListView) view.findViewById(R.id.lvAlgorithms);

		lvAlgorithms.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long id) {
				
				boolean launchInAppPurchase = false;
				
				// Only premium entries are gated, and only for non-premium users; other taps
				// always open the entry.
				if(data.get(pos).isPremiumAlgorithm() && !LorlavanApp.self.isPremiumUser()){
					launchInAppPurchase = true;
				}
				
				//here we have to trigger upgrade the app...
				if(launchInAppPurchase){
					
					MainActivity.self.upgradeAPPMessage(true);
					
				}else{
					
					// Each entry builds its own intent, so the heat map and the native entry can
					// start different screens.
					Intent intent = data.get(pos).getIntent(getActivity());
					startActivity(intent);	
				}
				
			}
		});

		lvAlgorithms.setAdapter(new LuckyNumberAlgorithmAdapter(getActivity(), R.layout.lucky_number_algorithm_item, data));

		return view;
	}

	/**
	 * Names are uppercased with the device's default locale; descriptions keep their case.
	 */
	private ArrayList<BaseAlgorithm> loadAlgorithms(){
		ArrayList<BaseAlgorithm> result = new ArrayList<BaseAlgorithm>();

		//heat map data
		String url = ServerOperations.URL_HEAT_MAP;
		String descHeatMap = getString(R.string.txt_desc_algorithm_heat_map);
		String descLuckyNumbers = getString(R.string.txt_desc_algorithm_lucky_numbers);
		String nameHeatMap = getString(R.string.txt_name_algorithm_heat_map).toUpperCase(Locale.getDefault());
		String nameLuckyNumbers = getString(R.string.txt_name_algorithm_lucky_numbers).toUpperCase(Locale.getDefault());		

		//heat map object construction
		HeatMapAlgorithm heatMap = new HeatMapAlgorithm(R.drawable.ic_alg_heat_map, nameHeatMap, descHeatMap, url);

		//Luck number native activity, view
		NativeAlgorithm luckyNumber = new NativeAlgorithm(R.drawable.ic_alg_lucky_numbers, nameLuckyNumbers, descLuckyNumbers, AlgorithmLuckyNumberActivity.class);		

		// Insertion order sets list position: the heat map is position 0 and lucky numbers is
		// position 1.
		result.add(heatMap);
		result.add(luckyNumber);

		return result;
	}

}
