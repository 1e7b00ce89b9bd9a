/*
 * Runs on the UI thread and copies Downloader.done, as it is at run time, into one row's status
 * text.
 */
package com.dradalio.tool;

import android.widget.TextView;

/**
 * ProgressUpdater投递到界面线程: 把当前进度文字放进那一行
 */
final class StatusTextUpdater implements Runnable {

	private final TextView statusView;

	StatusTextUpdater(ProgressUpdater progressUpdater, TextView view) {
		statusView = view;
	}

	@Override
	public final void run() {
		statusView.setText(Downloader.done);
	}

}
