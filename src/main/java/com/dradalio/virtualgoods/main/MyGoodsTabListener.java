/*
 * Switches the goods page to the owned-goods list when the tab is released.
 */
package com.dradalio.virtualgoods.main;

import android.view.MotionEvent;
import android.view.View;

/**
 * 「我的物品」标签：切换到该列表
 */
final class MyGoodsTabListener implements View.OnTouchListener {
	private TheAdVirtualGoods theA;

	MyGoodsTabListener(TheAdVirtualGoods goods) {
		theA = goods;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The flag is set before showHomeView so that the redrawn home view already sees which
			// list to show.
			theA.showingMyGoods = true;
			TheAdVirtualGoods.showHomeView(theA);
		}
		// Consuming every action keeps the gesture coming to this view, so ACTION_UP arrives.
		return true;
	}
}
