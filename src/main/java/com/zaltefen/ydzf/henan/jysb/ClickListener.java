/*
 * Click listener that finishes the activity it was built with, whichever view is clicked.
 */
package com.zaltefen.ydzf.henan.jysb;

import android.app.Activity;
import android.view.View;

/**
 * 标题栏返回：关闭画面
 */
public class ClickListener implements View.OnClickListener {

	private Activity activity;

	public ClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
