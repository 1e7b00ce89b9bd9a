/*
 * Dialog button handler that closes the wall dialog and reports failure through the wall's
 * callback.
 */
package com.dradalio.adappend;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	private WallAD wallAD;

	CancelClickListener(WallAD wallAD) {
		this.wallAD = wallAD;
	}

	/**
	 * The dialog is cancelled first, so the defeated() callback runs after it is gone.
	 */
	public void onClick(DialogInterface dialog, int which) {
		wallAD.alertDialog.cancel();
		wallAD.callback.defeated();
	}

}
