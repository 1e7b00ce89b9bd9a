/*
 * Touch handler for a task row: it refreshes the list on press, release and cancel, and on release
 * starts that row's download if none is running.
 */
package com.dradalio.tool;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

final class ResumeTouchListener implements View.OnTouchListener {

	private DownLing activity;
	private final int position;

	ResumeTouchListener(DownLing downLing, int position) {
		this.position = position;
		activity = downLing;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			activity.adapter.notifyDataSetChanged();
			break;
		case MotionEvent.ACTION_UP:
			activity.adapter.notifyDataSetChanged();
			// Setting lists to mainlist - position makes mainlist - lists equal this row: mainlist
			// 5 and position 2 give lists 3, the index the other classes use for the active row.
			if (!Downloader.downloads & activity.names[position] != null) {
				activity.lists = activity.mainlist - position;
				activity.actionButton.setText(activity.pauseText);
				Downloader downfile = new Downloader();
				downfile.downFile(activity.context, activity.urls[activity.mainlist - activity.lists], activity.names[activity.mainlist - activity.lists], activity.lengths[activity.mainlist - activity.lists],
						activity.appIds[activity.mainlist - activity.lists], false);
			} else
				Toast.makeText(activity.getApplicationContext(), "请先暂停当前下载文件", 1000).show();
			break;
		case MotionEvent.ACTION_CANCEL:
			activity.adapter.notifyDataSetChanged();
			break;
		}
		// Returning true consumes every touch on the row.
		return true;
	}

}
