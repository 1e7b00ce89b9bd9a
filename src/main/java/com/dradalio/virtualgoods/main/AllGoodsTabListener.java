/*
 * Touch handler for the all-goods tab: on finger up it clears showingMyGoods and redraws the home
 * list.
 */
package com.dradalio.virtualgoods.main;

import android.view.MotionEvent;
import android.view.View;

/**
 * 「所有物品」标签：切换到该列表
 */
final class AllGoodsTabListener implements View.OnTouchListener {
	private TheAdVirtualGoods theA;

	AllGoodsTabListener(TheAdVirtualGoods goods) {
		theA = goods;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			theA.showingMyGoods = false;
			TheAdVirtualGoods.showHomeView(theA);
		}
		// Consuming every event keeps the gesture coming to this view until ACTION_UP.
		return true;
	}
}
