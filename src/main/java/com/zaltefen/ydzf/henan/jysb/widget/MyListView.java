/*
 * A ZrcListView that calls startLoadMore once, when it is built from XML attributes.
 */
package com.zaltefen.ydzf.henan.jysb.widget;

import android.content.Context;
import android.util.AttributeSet;

import zrc.widget.ZrcListView;

/** 列表：到底时自动加载更多 */
public class MyListView extends ZrcListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		startLoadMore();
	}
}
