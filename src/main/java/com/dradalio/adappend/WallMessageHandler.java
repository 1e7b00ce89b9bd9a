/*
 * Handler on the given Looper that drives the wall flow: message 1 shows a spinner and starts the
 * goods query, message 2 moves on to readyPurchase; other codes are ignored.
 */
package com.dradalio.adappend;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class WallMessageHandler extends Handler {
	private WallAD wallAD;

	public WallMessageHandler(WallAD wallAD, Looper looper) {
		super(looper);
		this.wallAD = wallAD;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// The spinner is stored on wallAD before startGoodsQuery, because the query task
			// cancels it through that field.
			wallAD.progressDialog = new ProgressDialog(wallAD.context);
			wallAD.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			wallAD.progressDialog.setMessage("连接中");
			wallAD.progressDialog.show();
			wallAD.startGoodsQuery();

			break;
		case 2:
			wallAD.readyPurchase();
			break;
		}
		return;
	}
}
