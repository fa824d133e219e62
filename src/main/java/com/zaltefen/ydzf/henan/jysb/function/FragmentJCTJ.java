/*
 * Runs a statistics query for a date range, an optional name and an area picked through city and
 * county spinners, then shows the returned name/total rows in a full-screen popup list.
 * onActivityCreated builds the handler and views, then fills the city spinner for the fixed
 * province id; picking a city fills the county spinner in turn. The button runs getData, which
 * posts the query with message code 1; MyHandler sends code 1 to loadData and -1 to loadFailed.
 * Tapping a popup row opens ActivityJCTJDetails with that row's name and the dates of the last
 * query.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.zaltefen.ydzf.henan.jysb.BaseFragment;
import com.zaltefen.ydzf.henan.jysb.BaseHandler;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.adapter.ListAdapter;
import com.zaltefen.ydzf.henan.jysb.adapter.ListSpinnerAdapter;
import com.zaltefen.ydzf.henan.jysb.utils.API;
import com.zaltefen.ydzf.henan.jysb.utils.AppStaticUtil;
import com.zaltefen.ydzf.henan.jysb.utils.AppStore;
import com.zaltefen.ydzf.henan.jysb.utils.AppUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentJCTJ extends BaseFragment implements AdapterView.OnItemSelectedListener,
		View.OnClickListener {
	private List<Map<String, String>> list;
	View v;
	private EditText etSdate;
	private EditText etEdate;
	private Spinner spShi;
	private Spinner spXian;
	private String sDate;
	private String eDate;
	private EditText etKname;
	private Button btnTj;
	/**
	 * The date parts are read once, when the fragment object is created, and are passed to
	 * util.setDate for both date fields.
	 */
	final Calendar c = Calendar.getInstance();
	private int year = c.get(Calendar.YEAR); // 获取当前年份
	private int month = c.get(Calendar.MONTH);// 获取当前月份
	private int day = c.get(Calendar.DAY_OF_MONTH);// 获取当日期
	private MyHandler handler;
	private AppUtil util;
	private LinearLayout llLoading;
	private ListView popupLv;
	private ProgressDialog loadDialog;
	private List<Map<String, String>> shiList;
	private ListSpinnerAdapter shiAdapter;
	private List<Map<String, String>> xianList;
	private ListSpinnerAdapter xianAdapter;
	/**
	 * getData treats "1" in shiId or xianId as no city or county chosen, so both start that way
	 * until a spinner selection replaces them.
	 */
	private String shengId = "2c9081851baf7c52011bafce9a810071";
	private String shiId = "1";
	private String xianId = "1";
	private Button popupBtnClose;
	private PopupWindow popup;
	private View v_detail;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		v = inflater.inflate(R.layout.fragment_jctj, container, false);
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The handler must exist before any request is sent, and initView must run before
		// util.load because util is only created inside initView.
		handler = new MyHandler(getActivity(), this);
		initView();
		util.load(shiList, shiAdapter, spShi, shengId, "请选择市级名称");
	}
	private void initView() {
		etSdate = (EditText) v.findViewById(R.id.et_sdate);
		etSdate.setOnClickListener(this);
		etEdate = (EditText) v.findViewById(R.id.et_edate);
		etEdate.setOnClickListener(this);
		etKname = (EditText) v.findViewById(R.id.et_kname);
		spShi = (Spinner)v. findViewById(R.id.sp_shi);
		spShi.setOnItemSelectedListener(this);
		spXian = (Spinner) v.findViewById(R.id.sp_xian);
		spXian.setOnItemSelectedListener(this);
		btnTj = (Button) v.findViewById(R.id.btn_tj);
		btnTj.setOnClickListener(this);
		llLoading = (LinearLayout) v.findViewById(R.id.ll_loading);
		util = new AppUtil(getActivity());
		loadDialog = new ProgressDialog(getActivity());
		loadDialog.setMessage("正在加载...");
		loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Each spinner's rows are read back from the AppStore cache under the parent id that was
		// passed to util.load: shengId for cities and shiId for counties. Picking a city then
		// loads that city's counties.
		switch (parent.getId()) {
		case R.id.sp_shi:
			shiList = (List<Map<String, String>>) AppStore.getCache(shengId);
			shiId = shiList.get(position).get("id");
			util.load(xianList, xianAdapter, spXian, shiId, "请选择县级名称");
			break;
		case R.id.sp_xian:
			xianList = (List<Map<String, String>>) AppStore.getCache(shiId);
			xianId = xianList.get(position).get("id");
			break;
		default:
			break;
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	@SuppressWarnings("unchecked")
	private void getData() {
		try {
			sDate = etSdate.getText().toString().trim();
			eDate = etEdate.getText().toString().trim();
			String kName = etKname.getText().toString().trim();
			// The area path only grows from the province down: with no city it is just the
			// province id, a city adds ",city", and a county adds ",county". A county is ignored
			// while the city is still "1".
			String areaId = shengId;
			if(!shiId.equals("1")){
				areaId += ","+shiId;
				if(!xianId.equals("1")){
					areaId += (","+xianId);
				}
			}
			JSONObject jo = new JSONObject();
			jo.put("SYNC_ACT", "AIS-2009000300000001");
			jo.put("SDATE", sDate);
			jo.put("EDATE", eDate);
			jo.put("KNAME", kName);
			jo.put("AREAID", areaId);
			AppStaticUtil.parm(jo);
			JSONArray ja = new JSONArray();
			ja.add(jo);
			// The button stays hidden and the loading row stays shown while the request is
			// pending; loadData or loadFailed restore both.
			btnTj.setVisibility(View.GONE);
			llLoading.setVisibility(View.VISIBLE);
			showLog("参数", ja.toString());
			loadDialog.show();
			// Message code 1 makes MyHandler pass the response text to loadData.
			API.get().sendPost(ja.toString(), handler,1);
		} catch (Exception e) {
			// Any exception while the request is built leaves the UI in its idle state and shows
			// the failure toast.
			loadFailed();
		}
	}
	private void loadData(String value) {
		showLog("返回结果:", value);
		// A new popup and view are inflated for every response, so the close button and list are
		// bound again each time.
		v_detail = getActivity().getLayoutInflater().inflate(R.layout.popup_jctj_details, null);
		popup = new PopupWindow(v_detail, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setBackgroundDrawable(new PaintDrawable());
		popup.setFocusable(true);
		btnTj.setVisibility(View.VISIBLE);
		llLoading.setVisibility(View.GONE);
		try {
			com.alibaba.fastjson.JSONObject jo = JSON.parseObject(value);
			String recode = jo.getString("RECORD");
			// An empty RECORD array counts as a failure. A missing RECORD leaves recode null, so
			// the equals call throws and control reaches the catch below.
			if(!recode.equals("[]")){
				JSONArray ja = JSON.parseArray(recode);
				// The list is replaced on each response; ItemClickListener reads it by position,
				// so positions match the popup rows.
				list = new ArrayList<Map<String, String>>();
				for (int i = 0; i < ja.size(); i++) {
					JSONObject job = ja.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", job.getString("NAME"));
					map.put("total", job.getString("TOTAL"));
					list.add(map);
				}
				// 为关闭按钮添加响应事件
				popupBtnClose = (Button) v_detail.findViewById(R.id.btn_close);
				 //点击关闭，弹出层消失
				popupBtnClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popup.dismiss();
					}
				});
				popupLv = (ListView) v_detail.findViewById(R.id.lv);
				popupLv.setOnItemClickListener(new ItemClickListener());
				ListAdapter adapter = new ListAdapter(getActivity(), list,
						R.layout.jctj_item, new String[] { "name", "total" },
						new int[] { R.id.tv_name, R.id.tv_total });
				popupLv.setAdapter(adapter);
				if (loadDialog != null) {
					loadDialog.cancel();
				}
				// btnTj is only the anchor that supplies the window; the popup fills the screen
				// and is centred.
				popup.showAtLocation(btnTj, Gravity.CENTER, 0, 0);
			}else{
				loadFailed();
			}
		} catch (Exception e) {
			loadFailed();
		}
	}
	/**
	 * Row taps reuse sDate and eDate from the last getData call rather than the current field
	 * text, so the details match the shown results.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = null;
			Bundle data = new Bundle();
			String name = list.get(position).get("name");
			if (AppStaticUtil.isBlank(name)) {
				showToast("名称为空  无法查询详情");
				return;
			}
			data.putString("name", name);
			data.putString("sdate", sDate);
			data.putString("edate", eDate);
			intent = new Intent(getActivity(), ActivityJCTJDetails.class);
			intent.putExtras(data);
			startActivity(intent);
		}
	}
	private void loadFailed() {
		showToast("加载失败");
		btnTj.setVisibility(View.VISIBLE);
		llLoading.setVisibility(View.GONE);
		if (loadDialog != null) {
			loadDialog.cancel();
		}
	}
	/**
	 * The weak reference lets the fragment be collected while a request is pending; messages that
	 * arrive after the fragment is gone or detached are dropped. Every message that is handled
	 * also closes the progress dialog.
	 */
	private static class MyHandler extends BaseHandler {
		WeakReference<FragmentJCTJ> fragmentRef;
		public MyHandler(Context context, FragmentJCTJ fragment) {
			super(context);
			fragmentRef = new WeakReference<FragmentJCTJ>(fragment);
		}
		@Override
		public void handleMessage(Message msg) {
			FragmentJCTJ fragment = fragmentRef.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			super.handleMessage(msg);
			super.handleMessage(msg);
			if(msg.what==1){
				fragment.loadData(msg.obj.toString());
			}
			if(msg.what==-1){
				fragment.loadFailed();
			}
			if (fragment.loadDialog != null) {
				fragment.loadDialog.cancel();
			}
		}
	}
	/**
	 * Both date fields open the date setter instead of taking typed input, and the button starts
	 * the query.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_sdate:
			util.setDate(etSdate, year,month,day);
			break;
		case R.id.et_edate:
			util.setDate(etEdate, year,month,day);
			break;
		case R.id.btn_tj:
			getData();
			break;
		}
	}
}
