/*
 * Drives a supervision-inspection form: it fills in today's date and a default time, loads the
 * city and county spinners through AppUtil, and lets the user pick the inspected unit by opening
 * ActivityJianDuDangAn. When a unit comes back, it posts a detail request, and the reply (message
 * code 2) fills in the contact, city, county and place fields. Pressing save checks the required
 * fields in form order and posts a one-element JSON array; the reply (message code 1) shows
 * success or failure. MyHandler routes replies back by message code, and the form values live in
 * fields shared by the listeners, getData and the two reply parsers.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.zaltefen.ydzf.henan.jysb.BaseFragment;
import com.zaltefen.ydzf.henan.jysb.BaseHandler;
import com.zaltefen.ydzf.henan.jysb.R;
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
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class FragmentJC extends BaseFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	/**
	 * Created in onActivityCreated and passed to API.sendPost as the reply target, so it is null
	 * until then.
	 */
	private MyHandler handler;

	/**
	 * Holds the fragment only through a WeakReference, so a pending reply does not keep a
	 * destroyed fragment alive.
	 */
	private static class MyHandler extends BaseHandler {

		WeakReference<FragmentJC> fragmentRef;

		public MyHandler(Context context, FragmentJC fragment) {

			super(context);
			fragmentRef = new WeakReference<FragmentJC>(fragment);

		}

		@Override
		public void handleMessage(Message msg) {
			FragmentJC f = fragmentRef.get();
			// Drops the message once the fragment is collected or detached, because the toasts and
			// view updates below need a live activity.
			if (f == null || f.getActivity() == null) {
				return;
			}
			super.handleMessage(msg);

			// Codes 1 and 2 match the ones given to sendPost in getData and onActivityResult. Code
			// -1 brings back the save button and hides the loading row so the user can try again.
			switch (msg.what) {
			case 1:// 保存
				f.doSave(msg.obj.toString());
				break;
			case 2:// 详情
				f.load_list(msg.obj.toString());
				break;
			case -1:// 请求失败
				f.btnSave.setVisibility(View.VISIBLE);
				f.llSaveLoading.setVisibility(View.GONE);
				f.loadFail();
				break;
			}
		}
	}

	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_jc, container, false);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The handler must exist before any request is sent, and initView must run before
		// util.load below because initView is where util is created.
		handler = new MyHandler(getActivity(), this);

		initView();

		// Fills the city spinner for area1. shiList and shiAdapter are still null here, and a Java
		// call cannot assign them, so onItemSelected reads the list back from AppStore instead.
		util.load(shiList, shiAdapter, spShi, area1, "请选择市级名称");
	}

	private Spinner spPlaceType;
	private EditText etCheckDate, etCheckTime, etName, etLegalName, etLegalTel,
			etPlace, etCertificateNo, etSelectArea, etOffice, etEquipment,
			etRecorde, etActivity, etOthers, etCheckInfo, etDealAdvice,
			etCheckerA, etCheckerB, etLegalSign;
	private Button btnSave;

	private LinearLayout llSaveLoading;

	private Spinner spShi, spXian;

	private void initView() {

		spPlaceType = (Spinner) rootView.findViewById(R.id.sp_place_type);
		spPlaceType.setOnItemSelectedListener(this);

		etCheckDate = (EditText) rootView.findViewById(R.id.et_check_date);
		// month is Calendar's zero-based value and is passed unchanged to
		// AppStaticUtil.parseMonth.
		etCheckDate
				.setText(year + "-" + AppStaticUtil.parseMonth(month) + "-"
						+ AppStaticUtil.parseDayOfMonth(day));
		etCheckDate.setOnClickListener(this);

		etCheckTime = (EditText) rootView.findViewById(R.id.et_check_time);
		// The default matches the 12:00 start that onClick passes to util.setTime.
		etCheckTime.setText("12:00");
		etCheckTime.setOnClickListener(this);

		etName = (EditText) rootView.findViewById(R.id.et_name);
		etName.setOnClickListener(this);

		etLegalName = (EditText) rootView.findViewById(R.id.et_legal_name);

		etLegalTel = (EditText) rootView.findViewById(R.id.et_legal_tel);

		spShi = (Spinner) rootView.findViewById(R.id.sp_shi);
		spShi.setOnItemSelectedListener(this);

		spXian = (Spinner) rootView.findViewById(R.id.sp_xian);
		spXian.setOnItemSelectedListener(this);

		etPlace = (EditText) rootView.findViewById(R.id.et_place);

		etCertificateNo = (EditText) rootView.findViewById(R.id.et_certificate_no);

		etSelectArea = (EditText) rootView.findViewById(R.id.et_select_area);

		etOffice = (EditText) rootView.findViewById(R.id.et_office);

		etEquipment = (EditText) rootView.findViewById(R.id.et_equipment);

		etRecorde = (EditText) rootView.findViewById(R.id.et_recorde);

		etActivity = (EditText) rootView.findViewById(R.id.et_activity);

		etOthers = (EditText) rootView.findViewById(R.id.et_others);

		etCheckInfo = (EditText) rootView.findViewById(R.id.et_check_info);

		etDealAdvice = (EditText) rootView.findViewById(R.id.et_deal_advice);

		etCheckerA = (EditText) rootView.findViewById(R.id.et_check_a);

		etCheckerB = (EditText) rootView.findViewById(R.id.et_check_b);

		etLegalSign = (EditText) rootView.findViewById(R.id.et_legal_sign);

		btnSave = (Button) rootView.findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);

		llSaveLoading = (LinearLayout) rootView.findViewById(R.id.ll_save_loading);

		util = new AppUtil(getActivity());

	}

	private List<Map<String, String>> shiList, xianList;

	private ListSpinnerAdapter shiAdapter, xianAdapter;

	/**
	 * The default label matches the first branch of getPlaceTypeNo.
	 */
	private String placeType = "动物饲养场、养殖小区";
	private String checkDate = "";
	private String checkTime = "";
	private String name = "";
	private String legalName = "";
	private String legalTel = "";
	private String address = "sheng_山东省";
	private String dispAddress = "山东省";
	/**
	 * Both hold prompt text until a real row is chosen, and getData compares against the same
	 * literals to refuse a save with no city or county.
	 */
	private String shi = "请选择市级名称", xian = "请选择县级名称";
	private String place = "";
	/**
	 * area1 is the fixed parent id whose cities are loaded. area2 and area3 start as "1" and are
	 * replaced by the ids of the chosen city and county.
	 */
	private String area1 = "2c9081851baf7c52011bafce9a810071", area2 = "1", area3 = "1";
	private String certificateNo = "";
	private String checkInfo = "";
	private String selectArea = "";
	private String office = "";
	private String equipment = "";
	private String recorde = "";
	private String activity = "";
	private String others = "";
	private String existPro = "";
	private String dealAdvice = "";
	private String checkerA = "";
	private String checkerB = "";
	private String legalSign = "";

	/**
	 * year, month and day are set once when the fragment is built and never reassigned here, so
	 * INDATE carries that day even if the picker changes etCheckDate.
	 */
	final Calendar calendar = Calendar.getInstance();
	private int year = calendar.get(Calendar.YEAR);
	private int month = calendar.get(Calendar.MONTH);
	private int day = calendar.get(Calendar.DAY_OF_MONTH);

	private AppUtil util;

	/**
	 * placeId is set only in onActivityResult, and getData refuses to save while it is empty.
	 * placeTypeNo is set by getPlaceTypeNo before the picker opens, and onActivityResult derives
	 * the detail action from it.
	 */
	private String placeId = "", placeTypeNo = "";

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

		switch (parent.getId()) {
		case R.id.sp_shi:

			// pos indexes the cached list, so the cache order must match the order of the
			// adapter's rows.
			shiList = (List) AppStore.getCache(area1);
			area2 = shiList.get(pos).get("id");
			shi = shiList.get(pos).get("name");

			// Choosing a city reloads the county spinner with the chosen city's id as its key.
			util.load(xianList, xianAdapter, spXian, area2, "请选择县级名称");

			break;
		case R.id.sp_xian:

			xianList = (List) AppStore.getCache(area2);
			area3 = xianList.get(pos).get("id");
			xian = xianList.get(pos).get("name");

			break;
		case R.id.sp_place_type:
			// The row text becomes placeType directly, so it must equal one of the labels in
			// getPlaceTypeNo; otherwise placeTypeNo keeps its previous value.
			placeType = (String) spPlaceType.getAdapter().getItem(pos);
			break;

		default:
			break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_save:

			getData();
			break;
		case R.id.et_check_date:

			util.setDate(etCheckDate, year, month, day);
			break;
		case R.id.et_check_time:

			util.setTime(etCheckTime, 12, 0);
			break;
		case R.id.et_name:
			Intent intent = new Intent(getActivity(), ActivityJianDuDangAn.class);
			intent.putExtra("type", placeType);
			// Must run before the extra is added so type_no matches the current placeType.
			// onActivityResult reuses the same value.
			getPlaceTypeNo(placeType);
			intent.putExtra("type_no", placeTypeNo);
			// Request code 0 is the one onActivityResult checks.
			startActivityForResult(intent, 0);
			break;

		}

	}

	/**
	 * Maps a place-type label to its code. A label not listed leaves placeTypeNo unchanged, which
	 * is empty at first.
	 */
	private void getPlaceTypeNo(String placeType) {

		if (placeType.equals("动物饲养场、养殖小区")) {
			placeTypeNo = "AIS-2013000300000001";
		} else if (placeType.equals("动物屠宰加工场所")) {
			placeTypeNo = "AIS-2013000200000001";
		} else if (placeType.equals("专营动物交易市场")) {
			placeTypeNo = "AIS-2013000700000001";
		} else if (placeType.equals("兼营动物、动物产品交易市场")) {
			placeTypeNo = "AIS-2013000800000001";
		} else if (placeType.equals("动物产品贮藏场所")) {
			placeTypeNo = "AIS-2013001000000001";
		} else if (placeType.equals("动物诊疗机构")) {
			placeTypeNo = "AIS-2013000400000001";
		} else if (placeType.equals("动物隔离场")) {
			placeTypeNo = "AIS-2013000500000001";
		} else if (placeType.equals("无害化处理场所")) {
			placeTypeNo = "AIS-2013000600000001";
		}
	}

	/**
	 * Reads and checks the fields in form order; the first failure shows a toast and returns
	 * before anything is sent. The others field is read without a check.
	 */
	private void getData() {

		try {

			// 输入提示ALERT

			checkDate = etCheckDate.getText().toString().trim();
			checkTime = etCheckTime.getText().toString().trim();

			name = etName.getText().toString().trim();
			// Also requires placeId, so a name typed without coming back from the picker is
			// rejected.
			if (AppStaticUtil.isBlank(name) || placeId.equals("")) {
				Toast.makeText(getActivity(), "单位/个人不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			legalName = etLegalName.getText().toString().trim();
			if (AppStaticUtil.isBlank(legalName)) {
				Toast.makeText(getActivity(), "联系人不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			legalTel = etLegalTel.getText().toString().trim();
			if (AppStaticUtil.isBlank(legalTel)) {
				Toast.makeText(getActivity(), "联系人电话不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			if (shi.equals("请选择市级名称")) {
				Toast.makeText(getActivity(), "请选择市级名称", Toast.LENGTH_SHORT).show();
				return;
			}

			if (xian.equals("请选择县级名称")) {
				Toast.makeText(getActivity(), "请选择县级名称", Toast.LENGTH_SHORT).show();
				return;
			}

			place = etPlace.getText().toString().trim();
			if (AppStaticUtil.isBlank(place)) {
				Toast.makeText(getActivity(), "具体地点不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			// built from the province prefix and the chosen city, county and place
			address = "sheng_山东省" + ",shi_" + shi + ",xian_" + xian + ",address_" + place;
			// For example, city A, county B and place C give address
			// "sheng_山东省,shi_A,xian_B,address_C" and dispAddress "山东省ABC". load_list gets the
			// place back from the part after the last comma.
			dispAddress = "山东省" + shi + xian + place;

			certificateNo = etCertificateNo.getText().toString().trim();
			if (AppStaticUtil.isBlank(certificateNo)) {
				Toast.makeText(getActivity(), "动物防疫条件合格证代码编号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			checkInfo = etCheckInfo.getText().toString().trim();
			if (AppStaticUtil.isBlank(checkInfo)) {
				Toast.makeText(getActivity(), "监督情况不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			selectArea = etSelectArea.getText().toString().trim();
			if (AppStaticUtil.isBlank(selectArea)) {
				Toast.makeText(getActivity(), "选址不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			office = etOffice.getText().toString().trim();
			if (AppStaticUtil.isBlank(office)) {
				Toast.makeText(getActivity(), "布局不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			equipment = etEquipment.getText().toString().trim();
			if (AppStaticUtil.isBlank(equipment)) {
				Toast.makeText(getActivity(), "设施设备不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			recorde = etRecorde.getText().toString().trim();
			if (AppStaticUtil.isBlank(recorde)) {
				Toast.makeText(getActivity(), "制度记录不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			activity = etActivity.getText().toString().trim();
			if (AppStaticUtil.isBlank(activity)) {
				Toast.makeText(getActivity(), "防疫活动不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			others = etOthers.getText().toString().trim();

			dealAdvice = etDealAdvice.getText().toString().trim();
			if (AppStaticUtil.isBlank(dealAdvice)) {
				Toast.makeText(getActivity(), "处理意见不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			checkerA = etCheckerA.getText().toString().trim();
			if (AppStaticUtil.isBlank(checkerA)) {
				Toast.makeText(getActivity(), "监督人员A签字不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			checkerB = etCheckerB.getText().toString().trim();
			if (AppStaticUtil.isBlank(checkerB)) {
				Toast.makeText(getActivity(), "监督人员B签字不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			legalSign = etLegalSign.getText().toString().trim();
			if (AppStaticUtil.isBlank(legalSign)) {
				Toast.makeText(getActivity(), "被监管单位负责人或受委托人/个人签字不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			// Hiding the button blocks a second submit while the request is in flight. doSave or
			// handler code -1 shows it again.
			btnSave.setVisibility(View.GONE);
			llSaveLoading.setVisibility(View.VISIBLE);

			JSONObject object = new JSONObject();
			object.put("SYNC_ACT", "AIS-2009000100000001");

			object.put("PLACETYPE", placeType);
			object.put("CHECKTIME", checkDate + " " + checkTime);
			object.put("NAME", name);
			object.put("PLACEID", placeId);
			object.put("LEGALNAME", legalName);
			object.put("LEGALTEL", legalTel);
			object.put("ADDRESS", address);
			object.put("DISPADDRESS", dispAddress);
			object.put("AREA1", area1);
			object.put("AREA2", area2);
			object.put("AREA3", area3);
			object.put("CERTIFICATENO", certificateNo);
			object.put("CHECKINFO", checkInfo);
			object.put("SELECTAREA", selectArea);
			object.put("OFFICE", office);
			object.put("EQUIPMENT", equipment);
			object.put("RECORDE", recorde);
			object.put("ACTIVITY", activity);
			object.put("OTHERS", others);
			object.put("EXISTPRO", existPro);
			object.put("DEALADVICE", dealAdvice);
			object.put("CHECKERA", checkerA);
			object.put("CHECKERB", checkerB);
			object.put("LEGALSIGN", legalSign);
			object.put("MODIFYDATE", "");
			// The format is day, then month followed by 月, then the year, joined by hyphens.
			// substring(2) keeps the last two digits of a four-digit year.
			object.put("INDATE",
					AppStaticUtil.parseDayOfMonth(day) + "-"
							+ AppStaticUtil.parseMonth(month) + "月-"
							+ String.valueOf(year).substring(2));

			// Called after every field is set and before serialization, so any change it makes to
			// object goes into the request.
			AppStaticUtil.parm(object);

			JSONArray params = new JSONArray();
			params.add(object);

			showLog("检查登记参数 ", params.toString());

			// Code 1 sends the reply to doSave.
			API.get().sendPost(params.toString(), handler, 1);

		} catch (Exception e) {
			loadFail();
		}

	}

	/**
	 * The button is restored before parsing, so it is usable again even if parsing fails. Only
	 * status AIS-000000 counts as success. A reply without AIS_STATUS makes getString return null,
	 * and the equals call then throws into loadFail.
	 */
	private void doSave(String strResult) {

		showLog("登记返回结果:", strResult);

		try {

			btnSave.setVisibility(View.VISIBLE);
			llSaveLoading.setVisibility(View.GONE);

			JSONObject jsonObject = JSON.parseObject(strResult);

			String status = jsonObject.getString("AIS_STATUS");

			if (status.equals("AIS-000000")) {
				Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			loadFail();
		}

	}

	/**
	 * Fills the form from the reply's RECORD_DATA. The city and county are matched by id, and if
	 * no row matches, shi or xian keeps its current value.
	 */
	private void load_list(String strResult) {

		showLog("监督档案详情结果：", strResult);

		try {

			JSONObject jsonObject = JSON.parseObject(strResult);
			JSONObject iObj = jsonObject.getJSONObject("RECORD_DATA");

			area2 = iObj.getString("area2");

			int i;

			for (i = 0; i < shiList.size(); i++) {

				Map<String, String> map = shiList.get(i);

				if (map.get("id").equals(area2)) {
					spShi.setSelection(i, true);
					shi = map.get("name");
					break;
				}

			}

			// Reloads the counties for the returned city before the lookup below, which needs the
			// county list cached under area2.
			util.load(xianList, xianAdapter, spXian, area2, "请选择县级名称");

			xianList = (List) AppStore.getCache(area2);

			area3 = iObj.getString("area3");

			for (i = 0; i < xianList.size(); i++) {

				Map<String, String> map = xianList.get(i);

				if (map.get("id").equals(area3)) {
					spXian.setSelection(i);
					xian = map.get("name");
					break;
				}

			}

			legalName = iObj.getString("legalName");
			etLegalName.setText(legalName);

			legalTel = iObj.getString("legalTel");
			etLegalTel.setText(legalTel);

			String address = iObj.getString("address");

			try {
				// For example, "sheng_X,shi_Y,xian_Z,address_Foo" gives ",address_Foo", and split
				// gives "Foo". With no comma, lastIndexOf returns -1 and substring throws, so
				// place becomes empty. A place that contains "_" keeps only its text up to the
				// first one.
				place = address.substring(address.lastIndexOf(",")).split("_")[1];
			} catch (Exception e) {
				place = "";
			}
			etPlace.setText(place);

		} catch (Exception e) {
			loadFail();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A resultCode of 0 equals Activity.RESULT_CANCELED, so the picker's reply is accepted
		// with that code whenever it carries data.
		if (requestCode == 0 && resultCode == 0 && data != null) {

			Bundle extras = data.getExtras();
			placeId = extras.getString("id");
			etName.setText(extras.getString("name"));

			// The detail request is sent only when the network check passes; otherwise just the
			// name and placeId are filled in.
			if (AppStaticUtil.isNetwork(getActivity())) {

				JSONObject object = new JSONObject();

				try {

					// Swaps the last character of placeTypeNo for "2": for example,
					// "AIS-2013000300000001" becomes "AIS-2013000300000002".
					object.put("SYNC_ACT", placeTypeNo.substring(0, placeTypeNo.length() - 1) + "2");
					object.put("ID", placeId);

					AppStaticUtil.parm(object);

				} catch (JSONException e) {
					return;
				}

				JSONArray params = new JSONArray();
				params.add(object);

				// Code 2 sends the detail reply to load_list.
				API.get().sendPost(params.toString(), handler, 2);
			}

		}
	}

}
