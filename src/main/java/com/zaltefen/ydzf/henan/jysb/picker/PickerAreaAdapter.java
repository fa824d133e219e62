/*
 * Picker dropdown adapter over a list of any type. The shown text comes from text(), which here
 * casts each item to City and returns its name; subclasses override text for other item types.
 * convertView is reused when available.
 */
package com.zaltefen.ydzf.henan.jysb.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.model.City;

import java.util.List;

/**
 * 地区下拉项
 */
public class PickerAreaAdapter extends BaseAdapter {

	private List<?> list;
	private LayoutInflater inflater;

	public PickerAreaAdapter(Context context, List<?> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item layout's root must be a TextView for this cast to succeed.
		TextView tv = (TextView) (convertView == null ? inflater.inflate(R.layout.view_picker_sp_item, parent, false) : convertView);
		tv.setText(text(list.get(position)));
		return tv;
	}

	String text(Object item) {
		return ((City) item).name;
	}
}
