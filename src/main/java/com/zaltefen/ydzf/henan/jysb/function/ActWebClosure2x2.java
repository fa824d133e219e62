package com.zaltefen.ydzf.henan.jysb.function;

import android.graphics.Bitmap;

import com.zaltefen.ydzf.henan.jysb.handsign.DialogListener;

class ActWebClosure2x2 implements DialogListener {
	final ActWebClosure2 outer;

	ActWebClosure2x2(ActWebClosure2 outer) {
		this.outer = outer;
	}

	@Override
	public void refreshActivity(Object object) {
		Act_Web.access$1002(outer.web, (Bitmap) object);
		Act_Web.access$1102(outer.web, Act_Web.access$1200(outer.web));
	}

}
