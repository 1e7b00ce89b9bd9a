/*
 * Wraps a call to theA.updateStatus(message) in a Runnable so the update can be posted to run on
 * another thread.
 */
package com.dradalio.virtualgoods.main;

final class UpdateStatusTask implements Runnable {
        private TheAdVirtualGoods theA;
        private final String message;
        UpdateStatusTask(TheAdVirtualGoods goods, String message) {
        	theA = goods;
                this.message = message;
        }
        public final void run() {
        	theA.updateStatus(message);
        }
}
