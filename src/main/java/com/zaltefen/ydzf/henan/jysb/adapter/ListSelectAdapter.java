/*
 * Lists rows by their name value. Tapping a row's select button puts that row's id and name into a
 * result intent, sets result code 0 and finishes the activity, handing the choice back to whoever
 * started it.
 */
package com.zaltefen.ydzf.henan.jysb.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.R;

import java.util.List;
import java.util.Map;

/**
 * 监督档案列表：点“选择”把该单位交回检查登记
 */
public class ListSelectAdapter extends BaseAdapter {

	private Activity activity;
	private List<Map<String, String>> list;

	public ListSelectAdapter(Activity activity, List<Map<String, String>> list) {
		this.activity = activity;
		this.list = list;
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
		View v = activity.getLayoutInflater().inflate(R.layout.jdda_item, null);
		// The row map is captured as final, so the click handler returns this row's values.
		final Map<String, String> m = list.get(position);
		((TextView) v.findViewById(R.id.tv_name)).setText(m.get("name"));
		v.findViewById(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent data = new Intent();
				data.putExtra("id", m.get("id"));
				data.putExtra("name", m.get("name"));
				// 0 equals RESULT_CANCELED, so callers must look at the data rather than expect
				// RESULT_OK.
				activity.setResult(0, data);
				activity.finish();
			}
		});
		return v;
	}
}
