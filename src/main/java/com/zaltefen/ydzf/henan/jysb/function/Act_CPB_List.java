/*
 * Inspection portal list for this certificate type: it sets its own title and supplies CpbEntity
 * as the entity type and pdfUrl_cpb as the PDF address, while the listing comes from
 * Act_Insp_Portal.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.model.BaseEntity;
import com.zaltefen.ydzf.henan.jysb.model.CpbEntity;

/**
 * 已出的产品B证明
 */
public class Act_CPB_List extends Act_Insp_Portal {

	@Override
	public void initView() {
		// super runs first, so any title it sets is then replaced here.
		super.initView();
		((TextView) findViewById(R.id.def_head_tv)).setText(R.string.t_cpb_list);
	}

	@Override
	Class<? extends BaseEntity> entityType() {
		return CpbEntity.class;
	}

	@Override
	String pdfUrl() {
		return pdfUrl_cpb;
	}
}
