/*
 * List adapter that shows each saved favorite as a row. A row holds its type label in uppercase, a
 * short date and time, and six numbers, each drawn on a ball-style background. Rows are inflated
 * only when no recycled view is given. The row's labels, the six number layouts and the text views
 * inside them are cached in a ViewHolder tag, so recycled rows are rebound without lookups. Items
 * come from the list reference kept at construction.
 */
package com.lorlavan.utilities;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlavan.R;
import com.lorlavan.model.FavoriteNumber;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAdapter extends ArrayAdapter<FavoriteNumber> {

	private LayoutInflater mInflater;
	private List<FavoriteNumber> data;
	private int mViewResourceId;

	public FavoriteAdapter(Context ctx, int row_list, List<FavoriteNumber> data) {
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
	public FavoriteNumber getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FavoriteNumber dat = data.get(position);
		View rowView = convertView;

		// Without a recycled view, the row is inflated and its holder is filled once; later binds
		// reuse that tag.
		if (rowView == null) {
			rowView = mInflater.inflate(mViewResourceId, null);
			// Initialize the view by putting it's individual elements in a
			// Class called ViewHolder
			ViewHolder holder = new ViewHolder();
			holder.txtType = (TextView) rowView.findViewById(R.id.txtFavType);
			holder.txtDate = (TextView) rowView.findViewById(R.id.txtFavDate);
			// The number layouts are kept in the holder because their backgrounds are set on each
			// bind.
			holder.layoutNumber1 = (LinearLayout) rowView
					.findViewById(R.id.layoutN1);
			holder.layoutNumber2 = (LinearLayout) rowView
					.findViewById(R.id.layoutN2);
			holder.layoutNumber3 = (LinearLayout) rowView
					.findViewById(R.id.layoutN3);
			holder.layoutNumber4 = (LinearLayout) rowView
					.findViewById(R.id.layoutN4);
			holder.layoutNumber5 = (LinearLayout) rowView
					.findViewById(R.id.layoutN5);
			holder.layoutNumber6 = (LinearLayout) rowView
					.findViewById(R.id.layoutN6);

			// Each number text view is searched inside its own layout rather than the whole row.
			holder.txtNumber1 = (TextView) holder.layoutNumber1
					.findViewById(R.id.txtN1);
			holder.txtNumber2 = (TextView) holder.layoutNumber2
					.findViewById(R.id.txtN2);
			holder.txtNumber3 = (TextView) holder.layoutNumber3
					.findViewById(R.id.txtN3);
			holder.txtNumber4 = (TextView) holder.layoutNumber4
					.findViewById(R.id.txtN4);
			holder.txtNumber5 = (TextView) holder.layoutNumber5
					.findViewById(R.id.txtN5);
			holder.txtNumber6 = (TextView) holder.layoutNumber6
					.findViewById(R.id.txtN6);

			// Set the ViewHolder as tag for the view
			rowView.setTag(holder);
		}

		// Get the ViewHolder back to get fast access to the Elements
		ViewHolder holder = (ViewHolder) rowView.getTag();
		// Backgrounds are reapplied on every bind, so a recycled row always ends up with blue for
		// the first five and red for the sixth.
		int color_background = R.drawable.img_number_blue;
		// The numbers list must have at least six entries, or the get calls below throw.
		ArrayList<Integer> numbers = dat.getNumbers();

		// set dat to the Views
		holder.txtType.setText(dat.getStrType(getContext()).toUpperCase());
		// Two-digit month/day/year, then the hour without padding, two-digit minutes and the AM/PM
		// marker.
		holder.txtDate.setText(DateFormat.format("MM/dd/yy h:mmaa",
				dat.getDate()));
		holder.layoutNumber1.setBackgroundResource(color_background);
		holder.txtNumber1.setText(String.valueOf(numbers.get(0)));
		holder.layoutNumber2.setBackgroundResource(color_background);
		holder.txtNumber2.setText(String.valueOf(numbers.get(1)));
		holder.layoutNumber3.setBackgroundResource(color_background);
		holder.txtNumber3.setText(String.valueOf(numbers.get(2)));
		holder.layoutNumber4.setBackgroundResource(color_background);
		holder.txtNumber4.setText(String.valueOf(numbers.get(3)));
		holder.layoutNumber5.setBackgroundResource(color_background);
		holder.txtNumber5.setText(String.valueOf(numbers.get(4)));
		// The sixth number alone gets the red background, setting it apart from the five blue
		// ones.
		holder.layoutNumber6.setBackgroundResource(R.drawable.img_number_red);
		holder.txtNumber6.setText(String.valueOf(numbers.get(5)));

		return rowView;
	}

	private static class ViewHolder {

		public TextView txtType;
		public TextView txtDate;
		public LinearLayout layoutNumber1;
		public LinearLayout layoutNumber2;
		public LinearLayout layoutNumber3;
		public LinearLayout layoutNumber4;
		public LinearLayout layoutNumber5;
		public LinearLayout layoutNumber6;
		public TextView txtNumber1;
		public TextView txtNumber2;
		public TextView txtNumber3;
		public TextView txtNumber4;
		public TextView txtNumber5;
		public TextView txtNumber6;
	}

}
