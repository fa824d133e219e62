package com.zaltefen.ydzf.henan.jysb.function;

import android.content.DialogInterface;

class ActWebClosure2x1 implements DialogInterface.OnClickListener {
	final ActWebClosure2 outer;

	ActWebClosure2x1(ActWebClosure2 outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
