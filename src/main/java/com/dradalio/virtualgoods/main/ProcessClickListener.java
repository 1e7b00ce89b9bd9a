/*
 * When a dialog button is clicked, shows a non-cancelable spinner on theA.activity and starts
 * ProcessTask on a new thread, passing it this listener and the spinner.
 */
package com.dradalio.virtualgoods.main;

import android.app.ProgressDialog;
import android.content.DialogInterface;

final class ProcessClickListener implements DialogInterface.OnClickListener {

		TheAdVirtualGoods theA;
		
		ProcessClickListener(TheAdVirtualGoods goods) {
			theA = goods;
		}
		
		public final void onClick(DialogInterface dialog, int which) {
			final ProgressDialog dialog2 = new ProgressDialog(theA.activity);
			dialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog2.setMessage("处理中");
			// Not cancelable, so the user cannot dismiss it while the task runs.
			dialog2.setCancelable(false);
			dialog2.show();
			Thread thread = new Thread(new ProcessTask(this, dialog2));
			thread.start();
		}
	}
