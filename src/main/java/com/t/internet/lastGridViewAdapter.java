/*
 * Backs a grid of four recently read entries. Their names and URLs are loaded once, in the
 * constructor, from the "itemlist" preferences. The grid shows only the names, and an empty name
 * gets a different background from a filled one.
 */
package com.t.internet;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class lastGridViewAdapter extends BaseAdapter {

	public List<LastReadItem> lastReaderList;
	private Context mContext;

	public lastGridViewAdapter(Context context) {

		mContext = context;

		lastReaderList = new ArrayList<LastReadItem>();
		SharedPreferences prefs = mContext.getSharedPreferences(
				"itemlist", Context.MODE_PRIVATE);
		String itemString = "item";
		String name;
		String url;

		// For i = 2 the keys are "item2" and "item2url". Missing keys give "", so the list always
		// holds four entries.
		for (int i = 0; i < 4; i++) {
			name = prefs.getString(itemString + i, "");
			url = prefs.getString(itemString + i + "url",
					"");

			lastReaderList.add(new LastReadItem(name, url));
			Log.e("test", "load list name = " + name + "  url = " + url
					+ "  pos = " + i);

		}
	}

	/**
	 * After this the list is empty, so call it only once the grid no longer asks for views.
	 */
	public void destroy() {

		mContext = null;
		lastReaderList.clear();

	}

	@Override
	public int getCount() {
		// Fixed at four to match the four slots loaded in the constructor.
		return 4;
	}

	@Override
	public Object getItem(int position) {
		// Returns no item, so callers read lastReaderList directly by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		String nameString = lastReaderList.get(position).getName();

		// A recycled view may have belonged to another slot, so its text and background are set
		// again below on every call.
		if (convertView == null) {
			convertView = getTextView(nameString);

		}
		((TextView) convertView).setText(nameString);
		if (nameString.equals("")) {
			((TextView) convertView)
					.setBackgroundResource(R.drawable.gridview_item_selector);
		} else {

			((TextView) convertView)
					.setBackgroundResource(R.drawable.gridview_bg);
		}
		return convertView;
	}

	/**
	 * 设置gridview对应格子的属性
	 */
	public TextView getTextView(String name) {
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT);

		TextView text = new TextView(mContext);
		text.setLayoutParams(layoutParams);
		text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		text.setPadding(5, 0, 0, 0);
		text.setTextColor(0xff6689bb);
		text.setSingleLine();
		text.setEllipsize(TextUtils.TruncateAt.END);
		if (name.equals("")) {
			text.setBackgroundResource(R.drawable.gridview_item_selector);
		} else {
			text.setBackgroundResource(R.drawable.gridview_bg);
		}

		return text;
	}
}
