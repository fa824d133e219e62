/*
 * Inspection portal list for this certificate type: it sets its own title and supplies DwaEntity
 * as the entity type and pdfUrl_dwa as the PDF address, while the listing comes from
 * Act_Insp_Portal.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.model.BaseEntity;
import com.zaltefen.ydzf.henan.jysb.model.DwaEntity;

/**
 * 已出的动物A证明
 */
public class Act_DWA_List extends Act_Insp_Portal {

	@Override
	public void initView() {
		super.initView();
		((TextView) findViewById(R.id.def_head_tv)).setText(R.string.t_dwa_list);
	}

	@Override
	Class<? extends BaseEntity> entityType() {
		return DwaEntity.class;
	}

	@Override
	String pdfUrl() {
		return pdfUrl_dwa;
	}
}
