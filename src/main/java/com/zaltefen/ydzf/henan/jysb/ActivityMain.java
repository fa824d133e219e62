/*
 * Hosts the bottom navigation. Checking a radio button swaps the matching fragment into the
 * content area, and the home button is checked at startup so that a page shows at once. logout
 * clears the stored password through the editor inherited from BaseActivity, opens the login
 * screen and finishes this one.
 */
package com.zaltefen.ydzf.henan.jysb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zaltefen.ydzf.henan.jysb.fragment.AppsFragment;
import com.zaltefen.ydzf.henan.jysb.fragment.HomeFragment;
import com.zaltefen.ydzf.henan.jysb.fragment.MoreFragment;
import com.zaltefen.ydzf.henan.jysb.function.FragmentSMCX;

/**
 * 主画面：底部导航切换各页
 */
public class ActivityMain extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_btn_nav);
		RadioGroup group = (RadioGroup) findViewById(R.id.main_radiogroup);
		// The listener is set before the home button is checked, so the check fires
		// onCheckedChanged and loads the first page.
		group.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_invitation)).setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Fragment fragment = null;
		switch (checkedId) {
		case R.id.radio_invitation:
			fragment = new HomeFragment();
			break;
		case R.id.radio_hotpoint:
			fragment = new AppsFragment();
			break;
		case R.id.radio_share:
			// Only this tab passes an argument: back is set to false.
			fragment = new FragmentSMCX();
			Bundle args = new Bundle();
			args.putBoolean("back", false);
			fragment.setArguments(args);
			break;
		case R.id.radio_setting:
			fragment = new MoreFragment();
			break;
		}
		// Every switch builds a fresh fragment instance, so no tab keeps its previous fragment
		// object.
		getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, fragment).commit();
	}

	/**
	 * 注销：清除保存的密码，回到登录画面
	 */
	public void logout() {
		// Overwrites the saved password with an empty string; commit writes it synchronously
		// before the login screen opens.
		editor.putString("password", "");
		editor.commit();
		startActivity(new Intent(this, ActivityLogin.class));
		finish();
	}
}
