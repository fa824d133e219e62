/*
 * Reuses the picker adapter for DW items, showing each item's sort value.
 */
package com.zaltefen.ydzf.henan.jysb.picker;

import android.content.Context;

import com.zaltefen.ydzf.henan.jysb.model.DW;

import java.util.List;

/**
 * 动物种类下拉项
 */
public class PickerDWAdapter extends PickerAreaAdapter {

	public PickerDWAdapter(Context context, List<DW> list) {
		super(context, list);
	}

	@Override
	String text(Object item) {
		return ((DW) item).sort;
	}
}
