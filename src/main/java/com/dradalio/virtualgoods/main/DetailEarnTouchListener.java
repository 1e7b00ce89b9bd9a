/*
 * Supplies the detail page's earn button, which behaves like the list page's but has its own
 * released background and fully rounded corners.
 */
package com.dradalio.virtualgoods.main;

import android.graphics.drawable.Drawable;

import com.dradalio.ad.AdConst;
import com.dradalio.tool.ColorTool;

/**
 * 详情页的「赢取」按钮：同列表页，按钮样式不同
 */
final class DetailEarnTouchListener extends EarnTouchListener {

	DetailEarnTouchListener(TheAdVirtualGoods goods) {
		super(goods);
	}

	@Override
	Drawable releasedDrawable() {
		// Returned for both ACTION_CANCEL and ACTION_UP by the inherited onTouch, so the button
		// returns to this look after every press.
		return ColorTool.getColorDrawable(-356533, 48, 64, 1.0F, AdConst.COLOR_BIAN, false, theA.roundCorners);
	}
}
