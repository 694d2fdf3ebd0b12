/*
 * List adapter that shows news items as rows with a title, a numeric date and a description.
 * Missing title or description values are replaced by a placeholder or left blank. The title, date
 * and description views are found once per inflated row and cached in a ViewHolder tag for reuse
 * when the list recycles rows. Items are read from the list reference given to the constructor.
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
import com.lorlavan.model.News;

import java.util.List;

public class NewsAdapter extends ArrayAdapter<News> {

	public static final String TAG = "NewsAdapter";
	private LayoutInflater mInflater;
	private List<News> data;
	private int mViewResourceId;

	public NewsAdapter(Context ctx, int row_list, List<News> data) {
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
	public long getItemId(int position) {
		// Uses the position as the id, so ids shift if items are inserted or removed earlier in
		// the list.
		return position;
	}

	@Override
	public News getItem(int position) {
		return data.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		News dat = data.get(position);
		View rowView = convertView;

		// Only newly inflated rows get a holder; recycled rows reuse the one already in their tag.
		if (rowView == null) {
			rowView = mInflater.inflate(mViewResourceId, null);
			// Initialize the view by putting it's individual elements in a
			// Class called ViewHolder
			ViewHolder holder = new ViewHolder();
			holder.tvTitle = (TextView) rowView.findViewById(R.id.tvTitle);
			holder.tvDate = (TextView) rowView.findViewById(R.id.tvDate);
			holder.tvDescrip = (TextView) rowView.findViewById(R.id.tvDescrip);

			// Set the ViewHolder as tag for the view
			rowView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();
		
		// A null or "null" title shows the fixed placeholder "Title" instead, so the row never
		// shows an empty heading.
		String title = dat.getTitle();
		// The feed's missing values arrive as the text "null".
		holder.tvTitle.setText((title!=null && !title.equals("null"))?dat.getTitle():"Title");
		// Date shown as two-digit month/day/year with no time.
		holder.tvDate.setText(DateFormat.format("MM/dd/yy",
				dat.getDate()));
		String description = dat.getDescription();
		// A missing description leaves the field empty rather than showing a placeholder.
		holder.tvDescrip.setText((description!=null && !description.equals("null"))?description:"");

		return rowView;
	}

	private static class ViewHolder {
		public TextView tvTitle;
		public TextView tvDate;
		public TextView tvDescrip;
	}

}
