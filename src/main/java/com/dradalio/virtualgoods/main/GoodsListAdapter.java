/*
 * Builds the rows of the goods list from parallel arrays kept on TheAdVirtualGoods. Entry i of
 * goodsIds, goodsBitmaps, goodsNames and goodsPrices describes one good, and goodsCount sets how
 * many rows there are. The static buildRow is also used by OwnerListAdapter, so both lists share
 * one row layout and one touch handler.
 */
package com.dradalio.virtualgoods.main;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.ad.AdConst;
import com.dradalio.tool.ColorTool;

/**
 * 所有物品的列表：每行图标、名称、价格
 */
final class GoodsListAdapter extends BaseAdapter {
	private TheAdVirtualGoods theA;

	GoodsListAdapter(TheAdVirtualGoods goods) {
		theA = goods;
	}

	/**
	 * Each of the parallel arrays must hold at least goodsCount entries, or getView and getItem
	 * will index past their end.
	 */
	public int getCount() {
		return theA.goodsCount;
	}

	/**
	 * Hands back the good's id, not a view or name.
	 */
	public Object getItem(int position) {
		return theA.goodsIds[position];
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is ignored and a new row is built on every call. The position is passed through
	 * as the row's index.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		return buildRow(theA, position, theA.goodsBitmaps[position], theA.goodsNames[position], theA.goodsPrices[position]);
	}

	/** 一行物品，触摸时选中该物品并显示详情 */
	static View buildRow(TheAdVirtualGoods goods, int index, Bitmap icon, String name, String price) {
		// Every view is created on goods.activity, so this must run with that activity alive and
		// on the UI thread.
		RelativeLayout row = new RelativeLayout(goods.activity);
		// AbsListView layout params are used because the row is a direct child of a ListView. The
		// row fills the width and is as tall as its content.
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		row.setBackgroundDrawable(ColorTool.getColorDrawable(AdConst.COLOR_WHITE_CLARITY, AdConst.lbutton_start, AdConst.lbutton_end, 0.7f,
				AdConst.COLOR_WHITE, false, goods.squareCorners));
		// Holds the left side of the row: the icon, then the name, centred vertically.
		LinearLayout nameRow = new LinearLayout(goods.activity);
		nameRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		ImageView iconView = new ImageView(goods.activity);
		iconView.setImageBitmap(icon);
		// The icon box is 50 by 50 pixels with 5 pixels of padding on each side. That leaves 40 by
		// 40 for the bitmap.
		iconView.setLayoutParams(new LinearLayout.LayoutParams(50, 50));
		iconView.setPadding(5, 5, 5, 5);
		nameRow.addView(iconView);
		TextView nameText = new TextView(goods.activity);
		nameText.setText(name);
		nameText.setTextColor(AdConst.COLOR_BLACK);
		nameText.setPadding(8, 0, 8, 0);
		nameRow.addView(nameText);
		row.addView(nameRow);
		// The price is pinned to the right edge and centred vertically, so it lines up across rows
		// whatever the name's length.
		RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		priceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		priceParams.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView priceText = new TextView(goods.activity);
		priceText.setText(price);
		priceText.setTextColor(AdConst.COLOR_BLACK);
		priceText.setPadding(8, 0, 8, 0);
		row.addView(priceText, priceParams);
		// Ties the row's touch to index. In OwnerListAdapter that index is a position in the owner
		// arrays.
		TheAdVirtualGoods.setItemTouch(goods, row, index);
		return row;
	}
}
