/*
 * The No button of the purchase confirm dialog only cancels the dialog; nothing is bought and no
 * state changes.
 */
package com.dradalio.virtualgoods.main;

import android.content.DialogInterface;

/**
 * 购买确认对话框的「否」：不购买
 */
final class ConfirmNoListener implements DialogInterface.OnClickListener {
	private TheAdVirtualGoods theA;

	ConfirmNoListener(TheAdVirtualGoods goods) {
		theA = goods;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
