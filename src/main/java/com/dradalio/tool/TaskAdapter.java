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
		return activity.taskCount;
	}

	@Override
	public final Object getItem(int position) {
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
		pic.setImageBitmap(activity.idleIcon.getBitmap());
		pic.setLayoutParams(new LinearLayout.LayoutParams(65, 65));
		pic.setPadding(10, 10, 10, 10);
		ll.addView(pic);

		LinearLayout lll = new LinearLayout(activity.context);
		lll.setOrientation(LinearLayout.VERTICAL);

		TextView tt1 = new TextView(activity.context);
		tt1.setTextSize(12);
		tt1.setTextColor(AdConst.COLOR_DOWEN_GRAY);
		tt1.setText("任务" + (position + 1));
		tt1.setPadding(0, 5, 0, 0);
		lll.addView(tt1);
		TextView txt = new TextView(activity.context);
		txt.setTextSize(15);
		txt.setTextColor(0xff000000);
		txt.setPadding(0, 0, 10, 0);
		txt.setText(activity.names[position]);
		txt.setLines(2);
		lll.addView(txt);
		TextView textview2 = new TextView(activity.context);
		textview2.setTextSize(13);
		textview2.setTextColor(AdConst.COLOR_DOWEN_GRAY);
		textview2.setText(activity.states[position]);
		textview2.setPadding(0, 0, 0, 5);
		lll.addView(textview2);

		if (position == activity.mainlist - activity.lists)
			textview2.setTextColor(AdConst.COLOR_RED);
		else
			textview2.setTextColor(AdConst.COLOR_DOWEN_GRAY);

		if (position == activity.mainlist - activity.lists && Downloader.downloads) {
			activity.setDownLayoutParams(textview2);
			if (activity.states[position] != null)
				if (activity.states[position].equals("已完成"))
					pic.setImageBitmap(activity.doneIcon.getBitmap());
				else
					pic.setImageBitmap(activity.downloadingIcon.getBitmap());
			else
				pic.setImageBitmap(activity.downloadingIcon.getBitmap());
		} else {
			if (activity.states[position] != null)
				if (activity.states[position].equals("已完成"))
					pic.setImageBitmap(activity.doneIcon.getBitmap());
				else
					pic.setImageBitmap(activity.idleIcon.getBitmap());
			else
				pic.setImageBitmap(activity.idleIcon.getBitmap());
		}

		ll.addView(lll);
		listrl.addView(ll);

		RelativeLayout rl = new RelativeLayout(activity.context);
		rl.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		rl.setLayoutParams(activity.rightLayoutParams);
		listrl.addView(rl);

		return listrl;
	}

}
