/*
 * Shows a one-line information bar with an optional cancel icon, built from the text, flag and
 * listener given to its constructor and applied when onCreateView inflates the view. Pressing the
 * icon forwards to the listener, and the setters change an already shown bar in place.
 */
package com.lorlavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.lorlavan.R;

public class InformationFragment extends SherlockFragment {

	static final String TAG="InformationFragment";

	public interface OnPushCancelListener{

		public void onPushCancel();
	}

	TextView mInfoFilter;
	ImageView mCancelFilter;
	String mInfoText;
	boolean mShowCancel;

	OnPushCancelListener mListener;

	/**
	 * Used by the framework to restore a bar after the activity is re-created. Such a bar has
	 * no listener, and its owner starts over without it, so it stays hidden.
	 */
	public InformationFragment(){
	}

	/**
	 * Values are only stored here; they reach the widgets when onCreateView runs.
	 */
	public InformationFragment(String infoText,boolean showCancel,OnPushCancelListener pushCancelListener){
		mInfoText=infoText;
		mShowCancel=showCancel;
		mListener=pushCancelListener;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.information, container,false);

		mInfoFilter=(TextView)view.findViewById(R.id.tv_information_filter);
		mInfoFilter.setText(mInfoText);
		mCancelFilter=(ImageView)view.findViewById(R.id.iv_delete);
		mCancelFilter.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener!=null){
					mListener.onPushCancel();
				}

			}
		});
		if (!mShowCancel){
			mCancelFilter.setVisibility(View.GONE);
		}
		// A bar without a listener is hidden entirely, text included, not just its cancel icon.
		if (mListener==null){
			view.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Needs onCreateView to have run first, since it writes straight into the inflated text view.
	 */
	public void setInfoText(String infoText){
		mInfoText=infoText;
		mInfoFilter.setText(mInfoText);
	}

	public void setShowDelete(boolean showDelete){
		mShowCancel=showDelete;
		if (showDelete){
			mCancelFilter.setVisibility(View.VISIBLE);
		}else{
			mCancelFilter.setVisibility(View.GONE);
		}

	}
	/**
	 * Only affects later clicks; a bar hidden at creation for lacking a listener stays hidden.
	 */
	public void setOnPushDeleteListenert(OnPushCancelListener pushDeleteListener){
		mListener=pushDeleteListener;
	}

}
