/*
 * Gives a list button a pressed look while it is touched and, on release, records which item was
 * picked and moves the shared TheAdVirtualGoods screen to state 3. The background is rebuilt
 * through ColorTool on each handled event, using squareCorners from that same TheAdVirtualGoods
 * instance.
 */
package com.dradalio.virtualgoods.main;

import android.view.MotionEvent;
import android.view.View;

import com.dradalio.ad.AdConst;
import com.dradalio.tool.ColorTool;

final class ButtonTouchListener implements View.OnTouchListener {

	private TheAdVirtualGoods theA;

	private final View view;

	private final int index;

	ButtonTouchListener(TheAdVirtualGoods goods, View view, int index) {
		theA = goods;
		this.view = view;
		this.index = index;
	}

	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_CANCEL and ACTION_UP restore the same unpressed background, but only UP selects
		// the item, so a cancelled touch picks nothing.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			view.setBackgroundDrawable(ColorTool.getColorDrawable(
					AdConst.COLOR_ORANGEBUTTEN2, AdConst.lbutton2_start, AdConst.lbutton2_end, 0.7f,
					AdConst.COLOR_WHITE,true,theA.squareCorners));
			break;
		case MotionEvent.ACTION_CANCEL:
			view.setBackgroundDrawable(ColorTool.getColorDrawable(
					AdConst.COLOR_WHITE_CLARITY, AdConst.lbutton_start, AdConst.lbutton_end, 0.7f,
					AdConst.COLOR_WHITE, false,theA.squareCorners));
			break;
		case MotionEvent.ACTION_UP:
			view.setBackgroundDrawable(ColorTool.getColorDrawable(
					AdConst.COLOR_WHITE_CLARITY, AdConst.lbutton_start, AdConst.lbutton_end, 0.7f,
					AdConst.COLOR_WHITE, false,theA.squareCorners));
			// selectedIndex is written before changeState runs, so the new state sees the released
			// button's index.
			theA.selectedIndex = index;
			TheAdVirtualGoods.changeState(theA, 3);
			break;
		}
		// Returning true for every action keeps the later events of the gesture coming to this
		// listener after ACTION_DOWN.
		return true;
	}
}
