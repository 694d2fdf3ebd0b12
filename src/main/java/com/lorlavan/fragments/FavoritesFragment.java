/*
 * Shows the favorites list under a banner ad and rebuilds the list's adapter from LorlavanManager
 * each time the fragment resumes or update() is called. A row click opens
 * ConfirmDeleteFavsDialogFragment for that single position; after a deletion the dialog calls
 * update() back through MainActivity, so the list is reloaded from the manager rather than edited
 * in place.
 */
package com.lorlavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.lorlavan.R;
import com.lorlavan.dialogs.ConfirmDeleteFavsDialogFragment;
import com.lorlavan.model.LorlavanManager;
import com.lorlavan.utilities.FavoriteAdapter;

/**
 * Lists the saved favorite numbers; a click on one asks whether to delete it.
 */
public class FavoritesFragment extends SherlockFragment {

	private ListView lvFavorites;

	//Admob view
	private AdView myAdView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.favorites, container, false);

		myAdView = (AdView) view.findViewById(R.id.adView);
		AdRequest re = new AdRequest();
		myAdView.loadAd(re);

		lvFavorites = (ListView) view.findViewById(R.id.lvFavorites);
		lvFavorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
				// The row index is passed as is; it matches the manager's favorites index because
				// the adapter is built straight from getFavorites().
				ConfirmDeleteFavsDialogFragment df = new ConfirmDeleteFavsDialogFragment();
				df.setMultiple(false);
				df.setPosition(pos);
				df.show(getFragmentManager(), "Lorlavan+");
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		update();
	}

	/**
	 * Shows the favorites the manager holds now.
	 */
	public void update() {
		// A new adapter replaces the old one each time; lvFavorites is set only in onCreateView,
		// so this must be called after the view exists.
		lvFavorites.setAdapter(new FavoriteAdapter(getActivity(), R.layout.favorites_list_item,
				LorlavanManager.getInstance(getActivity()).getFavorites()));
	}
}
