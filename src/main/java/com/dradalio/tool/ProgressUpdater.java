/*
 * Polls every two seconds while a download is active, copying the shared done text into the
 * selected row's state and posting a StatusTextUpdater to the activity handler; it stops once
 * downloads is cleared.
 */
package com.dradalio.tool;

import android.widget.TextView;

final class ProgressUpdater implements Runnable {

	private final TextView progressView;
	private DownLing activity;
	
	ProgressUpdater(DownLing downLing, TextView view) {
		progressView = view;
		activity = downLing;
	}
	
	@Override
	public final void run() {
		while (Downloader.downloads) {
			try {
				activity.states[activity.mainlist - activity.lists] = Downloader.done;
				activity.handler.post(new StatusTextUpdater(this, progressView));
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
