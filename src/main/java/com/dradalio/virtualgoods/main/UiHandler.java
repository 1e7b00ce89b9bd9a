/*
 * Runs the page's state changes on the main looper, whatever thread sends them. Message 1 shows
 * the loading view and starts loading on a new thread, message 2 shows the loaded list, and
 * message 3 shows the selected good's details.
 */
package com.dradalio.virtualgoods.main;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * setState 发来的界面状态：1 加载界面并在线程中加载数据，2 物品列表，3 物品详情
 */
final class UiHandler extends Handler {
	private TheAdVirtualGoods theA;

	UiHandler(TheAdVirtualGoods goods) {
		// Binding to the main looper lets worker threads, such as the loading thread, send state
		// messages that still touch views safely on the UI thread.
		super(Looper.getMainLooper());
		theA = goods;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// loading is set before showHomeView so that the home view is drawn in its loading
			// form. Case 2 clears it once the data has been loaded.
			theA.loading = true;
			// Screen size is read here, before any view is built.
			TheAdVirtualGoods.initScreenSize(theA);
			TheAdVirtualGoods.showHomeView(theA);
			// loadGoodsData runs on its own thread so the network and icon work does not block the
			// main looper.
			new Thread(new Runnable() {
				public void run() {
					TheAdVirtualGoods.loadGoodsData(theA);
				}
			}).start();
			break;
		case 2:
			theA.loading = false;
			TheAdVirtualGoods.showHomeView(theA);
			break;
		case 3:
			TheAdVirtualGoods.showDetailView(theA);
			break;
		}
	}
}
