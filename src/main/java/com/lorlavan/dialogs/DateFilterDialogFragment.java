package com.lorlavan.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.lorlavan.MainActivity;
import com.lorlavan.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Lets the user choose a range of days; the News tab or the History tab is narrowed to it.
 */
public class DateFilterDialogFragment extends SherlockDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		View view = getActivity().getLayoutInflater().inflate(R.layout.date_filter, null);
		final DatePicker dpFrom = (DatePicker) view.findViewById(R.id.dpFrom);
		final DatePicker dpTo = (DatePicker) view.findViewById(R.id.dpTo);

		// The range starts a month back by default
		Calendar monthAgo = Calendar.getInstance();
		// Adding a month clamps the day: from 31 March the range starts on the last day of
		// February.
		monthAgo.add(Calendar.MONTH, -1);
		dpFrom.updateDate(monthAgo.get(Calendar.YEAR), monthAgo.get(Calendar.MONTH),
				monthAgo.get(Calendar.DAY_OF_MONTH));

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.txt_filter_title));
		builder.setView(view);

		builder.setPositiveButton(getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// From the first millisecond of the first day to the last one of the last day
				long dateFrom = new GregorianCalendar(dpFrom.getYear(), dpFrom.getMonth(),
						dpFrom.getDayOfMonth()).getTimeInMillis();
				// The lenient calendar rolls day + 1 over. 30 November + 1 gives 1 December 00:00,
				// and minus 1 ms gives 30 November 23:59:59.999. Months are 0-based, as in
				// DatePicker.
				long dateTo = new GregorianCalendar(dpTo.getYear(), dpTo.getMonth(),
						dpTo.getDayOfMonth() + 1).getTimeInMillis() - 1;

				MainActivity mainActivity = (MainActivity) getActivity();
				// The News tab gets the range when it is the shown page. Any other page gets it as
				// a history filter.
				if (mainActivity.mViewPager.getCurrentItem() == MainActivity.SECTION_NEWS) {
					mainActivity.updateNewsFragment(dateFrom, dateTo);
				} else {
					mainActivity.updateHistoryFragment(dateFrom, dateTo);
				}
			}
		});
		builder.setNegativeButton(getActivity().getString(android.R.string.cancel), null);

		return builder.create();
	}
}
