/*
 * List adapter that shows each algorithm as a row with its icon, uppercase name and description.
 * The row's views are looked up once, when it is inflated, and kept in a ViewHolder stored as the
 * row's tag, so recycled rows are rebound directly. Count and items come from the list reference
 * passed to the constructor.
 */
package com.lorlavan.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlavan.R;

import java.util.List;

public class LuckyNumberAlgorithmAdapter extends ArrayAdapter<BaseAlgorithm> {

	private LayoutInflater mInflater;
	private List<BaseAlgorithm> data;
	private int mViewResourceId;

	public LuckyNumberAlgorithmAdapter(Context ctx, int row_list, List<BaseAlgorithm> data) {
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
	public BaseAlgorithm getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not follow an item when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseAlgorithm dat = data.get(position);
		View rowView = convertView;

		// The holder is built only for newly inflated rows; recycled rows already carry it as
		// their tag.
		if (rowView == null) {
			rowView = mInflater.inflate(mViewResourceId, null);
			// Initialize the view by putting it's individual elements in a
			// Class called ViewHolder
			ViewHolder holder = new ViewHolder();
			holder.imgIcon = (ImageView) rowView.findViewById(R.id.imgAlgIcon);
			holder.txtName = (TextView) rowView.findViewById(R.id.txtAlgName);
			holder.txtDescription = (TextView) rowView
					.findViewById(R.id.txtAlgDescription);

			// Set the ViewHolder as tag for the view
			rowView.setTag(holder);
		}

		// Get the ViewHolder back to get fast access to the Elements
		ViewHolder holder = (ViewHolder) rowView.getTag();

		// set dat to the Views
		holder.txtName.setText(dat.getName().toUpperCase());
		// Every field is rewritten on each bind, so a recycled row keeps nothing from its previous
		// item.
		holder.txtDescription.setText(dat.getDescription());
		// getIcon must return a drawable resource id, since it goes straight to setImageResource.
		holder.imgIcon.setImageResource(dat.getIcon());

		return rowView;
	}

	private static class ViewHolder {

		public ImageView imgIcon;
		public TextView txtName;
		public TextView txtDescription;
	}
}
