package com.zaltefen.ydzf.henan.jysb.function;

import android.view.View;

class ActWebClosure1x1 implements Runnable {
	final ActWebClosure1 outer;

	ActWebClosure1x1(ActWebClosure1 outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		outer.web.backTextTag.setText("");
		outer.web.backTextTag.setVisibility(View.GONE);
		outer.web.swipe.setRefreshing(false);
		outer.web.__contextFrameEnv("AIS-000023", "{\"_NONCE_ID\":\"0\"}");
	}
}
