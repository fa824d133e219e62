/*
 * Menu screen with two pages in a ViewSwitcher, chosen by the radio group, and eight buttons that
 * each open an activity. BUTTONS and ACTS are parallel arrays where the button at index i opens
 * the class at index i, so entries must be added in pairs at the same position.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zaltefen.ydzf.henan.jysb.BaseActivity;
import com.zaltefen.ydzf.henan.jysb.R;

/**
 * 检疫出证：动物、产品两类证明的出证与已出证明列表
 */
public class Act_Chuzheng extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	static final int[] BUTTONS = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6,
			R.id.button7, R.id.button8 };
	static final Class<?>[] ACTS = { DWA.class, Act_DWA_List.class, DWB.class, Act_DWB_List.class, CPA.class,
			Act_CPA_List.class, CPB.class, Act_CPB_List.class };

	ViewSwitcher switcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chuzheng);
		((TextView) findViewById(R.id.def_head_tv)).setText("检疫出证");
		switcher = (ViewSwitcher) findViewById(R.id.viewSwitcher1);
		((RadioGroup) findViewById(R.id.radioGroup1)).setOnCheckedChangeListener(this);
		for (int id : BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// radio0 shows page 0; any other checked id shows page 1.
		switcher.setDisplayedChild(checkedId == R.id.radio0 ? 0 : 1);
	}

	@Override
	public void onClick(View v) {
		// Linear search over the ids; for example, button3 is index 2 and opens DWB.
		for (int i = 0; i < BUTTONS.length; i++) {
			if (v.getId() == BUTTONS[i]) {
				startActivity(new Intent(this, ACTS[i]));
			}
		}
	}
}
