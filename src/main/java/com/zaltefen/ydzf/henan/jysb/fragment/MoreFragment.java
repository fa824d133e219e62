/*
 * Builds the "more" screen: it shows the installed version name and compares the version code
 * stored in App.mVersion with the installed versionCode to choose the update label. Clicks on the
 * about item open a full-screen popup, and clicks on the exit button hand off to the host
 * activity's logout. App.mVersion must be loaded before this view is created.
 */
package com.zaltefen.ydzf.henan.jysb.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.ActivityMain;
import com.zaltefen.ydzf.henan.jysb.App;
import com.zaltefen.ydzf.henan.jysb.BaseFragment;
import com.zaltefen.ydzf.henan.jysb.R;

public class MoreFragment extends BaseFragment implements View.OnClickListener {

	private TextView tvVersion,tvUpdate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_more, container, false);

		tvVersion = (TextView) v.findViewById(R.id.tv_version);
		// Shows the installed version name, or the placeholder from getVersionName when package
		// info can't be read.
		tvVersion.setText(getVersionName().equals("暂无版本信息") ? getVersionName()
				: getVersionName() );
		
		tvUpdate=(TextView) v.findViewById(R.id.tv_update);
		
		// A null App.mVersion or a non-numeric version_code throws here. Example: stored code 12
		// against installed 11 shows the new-version text, while 11 against 11 shows up to date.
		int versionCode=Integer.parseInt(App.mVersion.version_code);
		int currCode=App.getPackageInfo().versionCode;
		
		if(versionCode>currCode){
			tvUpdate.setText("发现新版本");
		}else{
			tvUpdate.setText("已是最新");
		}
		
		v.findViewById(R.id.tv_about).setOnClickListener(this);
		v.findViewById(R.id.btn_exit).setOnClickListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 获取版本信息
	 * 
	 * @return
	 */
	private String getVersionName() {
		// The fragment must be attached, since getActivity() is dereferenced.
		PackageManager packageManager = getActivity().getPackageManager();

		String version = "暂无版本信息";

		PackageInfo packInfo = null;

		try {
			packInfo = packageManager.getPackageInfo(getActivity()
					.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		// A NameNotFoundException leaves packInfo null, so the placeholder string is returned.
		if (packInfo != null) {
			version = packInfo.versionName;
		}

		return version;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_about:
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.popup_about, null);
			// Covers the whole screen, centered over the clicked view's window, until the close
			// button dismisses it.
			final PopupWindow popup = new PopupWindow(view,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			popup.setBackgroundDrawable(new PaintDrawable());
			popup.setFocusable(true);
			Button btnClose = (Button) view.findViewById(R.id.btn_close);
			popup.showAtLocation(v, Gravity.CENTER, 0, 0);
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
				}
			});
			break;
		case R.id.btn_exit:
			((ActivityMain) getActivity()).logout();
			break;
		}
	}

}
