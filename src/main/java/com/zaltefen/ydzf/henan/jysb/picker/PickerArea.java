/*
 * Activity for picking a province, city and county through three cascading spinners, all filtered
 * from the City rows in App.db_city, which are linked to their parents by pid. Each list begins
 * with a placeholder whose id is "1". Choosing an entry at one level refills the next level with
 * rows whose pid equals the chosen id, and resets the levels below it. Submit refuses while any
 * level still shows its placeholder. Otherwise it returns the three chosen City objects as JSON
 * under "areaData" with RESULT_OK. A "shengId" extra preselects the province and locks that
 * spinner.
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
import com.zaltefen.ydzf.henan.jysb.model.City;
import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class PickerArea extends Activity implements AdapterView.OnItemSelectedListener {

	/**
	 * Index 0 of each list is always the placeholder, so callers pass list.get(0).name back into a
	 * refill to keep the same label.
	 */
	List<City> shengList = new MyArrList("请选择省");
	List<City> shiList = new MyArrList("请选择市");
	List<City> xianList = new MyArrList("请选择县");

	List<City> area;

	PickerAreaAdapter adapter_sheng;
	PickerAreaAdapter adapter_shi;
	PickerAreaAdapter adapter_xian;

	City sheng;
	City shi;
	City xian;

	String def_shengId = "";
	String def_shiId = "";

	private Spinner sp_sheng;
	private Spinner sp_shi;
	private Spinner sp_xian;

	Button submit;

	Toast mToast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_picker_area);
		initView();
	}

	private void initView() {
		try {
			// Every City row is loaded once, and each level is filtered from this in-memory list.
			// Missing extras land in the general catch, which clears def_shengId and makes sure
			// area is non-null.
			area = App.db_city.findAll(City.class);
			def_shengId = this.getIntent().getExtras().getString("shengId");
		} catch (DbException e) {
			e.printStackTrace();
			area = new ArrayList<City>();
		} catch (Exception e) {
			e.printStackTrace();
			def_shengId = "";
			if (area == null) area = new ArrayList<City>();
		}

		App.showLog(new StringBuilder(String.valueOf(area.size())).append("--")
				.append(def_shengId).toString());

		adapter_sheng = new PickerAreaAdapter(this, shengList);
		adapter_shi = new PickerAreaAdapter(this, shiList);
		adapter_xian = new PickerAreaAdapter(this, xianList);

		sp_sheng = (Spinner) findViewById(R.id.spinner1);
		sp_shi = (Spinner) findViewById(R.id.spinner2);
		sp_xian = (Spinner) findViewById(R.id.spinner3);
		submit = (Button) findViewById(R.id.button1);

		sp_sheng.setAdapter(adapter_sheng);
		sp_shi.setAdapter(adapter_shi);
		sp_xian.setAdapter(adapter_xian);

		sp_sheng.setOnItemSelectedListener(this);
		sp_shi.setOnItemSelectedListener(this);
		sp_xian.setOnItemSelectedListener(this);

		// Runs after the listeners are attached, so selecting the preset province triggers the
		// city refill in onItemSelected.
		initDefVal();

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Placeholders carry id "1", so this check blocks submit until all three levels
				// hold real rows. sheng, shi and xian are assigned only in onItemSelected.
				if (sheng.id.equals("1") || shi.id.equals("1")
						|| xian.id.equals("1")) {
					showToast("请选择地区");
				} else {
					List<City> area = new ArrayList<City>();
					area.add(sheng);
					area.add(shi);
					area.add(xian);
					Intent data = new Intent();
					// The JSON array is ordered province, city, county.
					data.putExtra("areaData", JSON.toJSONString(area));
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}

	private void initDefVal() {
		// Province rows are those whose pid is "0".
		getArea("0", shengList, adapter_sheng, shengList.get(0).name);
		if (!"".equals(def_shengId))
			setSpinnerItemSelectedByValue(shengList, sp_sheng, def_shengId);
	}

	private void getArea(String pid, List<City> list,
			PickerAreaAdapter adapter, String defVal) {
		initList(list, defVal);
		// Matching rows keep the order that findAll returned them in.
		for (int i = 0; i < area.size(); i++) {
			if (area.get(i).pid.equals(pid))
				list.add(area.get(i));
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == sp_sheng) {
			// With a preset province, the spinner is disabled so the user cannot change it.
			if(!"".equals(def_shengId))
				sp_sheng.setEnabled(false);
			sheng = shengList.get(position);
			// Example: choosing a province whose id is "41" leaves shiList as the placeholder plus
			// every row whose pid is "41". The county list then shrinks back to its placeholder
			// alone.
			getArea(sheng.id, shiList, adapter_shi, shiList.get(0).name);

			initList(xianList, xianList.get(0).name);
			adapter_xian.notifyDataSetChanged();
			sp_shi.setSelection(0);
		}

		if (parent == sp_shi) {
			if(!"".equals(def_shiId)){
				sp_shi.setEnabled(false);
				setSpinnerItemSelectedByValue(shiList, sp_shi, def_shiId);
			}
			shi = shiList.get(position);
			getArea(shi.id, xianList, adapter_xian, xianList.get(0).name);
			sp_xian.setSelection(0);
		}

		if (parent == sp_xian) {
			xian = xianList.get(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	class MyArrList extends ArrayList<City> {
		private static final long serialVersionUID = 7693826909988295203L;

		public MyArrList(String defVal) {
			City city = new City();
			city.id = "1";
			city.name = defVal;
			city.pid = "1";
			this.add(city);
		};
	}

	private void initList(List<City> list, String defVal) {
		list.clear();
		City city = new City();
		city.id = "1";
		city.name = defVal;
		city.pid = "1";
		list.add(city);
	}

	/**使下拉框选择默认值*/
	public void setSpinnerItemSelectedByValue(List<City> list,
			Spinner spinner, String value) {
		int k = list.size();
		// Starts at 1 to skip the placeholder. If no id matches, the spinner's current selection
		// is left unchanged.
		for (int i = 1; i < k; i++) {
			if (value.equals(list.get(i).id)) {
				spinner.setSelection(i, true);
				break;
			}
		}
	}

	private void showToast(String msg) {
		// One Toast is reused, so repeated taps replace its text instead of queueing new toasts.
		if (mToast == null) {
			mToast = Toast.makeText(getApplicationContext(), msg,
					Toast.LENGTH_SHORT);
		}
		mToast.setText(msg);
		mToast.show();
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
