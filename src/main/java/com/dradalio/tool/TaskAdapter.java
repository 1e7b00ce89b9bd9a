/*
 * Supplies the download list rows. Each call builds a fresh row view from the activity's names and
 * states arrays and ignores convertView. Rows get alternating backgrounds, rounded outer corners,
 * and an idle, active or completed icon. The row at mainlist - lists is the selected task: its
 * state text is red, and while downloads is set it also gets the download layout and the
 * downloading icon unless it is already complete.
 */
package com.dradalio.tool;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.ad.AdConst;

final class TaskAdapter extends BaseAdapter {

	private DownLing activity;
	
	TaskAdapter(DownLing downLing) {
		activity = downLing;
	}
	
	@Override
	public final int getCount() {
		// getView indexes names and states by position, so both arrays need at least taskCount
		// entries.
		return activity.taskCount;
	}

	@Override
	public final Object getItem(int position) {
		// No item objects or ids are exposed; rows are built straight from the activity arrays.
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		RelativeLayout listrl = new RelativeLayout(activity.context);

		// rounded corners only on the outer edges of the list
		if (activity.taskCount == 1)
			listrl.setBackgroundDrawable(ColorTool.getColorDrawable(AdConst.COLOR_WHITE, 0f, 0xff000000, activity.allCorners));
		else {
			// (position + 2) % 2 equals position % 2, so even rows are white and odd rows light
			// blue; with 3 rows, row 0 is white with top corners, row 1 plain blue and row 2 white
			// with bottom corners. Row 0 is always even, so the odd branch never needs top
			// corners.
			if ((position + 2) % 2 == 0)
				if (position == 0)
					listrl.setBackgroundDrawable(ColorTool.getColorDrawable(AdConst.COLOR_WHITE, 0f, 0xff000000, activity.topCorners));
				else if (position == activity.taskCount - 1)
					listrl.setBackgroundDrawable(ColorTool.getColorDrawable(AdConst.COLOR_WHITE, 0f, 0xff000000, activity.bottomCorners));
				else
					listrl.setBackgroundColor(AdConst.COLOR_WHITE);
			else if (position == activity.taskCount - 1)
				listrl.setBackgroundDrawable(ColorTool.getColorDrawable(0xffc3d5e6, 0f, 0xff000000, activity.bottomCorners));
			else
				listrl.setBackgroundColor(0xffc3d5e6);
		}
		activity.setRlLayoutParams(listrl, position);

		LinearLayout ll = new LinearLayout(activity.context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		ImageView pic = new ImageView(activity.context);
		// The idle icon is a default that the state checks below replace.
		pic.setImageBitmap(activity.idleIcon.getBitmap());
		pic.setLayoutParams(new LinearLayout.LayoutParams(65, 65));
		pic.setPadding(10, 10, 10, 10);
		ll.addView(pic);

		LinearLayout textColumn = new LinearLayout(activity.context);
		textColumn.setOrientation(LinearLayout.VERTICAL);

		TextView taskLabel = new TextView(activity.context);
		taskLabel.setTextSize(12);
		taskLabel.setTextColor(AdConst.COLOR_DOWEN_GRAY);
		taskLabel.setText("任务" + (position + 1));
		taskLabel.setPadding(0, 5, 0, 0);
		textColumn.addView(taskLabel);
		TextView nameText = new TextView(activity.context);
		nameText.setTextSize(15);
		nameText.setTextColor(0xff000000);
		nameText.setPadding(0, 0, 10, 0);
		nameText.setText(activity.names[position]);
		nameText.setLines(2);
		textColumn.addView(nameText);
		TextView stateText = new TextView(activity.context);
		stateText.setTextSize(13);
		stateText.setTextColor(AdConst.COLOR_DOWEN_GRAY);
		stateText.setText(activity.states[position]);
		stateText.setPadding(0, 0, 0, 5);
		textColumn.addView(stateText);

		if (position == activity.mainlist - activity.lists)
			stateText.setTextColor(AdConst.COLOR_RED);
		else
			stateText.setTextColor(AdConst.COLOR_DOWEN_GRAY);

		// The download layout and the downloading icon also need an active download, so a paused
		// selected row shows the idle icon unless its state is complete.
		if (position == activity.mainlist - activity.lists && Downloader.downloads) {
			activity.setDownLayoutParams(stateText);
			if (activity.states[position] != null)
				if (activity.states[position].equals("已完成"))
					pic.setImageBitmap(activity.doneIcon.getBitmap());
				else
					pic.setImageBitmap(activity.downloadingIcon.getBitmap());
			else
				pic.setImageBitmap(activity.downloadingIcon.getBitmap());
		} else {
			// Rows not being downloaded show the done icon only for the completed state text; a
			// null state counts as idle.
			if (activity.states[position] != null)
				if (activity.states[position].equals("已完成"))
					pic.setImageBitmap(activity.doneIcon.getBitmap());
				else
					pic.setImageBitmap(activity.idleIcon.getBitmap());
			else
				pic.setImageBitmap(activity.idleIcon.getBitmap());
		}

		ll.addView(textColumn);
		listrl.addView(ll);

		// An empty right-aligned container fills the rightLayoutParams area at the end of the row.
		RelativeLayout rl = new RelativeLayout(activity.context);
		rl.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		rl.setLayoutParams(activity.rightLayoutParams);
		listrl.addView(rl);

		return listrl;
	}

}
