/*
 * Sets the header text from navi_zmtj and, on first creation only, adds a FragmentZMTJ into
 * R.id.frame. The header is set before the early return, so it is also set again after the
 * activity is recreated.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.BaseActivity;
import com.zaltefen.ydzf.henan.jysb.R;

public class ActivityZMTJ extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zmtj);

		((TextView)findViewById(R.id.def_head_tv)).setText(getResources().getString(R.string.navi_zmtj));
		// 重建时（如旋转屏幕）碎片已由系统恢复，不再添加
		if (savedInstanceState != null)
			return;

		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.add(R.id.frame, new FragmentZMTJ());
		fragmentTransaction.commit();
	}
}
