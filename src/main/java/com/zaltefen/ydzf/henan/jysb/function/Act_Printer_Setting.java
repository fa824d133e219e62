/*
 * Edits print settings separately for each of the four certificate types. The spinner index
 * becomes PAGE_TYPE, and each type's PrintConfig is stored as JSON in preferences under
 * "print_setting_" + index. putData2View loads that type's config into pConfig and the widgets, or
 * uses defaults when nothing is saved. The radio listeners write format and size into pConfig at
 * once. Save validates the margin fields, copies them into pConfig, commits, and reloads the view.
 * Only types 1 and 3 show the size choice, and size 2 also shows the second top margin.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.BaseActivity;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.model.PrintConfig;
import com.alibaba.fastjson.JSON;

public class Act_Printer_Setting extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, View.OnClickListener {
	/* 打印设置的属性 */
	Spinner mSpinner;
	ArrayAdapter<String> mSpinnerAdapter;
	/**
	 * The position in this array is the PAGE_TYPE and the key suffix. For example, "产品A证" is
	 * position 2 and is stored as print_setting_2.
	 */
	String[] type = { "动物A证", "动物B证", "产品A证", "产品B证" };

	RadioGroup radio2, radio3;
	
	Button save;

	PrintConfig pConfig;
	EditText margin_top, margin_left, margin_top2;
	int PAGE_TYPE = 0;// 页面

	LinearLayout setsize, setmargintop_2;// 纸张大小设置
	
	ImageView iv_example;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_print_setting);
		((TextView) findViewById(R.id.def_head_tv)).setText("打印设置");
		radio2 = (RadioGroup) findViewById(R.id.radioGroup2);
		radio3 = (RadioGroup) findViewById(R.id.radioGroup3);
		iv_example = (ImageView) findViewById(R.id.iv_example);

		radio2.setOnCheckedChangeListener(this);
		radio3.setOnCheckedChangeListener(this);

		mSpinner = (Spinner) findViewById(R.id.spinner1);
		// 将可选内容与ArrayAdapter连接起来
		mSpinnerAdapter = new ArrayAdapter<String>(this,
				R.layout.simple_list_item_1, type);

		// 将adapter 添加到spinner中
		mSpinner.setAdapter(mSpinnerAdapter);

		// 添加事件Spinner事件监听
		mSpinner.setSelection(0);
		mSpinner.setOnItemSelectedListener(this);

		save = (Button) findViewById(R.id.save_btn);
		save.setOnClickListener(this);

		setsize = (LinearLayout) findViewById(R.id.setsize);
		setmargintop_2 = (LinearLayout) findViewById(R.id.setmargintop_2);
		margin_top = (EditText) findViewById(R.id.margin_top_et);
		margin_left = (EditText) findViewById(R.id.margin_left_et);
		margin_top2 = (EditText) findViewById(R.id.margin_top2_et);
		// Loads type 0 so that pConfig exists before any listener writes to it.
		putData2View();

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio2_0:
			// Radio changes edit pConfig only in memory. Picking another spinner item reloads
			// pConfig and drops unsaved changes.
			pConfig.PAGE_FORMAT = 0;
			break;
		case R.id.radio2_1:
			pConfig.PAGE_FORMAT = 1;
			break;
		case R.id.radio3_0:
			// PAGE_SIZE is 1 or 2. putData2View checks radio3 child PAGE_SIZE - 1, so size 2
			// selects the second button.
			pConfig.PAGE_SIZE = 1;
			setmargintop_2.setVisibility(View.GONE);
			iv_example.setImageResource(R.drawable.example);
			break;
		case R.id.radio3_1:
			pConfig.PAGE_SIZE = 2;
			setmargintop_2.setVisibility(View.VISIBLE);
			iv_example.setImageResource(R.drawable.example_1);
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		PAGE_TYPE = position;

		putData2View();

		// Positions 1 and 3 show the size option. The other types are forced to size 1 with the
		// second margin hidden, after putData2View has already loaded their config.
		if (position == 1 || position == 3) {
			setsize.setVisibility(View.VISIBLE);
		} else {
			pConfig.PAGE_SIZE = 1;
			setmargintop_2.setVisibility(View.GONE);
			setsize.setVisibility(View.GONE);

		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onClick(View v) {
		if (v == save) {
			if (!checkForm()) {
				showToast("请将设置信息填写完整");
				return;
			} else {
				
				pConfig.PAGE_TYPE = PAGE_TYPE;
				pConfig.MARGIN_TOP = Integer.parseInt(margin_top.getText()
						.toString());
				pConfig.MARGIN_LEFT = Integer.parseInt(margin_left.getText()
						.toString());
				// The second top margin is stored only for size 2 and saved as 0 otherwise, so a
				// value typed for size 1 is discarded.
				if(pConfig.PAGE_SIZE==2){
					pConfig.MARGIN_TOP_2 = Integer.parseInt(margin_top2.getText()
							.toString());
				}else{
					pConfig.MARGIN_TOP_2 = 0;
				}
				// The key uses the current spinner position, so saving affects only the selected
				// type.
				editor.putString("print_setting_" + PAGE_TYPE, JSON.toJSONString(pConfig));
				editor.commit();
				putData2View();
				showToast("保存成功");

			}

		}

	}

	public void putData2View() {
		// The empty-string default means no config has been saved for this type.
		String json = sp.getString("print_setting_" + PAGE_TYPE, "");
		if (!json.equals("")) {
			// pConfig is assigned before the radio buttons are checked, because setChecked fires
			// onCheckedChanged, which writes into pConfig.
			pConfig = JSON.parseObject(json, PrintConfig.class);

			((RadioButton) radio2.getChildAt(pConfig.PAGE_FORMAT)).setChecked(true);
			((RadioButton) radio3.getChildAt(pConfig.PAGE_SIZE - 1)).setChecked(true);

			margin_top.setText(pConfig.MARGIN_TOP + "");
			margin_left.setText(pConfig.MARGIN_LEFT + "");
			margin_top2.setText(pConfig.MARGIN_TOP_2 + "");

		} else {
			pConfig = new PrintConfig();
			
			((RadioButton) radio2.getChildAt(0)).setChecked(true);
			((RadioButton) radio3.getChildAt(0)).setChecked(true);
			
			margin_top.setText("0");
			margin_left.setText("0");
			margin_top2.setText("0");
		}

	}
	
	/**
	 * Top and left margins are always required, and the second top margin only when PAGE_SIZE is
	 * 2. For example, size 1 with an empty second margin passes.
	 */
	public boolean checkForm(){
		if(margin_top.getText().length() != 0 &&
				margin_left.getText().length() != 0 &&
				(pConfig.PAGE_SIZE==2 && margin_top2.getText().length() != 0 || pConfig.PAGE_SIZE!=2)){
			return true;
		}else{
			return false;
		}
	}

}
