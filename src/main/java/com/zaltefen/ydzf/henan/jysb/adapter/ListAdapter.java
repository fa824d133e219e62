/*
 * Thin SimpleAdapter subclass; the caller supplies the row layout and the key-to-view mapping.
 */
package com.zaltefen.ydzf.henan.jysb.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 统计结果列表：from 中的键显示在 to 的 TextView 里
 */
public class ListAdapter extends SimpleAdapter {

	public ListAdapter(Context context, List<Map<String, String>> list, int resource, String[] from, int[] to) {
		super(context, list, resource, from, to);
	}
}
