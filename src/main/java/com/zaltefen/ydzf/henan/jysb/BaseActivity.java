/*
 * Base for screens. On create it registers itself with AppManager and opens the preferences file
 * named by Constant.spName, exposing sp and editor to subclasses. It also offers toast, log and
 * one reusable, non-cancelable loading dialog, shown by showDialog and hidden by disDialog.
 * onDestroy dismisses that dialog before the activity goes away.
 */
package com.zaltefen.ydzf.henan.jysb;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltefen.ydzf.henan.jysb.utils.AppManager;
import com.zaltefen.ydzf.henan.jysb.utils.Constant;

/**
 * 画面基类：登录信息、提示、加载框
 */
public class BaseActivity extends FragmentActivity {

	/** 打印预览的来源：表单、列表 */
	public static final int FROM_FORM = 1;
	public static final int FROM_LIST = 2;

	public SharedPreferences sp;
	/**
	 * Created once in onCreate and shared by subclasses; changes persist only after a commit or
	 * apply.
	 */
	public SharedPreferences.Editor editor;

	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		sp = getSharedPreferences(Constant.spName, MODE_PRIVATE);
		editor = sp.edit();
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showLog(String tag, String msg) {
		Log.i(tag, msg);
	}

	public void showDialog() {
		showDialog(getString(R.string.loading));
	}

	/**
	 * 显示加载框
	 */
	public void showDialog(String msg) {
		// The dialog is built lazily on first use and then reused, so later calls only change its
		// text.
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this, R.style.MyDialogStyle);
			loadingDialog.setContentView(R.layout.view_tips_loading);
			loadingDialog.setCancelable(false);
		}
		((TextView) loadingDialog.findViewById(R.id.tips_loading_msg)).setText(msg);
		// Skips show when the dialog is already visible or the activity is finishing, because
		// showing a window for a finishing activity can fail.
		if (!loadingDialog.isShowing() && !isFinishing()) {
			loadingDialog.show();
		}
	}

	public void disDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 标题栏返回
	 */
	public void back(View v) {
		onBackPressed();
	}

	/**
	 * 标题栏关闭
	 */
	public void close(View v) {
		// Behaves exactly like back.
		onBackPressed();
	}

	public void loadFail() {
		showToast("加载失败");
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super so the dialog does not outlive its window.
		disDialog();
		super.onDestroy();
	}
}
