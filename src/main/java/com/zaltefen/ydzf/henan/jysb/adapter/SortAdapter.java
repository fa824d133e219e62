/*
 * Spinner adapter over a list of maps that shows each map's sort value. getCount and getItem read
 * the list directly, since nothing was passed to ArrayAdapter's own storage. getView sets the text
 * of the tv view in the constructor's layout, while dropdown rows use the platform layout and show
 * getItem's string.
 */
package com.zaltefen.ydzf.henan.jysb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.R;

import java.util.List;
import java.util.Map;

/**
 * 动物类别下拉框（显示 sort）
 */
public class SortAdapter extends ArrayAdapter<Object> {

	private List<Map<String, String>> list;

	public SortAdapter(Context context, int resource, List<Map<String, String>> list) {
		super(context, resource);
		this.list = list;
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position).get("sort");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		((TextView) v.findViewById(R.id.tv)).setText(list.get(position).get("sort"));
		return v;
	}
}
