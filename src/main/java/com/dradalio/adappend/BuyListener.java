/*
 * Handles the buy button of WallAD's confirm dialog: it shows a spinner that cannot be cancelled
 * and runs PurchaseTask on a new thread, handing it this listener and that spinner.
 */
package com.dradalio.adappend;

import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * 确认对话框的「购买」：在进度框后面执行购买
 */
final class BuyListener implements DialogInterface.OnClickListener {
	WallAD wallAD;

	BuyListener(WallAD wallAD) {
		this.wallAD = wallAD;
	}

	public void onClick(DialogInterface dialog, int which) {
		ProgressDialog progressDialog = new ProgressDialog(wallAD.context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("购买中");
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread(new PurchaseTask(this, progressDialog)).start();
	}
}
