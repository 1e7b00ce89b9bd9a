/*
 * Adapts the owned-goods arrays on TheAdVirtualGoods to a list. ownerCount gives the length, and
 * entry i of ownerIds, ownerBitmaps, ownerNames and ownerPrices describes one good. Rows come from
 * GoodsListAdapter.buildRow, so they look and react like those of the full list.
 */
package com.dradalio.virtualgoods.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 我的物品（已购买）的列表
 */
final class OwnerListAdapter extends BaseAdapter {
	private TheAdVirtualGoods theA;

	OwnerListAdapter(TheAdVirtualGoods goods) {
		theA = goods;
	}

	public int getCount() {
		return theA.ownerCount;
	}

	public Object getItem(int position) {
		return theA.ownerIds[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// As in GoodsListAdapter, convertView is not reused. The index given to the row is a
		// position in the owner arrays.
		return GoodsListAdapter.buildRow(theA, position, theA.ownerBitmaps[position], theA.ownerNames[position],
				theA.ownerPrices[position]);
	}
}
