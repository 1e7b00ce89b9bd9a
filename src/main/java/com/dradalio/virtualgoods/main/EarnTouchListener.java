/*
 * Handles touches on the earn button. It swaps the button's background between a pressed and a
 * released drawable. On release it opens WebActivity on the goods activity's wallet url.
 * Subclasses change only the released look, by overriding releasedDrawable.
 */
package com.dradalio.virtualgoods.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.dradalio.ad.AdConst;
import com.dradalio.ad.WebActivity;
import com.dradalio.tool.ColorTool;

/**
 * 列表页的「赢取」按钮：打开积分墙 walletUrl 赚取虚拟币
 */
class EarnTouchListener implements View.OnTouchListener {
	/**
	 * Gives access to the host activity, its corner sets and walletUrl; none of these are copied,
	 * so each touch reads their current values.
	 */
	TheAdVirtualGoods theA;

	EarnTouchListener(TheAdVirtualGoods goods) {
		theA = goods;
	}

	/** 按钮松开时的背景 */
	Drawable releasedDrawable() {
		return ColorTool.getColorDrawable(AdConst.COLOR_ORANGEBUTTENWALL, AdConst.gole_start, AdConst.gole_end, 1.0F, -803742, false, theA.topCorners);
	}

	/**
	 * Returns true for every action so the view keeps getting the rest of the gesture. Without
	 * that, ACTION_UP would never arrive and the page would not open. Other actions, such as
	 * ACTION_MOVE, leave the background as it is.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The pressed background is drawn at 0.7 alpha with round corners, whatever corners
			// the released drawable uses.
			v.setBackgroundDrawable(ColorTool.getColorDrawable(AdConst.COLOR_ORANGEBUTTEN2, AdConst.lbutton2_start, AdConst.lbutton2_end, 0.7f,
					AdConst.COLOR_WHITE, true, theA.roundCorners));
			break;
		case MotionEvent.ACTION_CANCEL:
			v.setBackgroundDrawable(releasedDrawable());
			break;
		case MotionEvent.ACTION_UP:
			v.setBackgroundDrawable(releasedDrawable());
			Intent intent = new Intent();
			intent.setClass(theA.activity, WebActivity.class);
			Bundle bundle = new Bundle();
			// WebActivity reads the page to load from the "responseURL" extra, so the key must
			// match.
			bundle.putString("responseURL", theA.walletUrl);
			intent.putExtras(bundle);
			theA.activity.startActivity(intent);
			break;
		}
		return true;
	}
}
