/*
 * An Android screen for building and showing a certificate statistics query. The user picks a
 * statistic type, a category, a kind, some purposes, origin and destination codes, a date range
 * and a period. getData turns these into a one-element JSON array and posts it through API with
 * what code 1. MyHandler sends the reply to loadData, which parses RECORD into parallel
 * groups/children lists and shows them in a popup expandable list. The spinners are chained: the
 * sp_ntype0 choice reloads the category list, and the category choice reloads the kind list.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.App;
import com.zaltefen.ydzf.henan.jysb.BaseFragment;
import com.zaltefen.ydzf.henan.jysb.BaseHandler;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.adapter.SortAdapter;
import com.zaltefen.ydzf.henan.jysb.adapter.ZMTJExpandableListAdapter;
import com.zaltefen.ydzf.henan.jysb.utils.API;
import com.zaltefen.ydzf.henan.jysb.utils.AppStaticUtil;
import com.zaltefen.ydzf.henan.jysb.utils.AppUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: FragmentZMTJ
 * @Description: 证明统计界面
 */

public class FragmentZMTJ extends BaseFragment implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemSelectedListener {
	private Spinner spCategory;			// 大类
	private CheckBox cbSiyang;			// 饲养
	private CheckBox cbTuzai;			// 屠宰
	private CheckBox cbZhongyong;		// 种用
	private CheckBox cbRuyong;			// 乳用
	private CheckBox cbYiyong;			// 役用
	private CheckBox cbChongyong;		// 宠用
	private CheckBox cbShiyan;			// 试验
	private CheckBox cbCanzhan;			// 参展
	private CheckBox cbYanchu;			// 演出
	private CheckBox cbBisai;			// 比赛
	private Spinner spKSort;			// 种属类别
	private EditText etKSort;			// 种属类别(其它)
	private EditText etSDot;			// 始发地代码
	private EditText etEDot;			// 终到地代码
	private EditText etSDate; 			// 开始日期
	private EditText etEDate; 			// 结束日期
	private Spinner spNtype0;			// 统计类型(动物/植物)
	private Spinner spNtype1;			// 统计期间(日统计/月统计/年统计)
	private Button btnTj;				// 统计按钮
	private LinearLayout llTjLoading;	// 统计加载窗
	
	private ProgressDialog loadDialog;	// 进度条
	private PopupWindow popup;			// 统计结果弹窗
	private TextView popupTvZbt;		// 统计-主标题
	private TextView popupTvFbt;		// 统计-副标题
	private ExpandableListView popupEl; // 列表
	private Button popupBtnClose;		// 关闭按钮
	
	private SortAdapter sortAdapter;	// 经营种类Adapter
	private SortAdapter categoryAdapter;// 大类Adapter
	private List<Map<String, String>> sortList; // 经营种类List
	private List<Map<String, String>> categoryList; // 大类List
	private List<Map<String, String>> groups; // 数据源
	private List<List<Map<String, String>>> children; // 数据源
	
	private AppUtil util;
	private String kindId = "1";
	private String categoryId;
	private String category;			// 大类名称
	private String kSort;				// 经营种类
	private String ntype0 = "动物A";	// 统计类型
	private String ntype1;				// 统计期间
	private String ntype1Name;			// 统计期间名

