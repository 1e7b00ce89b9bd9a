/*
 * Posted after a money exchange: cancels the progress dialog and toasts the outcome stored in
 * AdConst.changdata. "Success" reports success, "Lackofbalance" reports low balance and then opens
 * the ad wall, and null or any other message reports failure.
 */
package com.dradalio.virtualgoods.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.dradalio.ad.AdConst;

final class PurchaseResultTask implements Runnable {
	private final ProgressDialog dialog;
	private final Context context;

	PurchaseResultTask(ProgressDialog dialog, Context conn) {
		this.dialog = dialog;
		this.context = conn;
	}

	public final void run() {
		dialog.cancel();
		if (AdConst.changdata == null) {
			Toast.makeText(context, "购买失败",
					1000).show();
		}
		else if (AdConst.changdata.equals("Success")) {
			Toast.makeText(context, "购买成功", 1000).show();
		} 
		else if (AdConst.changdata.equals("Lackofbalance")) {
			Toast.makeText(context, "余额不足", 1000).show();
			JuZiWall.setAdWall(context);
		} else {
			Toast.makeText(context, "购买失败",
					1000).show();
		}
	}
}
