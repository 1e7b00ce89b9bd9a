/*
 * Builds an expandable list whose group titles come from the group_type array resource. The
 * children for group i come from arrays found by name at runtime: "items" plus i for the display
 * names and the same name plus "_url" for their addresses. childArray and urlArray are kept in
 * step, so the same pair of indices gives a name and its URL. currentGroupIndex marks one group to
 * draw highlighted. Views are built fresh on every call, with no recycling.
 */
package com.t.internet;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class mainAdapter extends BaseExpandableListAdapter {

	public List<String> groupArray;
	public List<List<String>> childArray;
	public List<List<String>> urlArray;
	private Context mContext;
	public int currentGroupIndex = -1;

	public mainAdapter(Context context) {
		mContext = context;

		groupArray = new ArrayList<String>();
		childArray = new ArrayList<List<String>>();
		urlArray = new ArrayList<List<String>>();

		String[] groupType = mContext.getResources().getStringArray(
				R.array.group_type);

		for (int i = 0; i < groupType.length; i++) {

			groupArray.add(groupType[i]);
		}
		List<String> tempArray;
		List<String> tempUrlArray;
		for (int index = 0; index < groupArray.size(); index++) {

			tempArray = new ArrayList<String>();
			tempUrlArray = new ArrayList<String>();
			String nameString = "items" + index;
			// Every group needs both arrays. getIdentifier returns 0 for an unknown name, and
			// getStringArray then throws Resources.NotFoundException.
			int nameResId = context.getResources().getIdentifier(nameString,
					"array", context.getPackageName());

			String[] tmpItems = mContext.getResources().getStringArray(
					nameResId);

			int urlResId = context.getResources().getIdentifier(
					nameString + "_url", "array", context.getPackageName());
			String[] urlList = mContext.getResources().getStringArray(urlResId);

			// The URL array is indexed by the name count, so it must have at least as many
			// entries. For example, group 0 pairs items0[j] with items0_url[j].
			for (int j = 0; j < tmpItems.length; j++) {

				tempArray.add(tmpItems[j]);
				tempUrlArray.add(urlList[j]);
			}
			childArray.add(tempArray);
			urlArray.add(tempUrlArray);
		}

	}

	/**
	 * Clears all three lists, so the counts drop to zero, and releases the context.
	 */
	public void destroy() {

		mContext = null;
		groupArray.clear();
		childArray.clear();
		urlArray.clear();

	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getGroupCount() {
		return groupArray.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childArray.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupArray.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childArray.get(groupPosition).get(childPosition);
	}

	/**
	 * Ids are positions, so they change when items move; this is why hasStableIds returns false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * convertView is ignored and a new view is built each time, so the highlight always follows
	 * currentGroupIndex.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		return getGroupTextView(groupArray.get(groupPosition), groupPosition);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return getChildTextView(childArray.get(groupPosition).get(childPosition));
	}

	/**
	 * 设置列表组view样式
	 * 
	 * @param s
	 */
	public TextView getGroupTextView(String s, int gourpPosition) {

		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		TextView text = new TextView(mContext);
		text.setLayoutParams(layoutParams);
		text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		// -1 means no group is highlighted; otherwise only the matching position gets the focus
		// background and yellow text.
		if (currentGroupIndex != -1 && currentGroupIndex == gourpPosition) {
			text.setBackgroundResource(R.drawable.title_bg_focus);
			text.setTextColor(0xFFFFFC00);
		} else {
			text.setBackgroundResource(R.drawable.title_selector);
			text.setTextColor(0xff2b5a9e);
		}
		// The leading spaces indent the title from the left edge.
		text.setText("    " + s);
		text.setTextSize(18);

		return text;
	}

	/**
	 * 设置列表项view样式
	 * 
	 * @param s
	 */
	public TextView getChildTextView(String s) {
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);

		TextView text = new TextView(mContext);
		text.setLayoutParams(layoutParams);
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, 0, 0, 0);
		text.setText(s);
		text.setTextColor(0xff2b5a9e);
		text.setTextSize(16);

		text.setBackgroundResource(R.drawable.item_selector);
		return text;
	}

}
