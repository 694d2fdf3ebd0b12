// Stand-in for the RefreshActionItem library: an action view holding a refresh button and a
// horizontal progress bar; showProgress() swaps them and a button click calls the listener.
package com.manuelpeinado.refreshactionitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.MenuItem;

public class RefreshActionItem extends FrameLayout {

	public interface RefreshActionListener {
		void onRefreshButtonClick(RefreshActionItem sender);
	}

	private final ImageButton refreshButton;
	private final ProgressBar progressBar;
	private RefreshActionListener listener;
	private MenuItem menuItem;

	public RefreshActionItem(Context context) {
		this(context, null);
	}

	public RefreshActionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshButton = new ImageButton(context);
		refreshButton.setImageResource(android.R.drawable.ic_popup_sync);
		refreshButton.setContentDescription("Refresh");
		refreshButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null) listener.onRefreshButtonClick(RefreshActionItem.this);
			}
		});
		addView(refreshButton, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setIndeterminate(false);
		progressBar.setVisibility(GONE);
		int width = (int) (48 * context.getResources().getDisplayMetrics().density);
		addView(progressBar, new LayoutParams(width, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setMenuItem(MenuItem item) {
		menuItem = item;
	}

	public void setRefreshActionListener(RefreshActionListener listener) {
		this.listener = listener;
	}

	public void setMax(int max) {
		progressBar.setMax(max);
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	public void showProgress(boolean show) {
		progressBar.setVisibility(show ? VISIBLE : GONE);
		refreshButton.setVisibility(show ? GONE : VISIBLE);
	}
}
