/*
 * Portal list with its own title; entity type and PDF address stay as Act_Insp_Portal defines
 * them.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.R;

/**
 * 已出的动物B证明
 */
public class Act_DWB_List extends Act_Insp_Portal {

	@Override
	public void initView() {
		super.initView();
		((TextView) findViewById(R.id.def_head_tv)).setText(R.string.t_dwb_list);
	}
}
