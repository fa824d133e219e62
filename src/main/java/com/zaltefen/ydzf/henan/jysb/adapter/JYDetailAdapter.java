/*
 * SimpleAdapter that binds each row map's title and name values to the title and content text
 * views of comp_item.
 */
package com.zaltefen.ydzf.henan.jysb.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.zaltefen.ydzf.henan.jysb.R;

import java.util.List;
import java.util.Map;

/**
 * 详情列表：标题与内容
 */
public class JYDetailAdapter extends SimpleAdapter {

	public JYDetailAdapter(Context context, List<Map<String, String>> list) {
		super(context, list, R.layout.comp_item, new String[] { "title", "name" }, new int[] { R.id.tv_title, R.id.tv_content });
	}
}
