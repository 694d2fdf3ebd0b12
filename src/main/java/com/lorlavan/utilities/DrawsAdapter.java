/*
 * List adapter that shows each drawing history entry as a row: the full spelled-out draw date, a
 * prize line and six drawn numbers. A row is inflated only when no recycled view is supplied. Its
 * text views are then cached in a ViewHolder stored as the view's tag, so rebinding a recycled row
 * skips the findViewById lookups. Count, items and rows all read the list reference kept from the
 * constructor, so changes to that list show up on the next bind.
 */
package com.lorlavan.utilities;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorlavan.R;
import com.lorlavan.model.HistoryNumber;

import java.util.List;

public class DrawsAdapter extends ArrayAdapter<HistoryNumber> {

	private LayoutInflater mInflater;
	private List<HistoryNumber> data;
	private int mViewResourceId;

	/**
	 * row_list is the layout resource inflated for each row; it must contain every view id looked
	 * up in getView.
	 */
	public DrawsAdapter(Context ctx, int row_list, List<HistoryNumber> data) {
		super(ctx, row_list, data);
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		mViewResourceId = row_list;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public HistoryNumber getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever items before it are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryNumber dat = data.get(position);
		View rowView = convertView;

		// A null convertView means no recycled row is available, so a fresh one is inflated and
		// its holder built once.
		if (rowView == null) {
			rowView = mInflater.inflate(mViewResourceId, null);
			// Initialize the view by putting it's individual elements in a
			// Class called ViewHolder
			ViewHolder holder = new ViewHolder();
			holder.txtDate = (TextView) rowView.findViewById(R.id.txtHistDate);
			holder.txtPrize = (TextView) rowView
					.findViewById(R.id.txtHistPrize);
			holder.txtNumber1 = (TextView) rowView
					.findViewById(R.id.txtHistNumber1);
			holder.txtNumber2 = (TextView) rowView
					.findViewById(R.id.txtHistNumber2);
			holder.txtNumber3 = (TextView) rowView
					.findViewById(R.id.txtHistNumber3);
			holder.txtNumber4 = (TextView) rowView
					.findViewById(R.id.txtHistNumber4);
			holder.txtNumber5 = (TextView) rowView
					.findViewById(R.id.txtHistNumber5);
			holder.txtNumber6 = (TextView) rowView
					.findViewById(R.id.txtHistNumber6);

			// Set the ViewHolder as tag for the view
			rowView.setTag(holder);
		}

		// Works for recycled rows too, because only views inflated here are passed back, each
		// tagged with its holder.
		ViewHolder holder = (ViewHolder) rowView.getTag();

		holder.txtDate.setText(DateFormat.format("EEEE, MMMM dd, yyyy",
				dat.getDate()));
		String estimatedJackpot = "";
		// A zero jackpot is left out entirely, and the ", " separator is appended only when a
		// jackpot is shown. So a zero jackpot with a non-zero cash value shows just the cash text.
		if (dat.getEstimatedJackpot()!=0)
			estimatedJackpot = String.format(
					getContext().getString(R.string.txt_estimated_jackpot_value),
					String.valueOf(dat.getEstimatedJackpot()))+", ";
		
		String cashValue = "";
		if (dat.getCashValue()!=0)
			cashValue = String.format(getContext().getString(R.string.txt_cash_value),
                    String.valueOf(dat.getCashValue()));
		
		// Only the cash part is uppercased; the jackpot text keeps the case of its string
		// resource.
		holder.txtPrize.setText(estimatedJackpot+cashValue.toUpperCase());
		// getNumbers must hold at least six entries, or get throws IndexOutOfBoundsException while
		// binding the row.
		holder.txtNumber1.setText(String.valueOf(dat.getNumbers().get(0)));
		holder.txtNumber2.setText(String.valueOf(dat.getNumbers().get(1)));
		holder.txtNumber3.setText(String.valueOf(dat.getNumbers().get(2)));
		holder.txtNumber4.setText(String.valueOf(dat.getNumbers().get(3)));
		holder.txtNumber5.setText(String.valueOf(dat.getNumbers().get(4)));
		holder.txtNumber6.setText(String.valueOf(dat.getNumbers().get(5)));

		return rowView;
	}

	private static class ViewHolder {

		public TextView txtDate;
		public TextView txtPrize;
		public TextView txtNumber1;
		public TextView txtNumber2;
		public TextView txtNumber3;
		public TextView txtNumber4;
		public TextView txtNumber5;
		public TextView txtNumber6;
	}

}
