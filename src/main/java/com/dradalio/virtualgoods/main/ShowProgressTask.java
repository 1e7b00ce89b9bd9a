/*
 * Sets a spinner style with a connecting message and shows the dialog, posted to the handler
 * thread that created it.
 */
package com.dradalio.virtualgoods.main;

import android.app.ProgressDialog;

final class ShowProgressTask implements Runnable {
	private final ProgressDialog dialog;

	ShowProgressTask(ProgressDialog dialog) {
		this.dialog = dialog;
	}

	public final void run() {
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("连接中");
        dialog.show();
	}

}
