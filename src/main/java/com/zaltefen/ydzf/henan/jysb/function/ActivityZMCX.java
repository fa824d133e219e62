/*
 * Hosts a FragmentZMCX in R.id.frame. newInstance builds it with the boolean argument "back" set
 * to true. When the activity is recreated, the early return leaves the fragment for the system to
 * restore, so it is not added a second time.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zaltefen.ydzf.henan.jysb.BaseActivity;
import com.zaltefen.ydzf.henan.jysb.R;

public class ActivityZMCX extends BaseActivity {
	// 作为父容器，在FrameLayout中动态添加fragment
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zmcx);
		// 重建时（如旋转屏幕）碎片已由系统恢复，不再添加
		if (savedInstanceState != null)
			return;

		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.add(R.id.frame, newInstance());
		fragmentTransaction.commit();
	}

	private static FragmentZMCX newInstance() {
		FragmentZMCX frag = new FragmentZMCX();
		Bundle args = new Bundle();
		args.putBoolean("back", true);
		frag.setArguments(args);
		return frag;
	}
}