	private MyHandler handler;
	/**
	 * The handler reaches the fragment only through a weak reference, so it does not keep it
	 * reachable. Code 1 passes msg.obj as text to loadData. Code -1 shows the button again and
	 * reports failure. After either code, the loading dialog is cancelled.
	 */
	private static class MyHandler extends BaseHandler {
		WeakReference<FragmentZMTJ> fragmentRef;
		public MyHandler(Context context, FragmentZMTJ fragment) {
			super(context);
			fragmentRef = new WeakReference<FragmentZMTJ>(fragment);
		}
		@Override
		public void handleMessage(Message msg) {
			FragmentZMTJ fragment = fragmentRef.get();
			// 碎片已回收或已离开界面时不再处理
			if (fragment == null || fragment.getActivity() == null)
				return;
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 加载数据
				fragment.loadData(msg.obj.toString());
				break;
			case -1:
				// 请求失败：恢复统计按钮
				fragment.btnTj.setVisibility(View.VISIBLE);
				fragment.llTjLoading.setVisibility(View.GONE);
				fragment.loadFail();
				break;
			}
			// 进度条消失
			if (fragment.loadDialog != null) {
				fragment.loadDialog.cancel();
			}
		}
	}

	/**
	 * Collects the checked purpose labels for getPurpose, each followed by a comma. getData
	 * replaces it before every request, so only the boxes checked at that moment count.
	 */
	private StringBuffer sb = new StringBuffer();
	// 当前时间
	final Calendar c = Calendar.getInstance();
	/**
	 * These are read once, when the fragment instance is built. month is Calendar's zero-based
	 * month and is passed to AppStaticUtil as is.
	 */
	private int year = c.get(Calendar.YEAR);
	private int month = c.get(Calendar.MONTH);
	private int day = c.get(Calendar.DAY_OF_MONTH);
	private View view_res;
	/**
	 * The root view inflated in onCreateView. initView looks up every control through it, so it
	 * must run after onCreateView.
	 */
	View v;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		v = inflater.inflate(R.layout.fragment_zmtj, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// handler and util are created before initView, because the click and selection listeners
		// registered there use both.
		handler = new MyHandler(getActivity(), this);
		util = new AppUtil(getActivity());
		initView();
	}

	// 初始化控件
	private void initView() {
		etSDate = (EditText) v.findViewById(R.id.et_sdate);
		// The start date defaults to day 01 of the current month.
		etSDate.setText(year + "-" + AppStaticUtil.parseMonth(month) + "-" + "01");
		etSDate.setOnClickListener(this);
		etEDate = (EditText) v.findViewById(R.id.et_edate);
		etEDate.setOnClickListener(this);
		etSDot = (EditText) v.findViewById(R.id.et_sdot);
		etEDot = (EditText) v.findViewById(R.id.et_edot);
		spCategory = (Spinner) v.findViewById(R.id.sp_category);
		spCategory.setOnItemSelectedListener(this);
		spKSort = (Spinner) v.findViewById(R.id.sp_ksort);
		spKSort.setOnItemSelectedListener(this);
		etKSort = (EditText) v.findViewById(R.id.et_ksort);
		cbSiyang = (CheckBox) v.findViewById(R.id.cb_siyang);
		cbSiyang.setOnCheckedChangeListener(this);
		cbTuzai = (CheckBox) v.findViewById(R.id.cb_tuzai);
		cbTuzai.setOnCheckedChangeListener(this);
		cbZhongyong = (CheckBox) v.findViewById(R.id.cb_zhongyong);
		cbZhongyong.setOnCheckedChangeListener(this);
		cbRuyong = (CheckBox) v.findViewById(R.id.cb_ruyong);
		cbRuyong.setOnCheckedChangeListener(this);
		cbYiyong= (CheckBox) v.findViewById(R.id.cb_yiyong);
		cbYiyong.setOnCheckedChangeListener(this);
		cbChongyong = (CheckBox) v.findViewById(R.id.cb_chongyong);
		cbChongyong.setOnCheckedChangeListener(this);
		cbShiyan= (CheckBox) v.findViewById(R.id.cb_shiyan);
		cbShiyan.setOnCheckedChangeListener(this);
		cbCanzhan = (CheckBox) v.findViewById(R.id.cb_canzhan);
		cbCanzhan.setOnCheckedChangeListener(this);
		cbYanchu = (CheckBox) v.findViewById(R.id.cb_yanchu);
		cbYanchu.setOnCheckedChangeListener(this);
		cbBisai = (CheckBox) v.findViewById(R.id.cb_bisai);
		cbBisai.setOnCheckedChangeListener(this);
		spNtype0 = (Spinner) v.findViewById(R.id.sp_ntype0);
		spNtype0.setOnItemSelectedListener(this);
		spNtype1 = (Spinner) v.findViewById(R.id.sp_ntype1);
		spNtype1.setOnItemSelectedListener(this);
		
		btnTj = (Button) v.findViewById(R.id.btn_tj);
		btnTj.setOnClickListener(this);
		llTjLoading = (LinearLayout) v.findViewById(R.id.ll_tj_loading);
		// 进度条
		loadDialog = new ProgressDialog(getActivity());
		loadDialog.setMessage("正在加载...");
		loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_sdate:
			util.setDate(etSDate, year, month, day);
			break;

		case R.id.et_edate:
			util.setDate(etEDate, year, month, day);
			break;

			// 统计
		case R.id.btn_tj:
			getData();
			break;
		}
	}

	// 获取数据
	private void getData() {
		try {
			// Starts a fresh buffer, then replays each checked box through onCheckedChanged. This
			// drops labels that earlier interactive toggles appended.
			sb = new StringBuffer();
			// 按当前勾选状态重新收集经营用途
			CheckBox[] purposeBoxes = {cbSiyang, cbTuzai, cbZhongyong, cbRuyong, cbYiyong,
					cbChongyong, cbShiyan, cbCanzhan, cbYanchu, cbBisai};
			for (CheckBox box : purposeBoxes) {
				if (box.isChecked()) {
					onCheckedChanged(box, true);
				}
			}
			String sDate = etSDate.getText().toString().trim();
			String eDate = etEDate.getText().toString().trim();
			// A blank end date falls back to today's date.
			if (AppStaticUtil.isBlank(eDate)) {
				eDate = year + "-" + AppStaticUtil.parseMonth(month)
						+ "-" + AppStaticUtil.parseDayOfMonth(day);
			}
			String sDot = etSDot.getText().toString().trim();
			String eDot = etEDot.getText().toString().trim();
			// 判断大类（其它）：种属类别取输入的文字
			if (category.equals("其它")) {
				kSort = etKSort.getText().toString().trim();
			} else if (kSort.equals("请选择……")) {
				// 判断经营种类
				kSort = "";
			}
			// 判断种属类别（其它）
			if (category.equals("其它") && kSort.equals("")) {
				kSort = "其它";
			}
			// 判断经营用途
			String purpose = getPurpose(sb);
			JSONObject object = new JSONObject();
			// SYNC_ACT, ATYPE and NTYPE2 are fixed values sent unchanged on every request.
			object.put("SYNC_ACT", "AIS-2011000100000001");
			object.put("SDATE", sDate);
			object.put("EDATE", eDate);
			object.put("ATYPE", "101");
			object.put("SDOT", sDot);
			object.put("EDOT", eDot);
			object.put("KSORT", kSort);
			object.put("KPURPOSE", purpose);
			object.put("NTYPE0", ntype0);
			object.put("NTYPE1", ntype1);
			object.put("NTYPE2", "环比"); // 默认为环比
			// The object goes through AppStaticUtil.parm before it is wrapped in the array.
			AppStaticUtil.parm(object);
			JSONArray array = new JSONArray();
			array.add(object);
			showLog("证明统计参数", array.toString());
			// 加载窗
			btnTj.setVisibility(View.GONE);
			llTjLoading.setVisibility(View.VISIBLE);
			// 进度条
			loadDialog.show();
			// The what code 1 here is the case in MyHandler that forwards the reply to loadData.
			API.get().sendPost(array.toString(), handler, 1);
		} catch (Exception e) {
			loadFail();
		}
	}

	// 加载数据
	private void loadData(String result) {
		// 加载窗
		btnTj.setVisibility(View.VISIBLE);
		llTjLoading.setVisibility(View.GONE);
		showLog("证明统计返回结果", result);
		try {
			// A new popup and view are inflated for every result, so each call replaces the
			// previous popup object.
			view_res = getActivity().getLayoutInflater().inflate(R.layout.popup_zmtj_details, null);
			popup = new PopupWindow(view_res, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			popup.setBackgroundDrawable(new PaintDrawable());
			popup.setFocusable(true);
			// 总数据
			String recode = JSON.parseObject(result, Feature.OrderedField).getString("RECORD");
			showLog("记录总数据", recode);
			// A missing RECORD, an empty string or an empty array all end in loadFail plus a "no
			// information" toast, and no popup is shown.
			if (recode == null || recode.equals("[]") || recode.equals("")) {
				loadFail();
				showToast("无相关信息");
			} else {
				JSONArray arr = JSON.parseArray(recode);
				// 主标题
				popupTvZbt = (TextView) view_res.findViewById(R.id.tv_zbt);
				// Element 0 supplies only the captions. getGroups skips it and builds rows from
				// element 1 onward.
				popupTvZbt.setText(arr.getJSONObject(0).getString("caption"));
				// 副标题
				popupTvFbt = (TextView) view_res.findViewById(R.id.tv_fbt);
				popupTvFbt.setText(arr.getJSONObject(0).getString("subCaption"));
				popupEl = (ExpandableListView) view_res.findViewById(R.id.el);
				popupEl.setVisibility(View.VISIBLE);
				// groups and children are rebuilt together. Index i in groups is the header for
				// index i in children.
				groups = new LinkedList<Map<String, String>>();
				children = new LinkedList<List<Map<String, String>>>();
				getGroups(recode);
				ZMTJExpandableListAdapter adapter = new ZMTJExpandableListAdapter(getActivity(), groups, children);
				popupEl.setAdapter(adapter);
				if (adapter.getGroupCount() > 0) {
					popupEl.expandGroup(0);
				}
				// 关闭
				popupBtnClose = (Button) view_res.findViewById(R.id.btn_close);
				popupBtnClose.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popup.dismiss();
					}
				});
				// 进度条消失
				if (loadDialog != null) {
					loadDialog.cancel();
				}
				// The popup is centred on the window, anchored through the statistics button.
				popup.showAtLocation(btnTj, Gravity.CENTER, 0, 0);
			}
		} catch (JSONException e) {
			loadFail();
		}
	}

	// 获取经营用途
	private String getPurpose(StringBuffer sb) {
		// Drops the trailing comma: with 饲养 and 屠宰 checked, "饲养,屠宰," becomes "饲养,屠宰". An empty or
		// blank buffer yields "".
		String s = sb.toString();
		if (AppStaticUtil.isBlank(s)) {
			s = "";
		} else {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_siyang:
			if (isChecked) {
				sb.append(("饲养") + ",");
			}
			break;
		case R.id.cb_tuzai:
			if (isChecked) {
				sb.append(("屠宰") + ",");
			}
			break;
		case R.id.cb_zhongyong:
			if (isChecked) {
				sb.append(("种用") + ",");
			}
			break;
		case R.id.cb_ruyong:
			if (isChecked) {
				sb.append(("乳用") + ",");
			}
			break;
		case R.id.cb_yiyong:
			if (isChecked) {
				sb.append(("役用") + ",");
			}
			break;
		case R.id.cb_chongyong:
			if (isChecked) {
				sb.append(("宠用") + ",");
			}
			break;
		case R.id.cb_shiyan:
			if (isChecked) {
				sb.append(("试验") + ",");
			}
			break;
		case R.id.cb_canzhan:
			if (isChecked) {
				sb.append(("参展") + ",");
			}
			break;
		case R.id.cb_yanchu:
			if (isChecked) {
				sb.append(("演出") + ",");
			}
			break;
		case R.id.cb_bisai:
			if (isChecked) {
				sb.append(("比赛") + ",");
			}
			break;
		}
	}

	/**
	 * Splits the record text by hand rather than parsing it. For "[{a},{b},{c}]" the outer
	 * brackets are removed, and splitting on "}" gives "{a", ",{b" and ",{c". Piece 0 is the
	 * caption object and is skipped. Each later piece loses its leading ",{" and goes to
	 * getChildren. This assumes no "}" appears inside any value.
	 */
	public void getGroups(String record) throws JSONException {
		String recodeSub = record.substring(1, record.length() - 1);
		App.showLog("recodeSub" + recodeSub);
		String[] recodes = recodeSub.split("\\}");
		for (int i = 1; i < recodes.length; i++) {
			List<Map<String , String>> child = getChildren(
					recodes[i].substring(2, recodes[i].length()));
			children.add(child);
		}
	}

	/**
	 * The item is a comma-joined list of "key":"value" pairs. The last two pairs give the group
	 * name and total; every pair before them becomes a child row. This adds the group to groups as
	 * a side effect and returns the children.
	 */
	private List<Map<String , String>> getChildren(String item) throws JSONException {
		String[] array = item.split(",");
		Map<String , String> map = new HashMap<String , String>();
		// For `..."x":"牛","y":"8"`, the second-to-last pair gives name 牛 and the last pair gives
		// total 8. Only the text after the first colon is used.
		map.put("name", getData(array[array.length - 2] 
				.split(":")[1]));
		map.put("total", getData(array[array.length - 1] 
				.split(":")[1]));
		groups.add(map);
		List<Map<String , String>> child = new LinkedList<Map<String , String>>();
		// 标题
		Map<String , String> mapTitle = new HashMap<String , String>();
		mapTitle.put("date", ntype1Name);
		mapTitle.put("data", "数量");
		child.add(mapTitle);
		// Each earlier pair becomes a row: `"P1":"5"` gives date P1 and data 5. A key or value
		// containing ":" or "," would shift the fields.
		for (int i = 0; i < array.length - 2; i++) {
			String[] arr = array[i].split(":");
			Map<String , String> mapChild = new HashMap<String , String>();
			mapChild.put("date", getData(arr[0]));
			mapChild.put("data", getData(arr[1]));
			child.add(mapChild);
		}
		return child;
	}

	/**
	 * Returns the text between the first and the last double quote, so `"牛"` gives 牛. The input
	 * must contain a quoted part.
	 */
	private String getData(String id) {
		return id.substring(id.indexOf("\"") + 1, id.lastIndexOf("\""));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.sp_category:
			// The category name comes from the "sort" entry of the selected row in the list loaded
			// under sp_ntype0.
			category = categoryList.get(position).get("sort");
			App.showLog("大类名称" + category);
			if (category.equals("其它")) {
				spKSort.setVisibility(View.GONE);
				etKSort.setVisibility(View.VISIBLE);
			} else {
				spKSort.setVisibility(View.VISIBLE);
				etKSort.setVisibility(View.GONE);
				// 加载经营种类
				sortList = util.loadSort(categoryId, category);
				sortAdapter = new SortAdapter(getActivity(), R.layout.spinner_item, sortList);
				sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spKSort.setAdapter(sortAdapter);
			}
			break;
		case R.id.sp_ksort:
			// kSort stays as the placeholder text until a real kind is picked. getData turns that
			// placeholder into "".
			kSort = sortList.get(position).get("sort");
			break;
		case R.id.sp_ntype0:
			// A type beginning with "动物" selects categoryId "1"; any other type selects "3". The
			// category list is then loaded with the fixed kindId "1".
			ntype0 = (String) spNtype0.getAdapter().getItem(position);
			if (ntype0.startsWith("动物")) {
				categoryId = "1";
			} else {
				categoryId = "3";
			}
			// 大类
			categoryList = util.loadSort(categoryId, kindId);
			categoryAdapter = new SortAdapter(getActivity(),
					R.layout.spinner_item, categoryList);
			categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// 设置下拉列表的风格
			spCategory.setAdapter(categoryAdapter);
			break;
		case R.id.sp_ntype1:
			ntype1 = (String) spNtype1.getAdapter().getItem(position);
			// Maps the period to the header label used in getChildren: 日统计 gives 日期, 月统计 gives 月份,
			// and any other value gives 年份.
			if (ntype1.equals("日统计")) {
				ntype1Name = "日期";
			} else if (ntype1.equals("月统计")) {
				ntype1Name = "月份";
			} else {
				ntype1Name = "年份";
			}
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
