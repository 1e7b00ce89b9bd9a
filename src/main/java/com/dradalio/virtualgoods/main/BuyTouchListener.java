/*
 * Touch handler for the buy button on the detail page: it shows a pressed gradient while held and,
 * on release, asks for confirmation with the selected item's price and name.
 */
package com.dradalio.virtualgoods.main;

import android.view.MotionEvent;
import android.view.View;

import com.dradalio.ad.AdConst;
import com.dradalio.tool.ColorTool;

/**
 * 详情页的「购买物品」按钮：确认对话框，显示价格
 */
final class BuyTouchListener implements View.OnTouchListener {
	private TheAdVirtualGoods theA;

	BuyTouchListener(TheAdVirtualGoods goods) {
		theA = goods;
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Pressed look: the same kind of gradient, drawn bottom to top.
			v.setBackgroundDrawable(ColorTool.getColorDrawable(AdConst.COLOR_ORANGEBUTTEN2, AdConst.lbutton2_start, AdConst.lbutton2_end, 0.7f,
					AdConst.COLOR_WHITE, true, theA.roundCorners));
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel restores the normal look without asking to buy.
			v.setBackgroundDrawable(ColorTool.getColorDrawable(-356533, 48, 64, 1.0F, AdConst.COLOR_BIAN, false,
					theA.roundCorners));
			break;
		case MotionEvent.ACTION_UP:
			v.setBackgroundDrawable(ColorTool.getColorDrawable(-356533, 48, 64, 1.0F, AdConst.COLOR_BIAN, false,
					theA.roundCorners));
			// The question holds the price at selectedIndex, vbName, then the item name at the
			// same index.
			TheAdVirtualGoods.showConfirmDialog(theA, "确定花费" + theA.goodsPrices[theA.selectedIndex] + theA.vbName
					+ "购买" + theA.goodsNames[theA.selectedIndex] + "吗？");
			break;
		}
		return true;
	}
}
