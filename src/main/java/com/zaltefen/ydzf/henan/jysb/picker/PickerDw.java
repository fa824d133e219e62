/*
 * Activity for choosing an animal kind in two levels from the species table in App.db_sp, limited
 * to rows whose fenlei equals the "fenlei" extra, which defaults to "1". The first spinner lists
 * rows whose psort is "-1". Choosing one refills the second spinner with rows whose psort equals
 * the chosen row's sort name. Submit needs a real second-level choice and returns [dw1, dw2] as
 * JSON under "dwData" with RESULT_OK.
 */
package com.zaltefen.ydzf.henan.jysb.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.zaltefen.ydzf.henan.jysb.App;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.model.DW;
import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**动物种类选择*/
public class PickerDw extends Activity implements AdapterView.OnItemSelectedListener {

	Spinner sp_1;
	Spinner sp_2;

	PickerDWAdapter adapter_1;
	PickerDWAdapter adapter_2;

	List<DW> dws;
	DW dw1;
	DW dw2;

	/** 确认提交 */
	Button submit;

	/**
	 * Each list starts with a placeholder whose id is "0" and whose sort is "请选择". The submit
	 * check compares against that text.
	 */
	List<DW> dws1 = new MyArrList("请选择");
	List<DW> dws2 = new MyArrList("请选择");

	class MyArrList extends ArrayList<DW> {
		private static final long serialVersionUID = 7693826909988295203L;

		public MyArrList(String defVal) {
			DW dw = new DW();
			dw.id = "0";
			dw.sort = defVal;
			this.add(dw);
		};
	}

	String fenlei = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_picker_dw);

		fenlei = this.getIntent().getExtras().getString("fenlei", "1");

		try {
			// Rows are loaded once. On a DbException both spinners keep only their placeholders.
			dws = App.db_sp.findAll(Selector.from(DW.class).where("fenlei",
					"=", fenlei));
		} catch (DbException e) {
			e.printStackTrace();
			dws = new ArrayList<DW>();
		}

		initView();
	}

	private void initView() {
		submit = (Button) findViewById(R.id.button1);

		adapter_1 = new PickerDWAdapter(PickerDw.this, dws1);
		adapter_2 = new PickerDWAdapter(PickerDw.this, dws2);

		sp_1 = (Spinner) findViewById(R.id.spinner1);
		sp_2 = (Spinner) findViewById(R.id.spinner2);
	
		sp_1.setAdapter(adapter_1);
		sp_2.setAdapter(adapter_2);
		
		
		sp_1.setOnItemSelectedListener(this);
		sp_2.setOnItemSelectedListener(this);
		

		// Top-level kinds are the rows whose psort is "-1".
		getDw(dws1, adapter_1, "-1");

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// dw2 is assigned only when sp_2 reports a selection. The check tests the
				// placeholder label, not the id.
				if (dw2.sort.equals("请选择")) {
					Toast.makeText(getApplicationContext(), "请选择动物种类",
							Toast.LENGTH_SHORT).show();
				} else {
					List<DW> dw = new ArrayList<DW>();
					dw.add(dw1);
					dw.add(dw2);
					Intent data = new Intent();
					data.putExtra("dwData", JSON.toJSONString(dw));
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}

	/**
	 * The parameter dws shadows the field; this.dws is the loaded table. This method appends
	 * without clearing, so a refill must call initList first.
	 */
	private void getDw(List<DW> dws, PickerDWAdapter adapter, String pSort) {
		for (int i = 0; i < this.dws.size(); i++) {
			DW dw = this.dws.get(i);
			if (dw.psort.equals(pSort)) {
				dws.add(dw);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	private void initList(List<DW> list, String defVal) {
		list.clear();
		DW dw = new DW();
		dw.id = "0";
		dw.sort = defVal;
		list.add(dw);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == sp_1) {
			dw1 = dws1.get(position);
			// The list is reset to its placeholder, keeping the same label, before the children
			// are appended. Children are matched by name: choosing a row whose sort is "X" adds
			// every row whose psort is "X".
			initList(dws2, dws2.get(0).sort);
			getDw(dws2, adapter_2, dw1.sort);
			adapter_2.notifyDataSetChanged();
			// Moves the second spinner back to its placeholder after the list has changed.
			sp_2.setSelection(0);
		}

		if (parent == sp_2) {
			dw2 = dws2.get(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
