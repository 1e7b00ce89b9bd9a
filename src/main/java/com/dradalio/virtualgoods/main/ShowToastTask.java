/*
 * Wraps a toast of message in a Runnable so it can be posted to another thread; it uses theA's
 * application context rather than an activity.
 */
package com.dradalio.virtualgoods.main;

import android.widget.Toast;

final class ShowToastTask implements Runnable {
        private TheAdVirtualGoods theA;
        private final String message;
        ShowToastTask(TheAdVirtualGoods goods, String message) {
        	theA = goods;
                this.message = message;
        }
        public final void run() {
                Toast.makeText(theA.getApplicationContext(), message, 1000).show();
        }
}
