/*
 * Fragment base that reads the same preferences file as BaseActivity once attached. It forwards
 * loading-dialog calls to the host, which must be a BaseActivity because showDialog casts it.
 */
package com.zaltefen.ydzf.henan.jysb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zaltefen.ydzf.henan.jysb.utils.Constant;

/**
 * 碎片基类：登录信息、提示
 */
public class BaseFragment extends Fragment {

	public SharedPreferences sp;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// sp stays null until onAttach runs.
		sp = activity.getSharedPreferences(Constant.spName, Activity.MODE_PRIVATE);
	}

	public void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	public void showLog(String tag, String msg) {
		Log.i(tag, msg);
	}

	public void showDialog() {
		((BaseActivity) getActivity()).showDialog();
	}

	public void disDialog() {
		// Guards against a detached fragment, for example a late request callback; showDialog has
		// no such check.
		if (getActivity() != null) {
			((BaseActivity) getActivity()).disDialog();
		}
	}

	public void loadFail() {
		showToast("加载失败");
	}

	public void back(View view) {
		getActivity().onBackPressed();
	}
}
