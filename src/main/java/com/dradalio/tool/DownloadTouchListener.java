/*
 * Handles the pause and resume button on the download list screen. A press greys the button; a
 * release restores its colour and then either starts the selected task or pauses the running one.
 * The selected row index is mainlist - lists, and it is checked against the urls array before use.
 */
package com.dradalio.tool;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dradalio.ad.AdConst;

import java.io.File;

final class DownloadTouchListener implements View.OnTouchListener {

	private DownLing activity;
	
	DownloadTouchListener(DownLing downLing) {
		activity = downLing;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			activity.actionButton.setBackgroundDrawable(ColorTool.getColorDrawable(AdConst.COLOR_DOWEN_GRAY, 0f, 0, activity.allCorners));
			break;
		case MotionEvent.ACTION_UP:
			activity.actionButton.setBackgroundDrawable(ColorTool.getColorDrawable(AdConst.COLOR_DOWEN_BUTTON, 0f, 0, activity.allCorners));
			
			Diary.Out("mainlist ========== " + activity.mainlist);
			Diary.Out("lists ========= " + activity.lists);
			
			// Row index example: mainlist 5 and lists 3 select row 2; a negative or too large
			// index shows a message and closes the screen.
			if (activity.mainlist - activity.lists < activity.urls.length && activity.mainlist - activity.lists >= 0) {
				if (activity.urls[activity.mainlist - activity.lists] == null) {
					Toast.makeText(activity.getApplicationContext(), "没有下载文件", 1000).show();
					activity.finish();
				} else {
					// With no download running, the selected row is started through a new
					// Downloader, which records it in the database and starts its own thread.
					if (!Downloader.downloads) {
						activity.adapter.notifyDataSetChanged();
						activity.actionButton.setText(activity.pauseText);
						Downloader downfile = new Downloader();
						downfile.downFile(activity.context, activity.urls[activity.mainlist - activity.lists], activity.names[activity.mainlist - activity.lists], activity.lengths[activity.mainlist - activity.lists],
								activity.appIds[activity.mainlist - activity.lists], false);
					} else {
						activity.adapter.notifyDataSetChanged();
						// Disconnecting the shared connection and clearing downloads stops the
						// running task's read loop, leaving its temp file for a later resume.
						if (Downloader.conn != null)
							Downloader.conn.disconnect();
						Downloader.downloads = false;
						File dbFile = new File(ToolUtil.getSDPath() + "/JuZiAD/JuZiDown.db");
						activity.downDb = new JuZiAdDB5(dbFile);
						// The selected row's record is rewritten under key lists with its current
						// state text, so the paused progress is kept.
						activity.downDb.delete(activity.lists + "");
						activity.downDb.save(activity.lists + "", activity.lengths[activity.mainlist - activity.lists], activity.names[activity.mainlist - activity.lists], activity.urls[activity.mainlist - activity.lists],
								activity.states[activity.mainlist - activity.lists], activity.appIds[activity.mainlist - activity.lists]);
						activity.downDb.closeDB();
						activity.actionButton.setText(activity.resumeText);
					}
				}
			} else {
				Toast.makeText(activity.getApplicationContext(), "无法获取连接，请重新启动", 1000).show();
				activity.finish();
			}
			break;
		}
		// Returning false leaves the event unconsumed for other handlers.
		return false;
	}

}
