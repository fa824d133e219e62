/*
 * Expandable list for certificate statistics. Groups and children are parallel lists, with
 * children.get(i) holding the rows under groups.get(i), so both need the same length. Group rows
 * show name and total, child rows show date and data, and the last child of a group uses its own
 * layout. Ids are positions and are reported as unstable, and children are not selectable.
 */
package com.zaltefen.ydzf.henan.jysb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.R;

import java.util.List;
import java.util.Map;

/**
 * 证明统计：每组一个种类（名称、合计），子项为各期间的数量
 */
public class ZMTJExpandableListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private List<Map<String, String>> groups;
	private List<List<Map<String, String>>> children;

	public ZMTJExpandableListAdapter(Context context, List<Map<String, String>> groups, List<List<Map<String, String>>> children) {
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws when children has fewer entries than groupPosition requires.
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// A child id is unique only within its group; hasStableIds returning false tells the list
		// not to rely on ids across data changes.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Inflates a new view on every call; convertView is not reused.
		View v = inflater.inflate(R.layout.jctj_item, null);
		((TextView) v.findViewById(R.id.tv_name)).setText(groups.get(groupPosition).get("name"));
		((TextView) v.findViewById(R.id.tv_total)).setText(groups.get(groupPosition).get("total"));
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// isLastChild picks the layout; with three children, only index 2 gets
		// zmtj_child_item_last.
		View v = inflater.inflate(isLastChild ? R.layout.zmtj_child_item_last : R.layout.zmtj_child_item, null);
		Map<String, String> child = children.get(groupPosition).get(childPosition);
		((TextView) v.findViewById(R.id.tv_date)).setText(child.get("date"));
		((TextView) v.findViewById(R.id.tv_data)).setText(child.get("data"));
		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
