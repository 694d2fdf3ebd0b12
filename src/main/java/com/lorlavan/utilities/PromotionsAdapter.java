/*
 * List adapter that shows promotions as rows with an icon, a name and a short description. Icons
 * are fetched through the ImageDownloader passed in, which is given this adapter's context in the
 * constructor before any row is bound. Row views are found once on inflation and cached in a
 * ViewHolder tag. Missing names fall back to "Name" and missing descriptions to an empty string.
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
import com.lorlavan.model.Promotion;

import java.util.List;

public class PromotionsAdapter extends ArrayAdapter<Promotion> {

	private LayoutInflater mInflater;
	private List<Promotion> data;
	private int mViewResourceId;
	private ImageDownloader imageDownloader;
	private Context ctx;

	public PromotionsAdapter(Context ctx, int row_list, List<Promotion> data, ImageDownloader imageDownloader) {
		super(ctx, row_list, data);
		this.ctx = ctx;
		
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		mViewResourceId = row_list;
		this.imageDownloader = imageDownloader;
		// Changes the passed downloader itself, so it carries this adapter's context for the
		// download calls in getView.
		this.imageDownloader.setContext(ctx);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not tied to particular promotions.
		return position;
	}

	@Override
	public Promotion getItem(int position) {
		return data.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Promotion dat = data.get(position);
		View rowView = convertView;

		// Views are looked up only for newly inflated rows; recycled rows reuse the holder stored
		// in their tag.
		if (rowView == null) {
			rowView = mInflater.inflate(mViewResourceId, null);
			// Initialize the view by putting it's individual elements in a
			// Class called ViewHolder
			ViewHolder holder = new ViewHolder();
			holder.ivAppIcon = (ImageView) rowView.findViewById(R.id.iv_appIcon);
			holder.tvAppName = (TextView) rowView.findViewById(R.id.tv_AppName);
			holder.tvShortDescription = (TextView) rowView.findViewById(R.id.tv_short_description);

			// Set the ViewHolder as tag for the view
			rowView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();
		// Called on every bind, recycled rows included, handing the downloader this item's icon
		// location and the row's current image view.
		imageDownloader.download(dat.getIcon_dir(), holder.ivAppIcon);
		
		String name = dat.getName();
		// As in the news list, missing values arrive as the text "null".
		holder.tvAppName.setText((name!=null && !name.equals("null"))?name:"Name");
		String shortDescription = dat.getShort_description();
		// A missing short description is shown as an empty string.
		holder.tvShortDescription.setText((shortDescription!=null && !shortDescription.equals("null"))?shortDescription:"");

		return rowView;
	}

	private static class ViewHolder {
		public ImageView ivAppIcon;
		public TextView tvAppName;
		public TextView tvShortDescription;
	}

}
