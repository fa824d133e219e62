/*
 * Adapts a list of string maps for a Spinner, showing each map's "name" value. The caller's list
 * is the data source for the count, the items and the rows. Rows come from the given layout's
 * R.id.tv TextView. The dropdown uses the platform's simple spinner dropdown item layout.
 */
package com.zaltefen.ydzf.henan.jysb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.R;

import java.util.List;
import java.util.Map;

public class ListSpinnerAdapter extends ArrayAdapter<Object> {

	private List<Map<String, String>> mapList;
	private LayoutInflater inflater;
	private int textViewResourceId;
	private TextView tvSp;

	/**
	 * Keeps the caller's list reference, not a copy, so later changes to that list are read by
	 * getCount and getItem; the super constructor itself receives no items.
	 */
	public ListSpinnerAdapter(Context context, int textViewResourceId,
			List<Map<String, String>> objects) {
		super(context, textViewResourceId);
		this.textViewResourceId = textViewResourceId;
		this.mapList = objects;
		inflater = LayoutInflater.from(context);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	public int getCount() {
		return mapList.size();
	}

	public String getItem(int position) {		
		// Returns null when the map at this position has no "name" key; an out-of-range position
		// throws from List.get.
		return mapList.get(position).get("name");
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		super.getView(position, convertView, parent);
		if (convertView == null) {
			// Inflates with a null parent, so the row is reused on later calls instead of being
			// inflated again.
			convertView = inflater.inflate(textViewResourceId, null);
		}
		tvSp = (TextView) convertView.findViewById(R.id.tv);
		tvSp.setText(mapList.get(position).get("name"));
		return convertView;
	}
}
