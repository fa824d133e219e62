/*
 * Builds and submits a declaration form on Android, with two-level category and sort spinners,
 * cascading province/city/county spinners for a departure place (qy fields, sent as LEAVELOCAL)
 * and an arrival place (dd fields, sent as ARRIVALLOCAL), and permit and ID fields. Setup starts
 * asynchronous requests whose replies arrive on MyHandler under numeric what codes: 1 is the
 * submission, 2–6 are area lists and 7–8 are sort lists. Each reply is parsed into a list that
 * backs a spinner adapter. Spinner and radio callbacks keep plain string fields up to date. doSb
 * checks those fields in a fixed order, builds one JSON object and posts it wrapped in a
 * JSONArray. Area replies are cached in ACache under the parent ID, so a later request for the
 * same parent skips the network.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.App;
import com.zaltefen.ydzf.henan.jysb.BaseFragment;
import com.zaltefen.ydzf.henan.jysb.BaseHandler;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.adapter.ListSpinnerAdapter;
import com.zaltefen.ydzf.henan.jysb.adapter.SortAdapter;
import com.zaltefen.ydzf.henan.jysb.utils.ACache;
import com.zaltefen.ydzf.henan.jysb.utils.API;
import com.zaltefen.ydzf.henan.jysb.utils.AppStaticUtil;
import com.zaltefen.ydzf.henan.jysb.utils.AppUtil;
import com.zaltefen.ydzf.henan.jysb.utils.Constant;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single fragment acts as the listener for radio groups, clicks and spinner selections, and each
 * callback tells widgets apart by view ID.
 */
public class FragmentJYSB extends BaseFragment implements RadioGroup.OnCheckedChangeListener,View.OnClickListener,AdapterView.OnItemSelectedListener {
	private Button btnSB;
	private EditText etHz,etUser,etTelephone,etKSort,etNum,etUnit,etQYPlace,etDDPlace,etSource,etLeaveDate;
	private RadioGroup rgSBType,rgSign;
	private Spinner  spCategory,spKSort,spPurpose,spQYShi,spQYXian,spQYSort,spDDSheng,spDDShi,spDDXian,spDDSort1,spDDSort2;
	private SortAdapter categoryAdapter;
	private SortAdapter sortAdapter;
	/**
	 * Rows hold the keys "sort", "haschild", "code" and "unit". Row 0 is always the placeholder
	 * added by parseDwOrCpSort.
	 */
	private List<Map<String,String>> categoryList;
	private List<Map<String,String>> sortList;
	private TextView tvQYSheng;
	/**
	 * categoryId is "1" for DW and "3" for CP, as set by onCheckedChanged. kindId holds the
	 * selected category label, not an ID, once a category is picked.
	 */
	private String categoryId = "1";
	private String kindId = "1";
	private String kSort;
	/**
	 * Copied from the "code" key of the chosen sort row and sent as KINDCODE.
	 */
	private String KINDCODE = "";
	/**
	 * Each row is a spinner label and the title for the permit field. The order must match the
	 * adapter built in initView, because onItemSelected indexes this array by spinner position,
	 * and row 0 has no permit.
	 */
	String[][] dw_sources = new String[][]{{"家畜家禽",""},{"人工饲养","驯养繁殖许可证号:"},{"合法捕获","捕捉(猎捕)许可证号:"}};
	
	/**
	 * Read once when the fragment is constructed. month is zero-based, as Calendar returns it, and
	 * goes through AppStaticUtil.parseMonth before it is used in sbDate.
	 */
	final Calendar c = Calendar.getInstance();
	private int year = c.get(Calendar.YEAR);  
	private int month = c.get(Calendar.MONTH);  
	private int day = c.get(Calendar.DAY_OF_MONTH);
	View rootView;
	/**
	 * Defaults match the initial radio state (DW, sign "0"), so a submission with no radio change
	 * still sends consistent values.
	 */
	private String sbType="DW",hz = "",user= "", telphone = "", sign = "0", num="", unit="", purpose = "饲养", qyPlace = "",
			source="",leaveDate = "",ddPlace="",cardNo="",dw_source ="";
	private String xukeNO = "";
	/**
	 * 0, 1 or 2, following sp_dw_source. doSb uses it to pick which of WILDANIMALNO and
	 * WILDCATCHNO carries the permit number.
	 */
	private int xuke_index = 0;
	private String sbDate;
	EditText xuke_no,card;
	TextView xuke_title;
	LinearLayout xuke;
	Spinner sp_dw_source;
	private String qy = "",dd = "";
	/**
	 * Filled from the "id" key of the chosen area rows and joined into STARTINGPOINT and
	 * ENDINGPOINT.
	 */
	private String qyShiId,qyXianId,ddShengId,ddShiId,ddXianId;
	
	/**
	 * The placeholder names double as "not chosen" markers. doSb compares these fields with the
	 * same literal strings, so the literals here, in MyArrList and in parseArea calls must stay
	 * identical. qySort and ddSort hold areaType codes.
	 */
	private String qyShengId = "2c9081851baf7c52011bafce9a810071",//启运省区市ID
			qySheng = "山东省",//启运省区市
			qyShi = "请选择市级名称",//启运市名称
			qyXian= "请选择县级名称",//启运县名称
			ddSheng= "请选择省级名称",//到达省区市
			ddShi= "请选择市级名称",  //到达市名称
			ddXian = "请选择县级名称",
			qySort = "0",
			ddSort = "0";
	
	private ListSpinnerAdapter qyShiAdapter;
	private ListSpinnerAdapter qyXianAdapter;
	private ListSpinnerAdapter ddShengAdapter;
	private ListSpinnerAdapter ddShiAdapter;
	private ListSpinnerAdapter ddXianAdapter;
	/**
	 * Each list backs the ListSpinnerAdapter of the same prefix, and parseArea refills it in place
	 * so the adapter keeps its reference.
	 */
	private List<Map<String, String>> qyShiList;
	private List<Map<String, String>> qyXianList;
	private List<Map<String, String>> ddShengList;
	private List<Map<String, String>> ddShiList;
	private List<Map<String, String>> ddXianList;
	
	ScrollView mScrollView;
	private AppUtil util;
	ACache mCache;
	/**
	 * Used for the submission and the sort requests. getArea creates its own handler per call
	 * instead.
	 */
	private MyHandler mHandler;
	
	/**
	 * Only inflates the view. Widgets are looked up later in initView, after onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_sb, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		long starting = System.currentTimeMillis();
		// init must run before initView, because initView attaches the adapters and lists that
		// init creates.
		init();
		initView();
		disableAutoScrollToBottom();
		long ending = System.currentTimeMillis();
		App.showLog("-------耗时-----------"+(ending-starting));
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		// The cache must exist before getArea runs below, since getArea reads it first.
		mCache = ACache.get(getActivity());
		mHandler = new MyHandler(getActivity(),this);
		
		// Each list starts with one placeholder row, so its spinner has an entry before any reply
		// arrives.
		qyShiList = new MyArrList("请选择市级名称");
		qyXianList = new MyArrList("请选择县级名称");
		ddShengList = new MyArrList("请选择省级名称");
		ddShiList = new MyArrList("请选择市级名称");
		ddXianList = new MyArrList("请选择县级名称");
		
		qyShiAdapter = new ListSpinnerAdapter(getActivity(), R.layout.spinner_item, qyShiList);
		qyXianAdapter = new ListSpinnerAdapter(getActivity(), R.layout.spinner_item, qyXianList);
		ddShengAdapter = new ListSpinnerAdapter(getActivity(), R.layout.spinner_item, ddShengList);
		ddShiAdapter = new ListSpinnerAdapter(getActivity(), R.layout.spinner_item, ddShiList);
		ddXianAdapter = new ListSpinnerAdapter(getActivity(), R.layout.spinner_item, ddXianList);
		
		// Loads the cities under the fixed qyShengId (what 2) and the arrival province list (what
		// 4). "area_sheng" is turned into PARENT_ID "0" by getArea.
		getArea(qyShengId,2);
		getArea("area_sheng",4);
		
		categoryList = new ArrayList<Map<String,String>>();
		sortList = new ArrayList<Map<String,String>>();
		
		categoryAdapter = new SortAdapter(getActivity(),R.layout.spinner_item,categoryList);
		sortAdapter = new SortAdapter(getActivity(),R.layout.spinner_item,sortList);
		// Loads the categories for categoryId "1" and kindId "1". The reply (what 7) fills
		// categoryList.
		getDwOrCpSort(categoryId,kindId,7);
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		mScrollView = (ScrollView)rootView.findViewById(R.id.mScrollView);
		// Builds the date as year-month-day. It is sent as INSPDATETIME and shown as the default
		// leave date.
		sbDate = new StringBuilder().append(year).append("-")
				.append(AppStaticUtil.parseMonth(month)).append("-")
				.append(AppStaticUtil.parseDayOfMonth(day)).toString();
		
		rgSBType = (RadioGroup)rootView.findViewById(R.id.rg_sbtype);
		rgSBType.setOnCheckedChangeListener(this);
		
		//申报人
		etHz = (EditText)rootView.findViewById(R.id.et_hz);
		//报检人
		etUser = (EditText)rootView.findViewById(R.id.et_user);
		//电话
		etTelephone = (EditText)rootView.findViewById(R.id.et_telephone);
		
		//动物大类
		spCategory = (Spinner)rootView.findViewById(R.id.sp_category);
		spCategory.setOnItemSelectedListener(this);
		//动物小类
		spKSort = (Spinner)rootView.findViewById(R.id.sp_ksort);
		// sortAdapter is attached here, but categoryAdapter is attached further down at
		// spCategory.setAdapter.
		spKSort.setAdapter(sortAdapter);
		spKSort.setOnItemSelectedListener(this);
		//动物小类
		etKSort = (EditText)rootView.findViewById(R.id.et_ksort);
		
		//是否有产品
		rgSign = (RadioGroup)rootView.findViewById(R.id.rg_sign);
		rgSign.setOnCheckedChangeListener(this);
		//数量
		etNum = (EditText)rootView.findViewById(R.id.et_num);
		//单位
		etUnit = (EditText)rootView.findViewById(R.id.et_unit);
		//启运目的
		spPurpose = (Spinner)rootView.findViewById(R.id.sp_purpose);
		spPurpose.setOnItemSelectedListener(this);
		
		//启运地-省份
		tvQYSheng = (TextView)rootView.findViewById(R.id.tv_qy_sheng);
		tvQYSheng.setOnClickListener(this);
		//启运地-市级
		spQYShi = (Spinner)rootView.findViewById(R.id.sp_qy_shi);
		spQYShi.setOnItemSelectedListener(this);
		spQYShi.setAdapter(qyShiAdapter);
		//启运地-县级
		spQYXian = (Spinner)rootView.findViewById(R.id.sp_qy_xian);
		spQYXian.setOnItemSelectedListener(this);
		spQYXian.setAdapter(qyXianAdapter);
		//启运地-分类
		spQYSort = (Spinner)rootView.findViewById(R.id.sp_qy_ddsotr);
		spQYSort.setOnItemSelectedListener(this);
		//启运地-具体地址
		etQYPlace = (EditText)rootView.findViewById(R.id.et_qy_place);

		//来源
		etSource = (EditText)rootView.findViewById(R.id.et_source);
		//启运时间
		etLeaveDate = (EditText)rootView.findViewById(R.id.et_leavetime);
		
		sbDate = new StringBuilder().append(year).append("-")
				.append(AppStaticUtil.parseMonth(month)).append("-")
				.append(AppStaticUtil.parseDayOfMonth(day)).toString();
		etLeaveDate.setText(sbDate);
		etLeaveDate.setOnClickListener(this);
		
		//到达地-省级
		spDDSheng = (Spinner)rootView.findViewById(R.id.sp_dd_sheng);
		spDDSheng.setOnItemSelectedListener(this);
		ddShengAdapter =  new ListSpinnerAdapter(getActivity(), R.layout.spinner_item, ddShengList);
		spDDSheng.setAdapter(ddShengAdapter);
		//到达地-市级
		spDDShi = (Spinner)rootView.findViewById(R.id.sp_dd_shi);
		spDDShi.setOnItemSelectedListener(this);
		spDDShi.setAdapter(ddShiAdapter);
		//到达地-县级
		spDDXian = (Spinner)rootView.findViewById(R.id.sp_dd_xian);
		spDDXian.setOnItemSelectedListener(this);
		spDDXian.setAdapter(ddXianAdapter);
		//到达地-分类1
		spDDSort1 = (Spinner)rootView.findViewById(R.id.sp_dd_ddsort1);
		spDDSort1.setOnItemSelectedListener(this);
		//到达地-分类2
		spDDSort2 = (Spinner)rootView.findViewById(R.id.sp_dd_ddsort2);
		spDDSort2.setOnItemSelectedListener(this);
		//到达地-具体地址
		etDDPlace = (EditText)rootView.findViewById(R.id.et_dd_place);
		
		spCategory.setAdapter(categoryAdapter);
		sp_dw_source = (Spinner)rootView.findViewById(R.id.sp_dw_source);
		
		xuke = (LinearLayout)rootView.findViewById(R.id.xuke);
		xuke_title = (TextView)rootView.findViewById(R.id.xuke_title);
		xuke_no = (EditText)rootView.findViewById(R.id.xuke_no);
		
		card = (EditText)rootView.findViewById(R.id.et_cardno);
		
		// Labels are added in dw_sources order, so spinner position i matches dw_sources[i].
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add(dw_sources[0][0]);
		adapter.add(dw_sources[1][0]);
		adapter.add(dw_sources[2][0]);
		sp_dw_source.setAdapter(adapter);
		sp_dw_source.setOnItemSelectedListener(this);
		
		btnSB = (Button)rootView.findViewById(R.id.btn_sb);
		btnSB.setOnClickListener(this);
		
		util = new AppUtil(getActivity());
	}
	
	/**
	 * Handles what 1. Success means AIS_STATUS equals "AIS-000000", and then the host activity,
	 * which must be an ActivityJYSB, reloads. Unparsable input or a missing status throws and
	 * counts as failure. The dialog opened in doSb is closed on every path.
	 */
	private void shenbaoRes(String result){
		try {
			JSONObject obj = JSON.parseObject(result);
			if(obj.getString("AIS_STATUS").equals("AIS-000000")){
				showToast("申报成功");
				((ActivityJYSB)getActivity()).reload();
			}else{
				showToast("申报失败");
			}
		} catch (Exception e) {
			showToast("申报失败");
		}
		disDialog();
		showLog("申报登记返回结果：",result);
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Dispatches on the spinner's view ID. Area spinners read their row maps, while plain
		// spinners read the adapter item as a String.
		switch (parent.getId()) {
		//启运目的
		case R.id.sp_purpose:
			purpose = (String)spPurpose.getAdapter().getItem(position);
			break;
		//大类动物
		case R.id.sp_category:
			kindId = (String)spCategory.getAdapter().getItem(position);
			showLog("大类名称",kindId);
			// "其它" switches to the free-text etKSort, which doSb then reads into kSort. Any other
			// category clears the sort list and requests its sorts under what 8.
			if(kindId.equals("其它")){
				spKSort.setVisibility(View.GONE);
				etKSort.setVisibility(View.VISIBLE);
			}else{
				spKSort.setVisibility(View.VISIBLE);
				etKSort.setVisibility(View.GONE);
				sortList.clear();
				sortAdapter.notifyDataSetChanged();
				//获取小类
				getDwOrCpSort(categoryId,kindId,8);
			}
			break;
		//动物小类
		case R.id.sp_ksort:
			// The sort row at the same position supplies the unit shown in etUnit and the KINDCODE
			// sent later.
			kSort = (String)spKSort.getAdapter().getItem(position);
			String unit = sortList.get(position).get("unit");
			KINDCODE = sortList.get(position).get("code");
			etUnit.setText(unit);
			break;
		//启运地-市
		case R.id.sp_qy_shi:
			// Choosing a city requests its counties (what 3), using the city ID as both PARENT_ID
			// and cache key.
			qyShiId = qyShiList.get(position).get("id");
			qyShi = qyShiList.get(position).get("name");
			//回调请求县列表
			getArea(qyShiId,3);
			break;
		//启运地-县
		case R.id.sp_qy_xian:
			qyXian = qyXianList.get(position).get("name");
			qyXianId = qyXianList.get(position).get("id");
			break;
		//启运地-分类
		case R.id.sp_qy_ddsotr:
			qySort = (String)spQYSort.getAdapter().getItem(position);
			// Converts the chosen label to its areaType code, for example "交易市场" becomes "2".
			qySort = areaType(qySort);
			break;
		//到达地-省级
		case R.id.sp_dd_sheng:
			// Besides requesting the cities (what 5), this resets the county list to just its
			// placeholder, so counties of the previously chosen province are not left in the list.
			ddShengId = ddShengList.get(position).get("id");
			ddSheng = ddShengList.get(position).get("name");
			getArea(ddShengId,5);
			ddXianList.clear();
			Map<String,String> m = new HashMap<String,String>();
			m.put("id", "1");
			m.put("name", "请选择县级名称");
			ddXianList.add(m);
			ddXianAdapter.notifyDataSetChanged();
			break;
		//到达地-市级
		case R.id.sp_dd_shi:
			ddShiId = ddShiList.get(position).get("id");
			ddShi = ddShiList.get(position).get("name");
			getArea(ddShiId,6);
			break;
		//到达地-县级
		case R.id.sp_dd_xian:
			ddXian = ddXianList.get(position).get("name");
			ddXianId = ddXianList.get(position).get("id");
			break;
		case R.id.sp_dd_ddsort1:
			ddSort = (String)spDDSort1.getAdapter().getItem(position);
			ddSort = areaType(ddSort);
			break;
		// Both sort spinners write ddSort, and only one of them is visible, depending on the
		// rgSBType choice.
		case R.id.sp_dd_ddsort2:
			String sort = (String)spDDSort2.getAdapter().getItem(position);
			ddSort = areaType(sort);
			break;
		// Position 0 hides the permit field. Positions 1 and 2 show it with that row's title, and
		// doSb then requires a permit number.
		case R.id.sp_dw_source:
			dw_source = dw_sources[position][0];
			xuke_title.setText(dw_sources[position][1]);
			xuke_index = position;
			if(position>0){
				xuke.setVisibility(View.VISIBLE);
			}else{
				xuke.setVisibility(View.GONE);
			}
			break;
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_qy_sheng:
			showToast("启运省份只能是山东省");
			break;
		case R.id.et_leavetime:
			// Opens the date picker through AppUtil with the construction-time date, writing into
			// etLeaveDate.
			util.setDate(etLeaveDate, year, month, day);
			break;
		case R.id.btn_sb:
			doSb();
			break;
		}
	}
	/**
	 * Each branch resets sbType, sign and categoryId together, clears both sort lists and
	 * refetches categories with kindId "1". The DW values are categoryId "1" and sign "0", and the
	 * CP values are "3" and "1".
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		//切换申报登记类型
		if(group.getId() == R.id.rg_sbtype){
			switch (checkedId) {
			//存档申报
			case R.id.rb_cdsb:
				// rb_cdsb shows rgSign and puts it back on rb_dw, matching the DW values set in
				// this branch.
				spDDSort1.setVisibility(View.VISIBLE);
				spDDSort2.setVisibility(View.GONE);
				rgSign.setVisibility(View.VISIBLE);
				((RadioButton)rootView.findViewById(R.id.rb_dw)).setChecked(true);
				sbType = "DW";
				ddSort = "0";
				sign = "0";
				categoryId = "1";
				reloadDwOrCpSort();
				getDwOrCpSort(categoryId,"1",7);
				break;
			//调运申报
			case R.id.rb_tzsb:
				// rb_tzsb hides rgSign, so sign stays "1" and the type stays CP for the whole
				// submission.
				spDDSort1.setVisibility(View.GONE);
				spDDSort2.setVisibility(View.VISIBLE);
				rgSign.setVisibility(View.GONE);
				sbType = "CP";
				ddSort = "0";
				sign = "1";
				categoryId = "3";
				reloadDwOrCpSort();
				getDwOrCpSort(categoryId,"1",7);
				break;
			}
		//是否有产品
		}else if(group.getId() == R.id.rg_sign){
			switch (checkedId) {
			//活体
			case R.id.rb_dw:
				// The rgSign choice decides between DW and CP within the rb_cdsb mode.
				sbType = "DW";
				sign = "0";
				categoryId = "1";
				reloadDwOrCpSort();
				getDwOrCpSort(categoryId,"1",7);
				break;
			//产品
			case R.id.rb_dwcp:
				sbType = "CP";
				sign = "1";
				categoryId = "3";
				reloadDwOrCpSort();
				getDwOrCpSort(categoryId,"1",7);
				break;
			}
		}
	}
	
	/**
	 * Maps a place-type label to a code from "0" to "5". Any label not listed, such as a
	 * placeholder, also gives "0". Two codes are concatenated into AREATYPE, for example "4" and
	 * "2" give "42".
	 */
	private String  areaType(String name){
		String id = "0";
		if(name.equals("养殖场") ){
			id = "0";
		}else if(name.equals("养殖小区") ){
			id = "1";
		}else if(name.equals("交易市场") ){
			id = "2";
		}else if(name.equals("屠宰场") ){
			id = "3";
		}else if(name.equals("散养") ){
			id = "4";
		}else if(name.equals("其它") ){
			id = "5";
		}
		return id;
	}
	
	/** 按钮申报*/
	private void doSb(){
		// Checks run in a fixed order. The first failure shows a toast and returns without sending
		// anything. Any exception during building also shows the failure toast.
		try {
			/** 申报人*/
			hz = etHz.getText().toString().trim();
			if(AppStaticUtil.isBlank(hz)){
				showToast("申报人不能为空");
				return;
			}
			
			/** 电话*/
			telphone = etTelephone.getText().toString().trim();
			if(AppStaticUtil.isBlank(telphone)){
				showToast("电话不能为空");
				return;
			}
			
			/** 其它的小类*/
			if(kindId.equals("其它")){
				// A free-text sort replaces the spinner value only for the "其它" category.
				kSort = etKSort.getText().toString().trim();
			}
			
			/** 大类名称*/
			if(AppStaticUtil.isBlank(kindId)){
				showToast("动物类别不能为空");
				return;
			}
			
			/** 数量*/
			num = etNum.getText().toString().trim();
			if(AppStaticUtil.isBlank(num)){
				showToast("数量不能为空");
				return;
			}
			
			
			/** 单位*/
			unit = etUnit.getText().toString().trim();
			if(AppStaticUtil.isBlank(unit)){
				showToast("单位不能为空");
				return;
			}
			
			/** 启运市*/
			if(qyShi.equals("请选择市级名称")   ){
				// The placeholder text still being in the field means no real row was picked.
				showToast("启运市不能为空");
				return;
			}
			
			/** 启运县*/
			if( qyXian.equals("请选择县级名称")  ){
				showToast("启运县不能为空");
				return;
			}
			
			/** 到达-省份*/
			if(ddSheng.equals("请选择省级名称")){
				showToast("到达省不能为空");
				return;
			}
			
			/** 到达-市*/
			if(ddShi.equals("请选择市级名称")){
				showToast("到达市不能为空");
				return;
			}
			
			/** 到达-县*/
			if(ddXian.equals("请选择县级名称")){
				showToast("到达县不能为空");
				return;
			}
			
			/** 启运-具体地址*/
			qyPlace = etQYPlace.getText().toString();
			showLog("具体启运点",qyPlace);
			if(AppStaticUtil.isBlank(qyPlace)){
				showToast("具体启运地不能为空");
				return;
			}
			// For place type "4", text with more than one comma is rejected. For example, "a,b,c"
			// splits into 3 parts and fails, while "a,b" passes.
			if((qySort.equals("4") && qyPlace.contains(",") && qyPlace.split(",").length > 2  )){
				showToast("乡和村请用英文逗号分开");
				qyPlace +=",,";
				return;
			}
			// qyPlace is re-read from the EditText on every call, so this prefix does not build up
			// across retries. The final value looks like "P,C,X,,,text".
			qyPlace = ",,"+qyPlace;
			/** 到达-具体地址*/
			ddPlace = etDDPlace.getText().toString();
			if(AppStaticUtil.isBlank(ddPlace)){
				showToast("具体到达地不能为空");
				return;
			}
			
			if((ddSort.equals("4") && ddPlace.contains(",") && ddPlace.split(",").length > 2  )){
				showToast("乡和村请用英文逗号分开");
				ddPlace += ",,";
				return;
			}
			ddPlace = ",,"+ddPlace;
			
			/** 来源*/
			source = etSource.getText().toString().trim();
			if(AppStaticUtil.isBlank(source)){
				showToast("来源不能为空");
				return;
			}
			
			/** 启运时间*/
			leaveDate = etLeaveDate.getText().toString().trim();
			if(AppStaticUtil.isBlank(leaveDate)){
				showToast("启运时间不能为空");
				return;
			}
			/** 报检人*/
			user = etUser.getText().toString().trim();
			if(AppStaticUtil.isBlank(user)){
				showToast("报检人不能为空");
				return;
			}
			
			xukeNO = xuke_no.getText().toString().trim();
			// A permit number is required only while the permit row is visible, that is, when the
			// source position is 1 or 2.
			if(xuke.getVisibility()==View.VISIBLE && AppStaticUtil.isBlank(xukeNO)){
				showToast("许可证号不能为空");
				return;
			}
			
			cardNo = card.getText().toString().trim();
			if(AppStaticUtil.isBlank(cardNo)){
				showToast("身份证号不能为空");
				return;
			}
			
			
			//启运地点已{},{},{},{}方式
			qy = qySheng + "," + qyShi +"," +qyXian +"," +qyPlace;
			//到达地点已{},{},{},{}方式
			dd = ddSheng + "," +ddShi +"," +ddXian +"," +ddPlace;
			// Keys match the request format. STARTINGPOINT uses the same literal as the default
			// qyShengId, followed by the chosen city and county IDs.
			JSONObject object = new JSONObject();
			object.put("SYNC_ACT", "AIS-2001000100000001");
			object.put("CTYPE", sbType);//申报类型
			object.put("CONSIGNEE", hz);//申报人
			object.put("USER", user);//报检人
			object.put("TELEPHONE", telphone);//手机号
			object.put("SORT", kSort);//动物小类名称
			object.put("SIGN", sign);//是否有产品
			object.put("NUM", num);//数量
			object.put("UNIT", unit);//单位
			object.put("PURPOSE", purpose);//启运目的
			object.put("LEAVELOCAL", qy);//启运地点已{},{},{},{}方式
			object.put("STARTINGPOINT", "2c9081851baf7c52011bafce9a810071"+","+qyShiId+","+qyXianId);
			object.put("SOURCE", source);//来源
			object.put("LEAVELTIME", leaveDate);//启运时间
			object.put("ARRIVALLOCAL", dd);//到达地点已{},{},{},{}方式
			object.put("ENDINGPOINT", ddShengId+","+ddShiId+","+ddXianId);
			// Concatenates the two single-digit codes, so "0" and "5" give "05".
			object.put("AREATYPE", qySort+ddSort);//启运地和到达地分类
			object.put("INSPUSERSIGN", user);//报检员user
			object.put("INSPDATETIME", sbDate);//报检日期
			object.put("USERNAME", Constant.userName);//登录用户名
			// Joins the category label and the sort name with "|".
			object.put("KINDSUMMARY", kindId+"|"+kSort);//种类汇总(大类名称|动物小类名称)
			object.put("KINDCODE", KINDCODE);//型品汇总(型品编号)
			object.put("IDNUM", cardNo);//身份证号
			object.put("ANIMALSOURCE", dw_source);//动物来源
			object.put("WILDANIMALNO", "");//野生动物许可证
			object.put("WILDCATCHNO", "");//捕签
			
			// With index 0 both permit keys stay empty, with 1 the number goes into WILDANIMALNO,
			// and with 2 it goes into WILDCATCHNO.
			if(xuke_index == 1){
				object.put("WILDANIMALNO", xukeNO);//野生动物许可证
				object.put("WILDCATCHNO", "");//捕签
			}else if(xuke_index == 2){
				object.put("WILDANIMALNO", "");//野生动物许可证
				object.put("WILDCATCHNO", xukeNO);//捕签
			}
			
			object.put("SYNC_VER", "APP.1.01");//同步版本
			object.put("IMEI", App.get().getIMEI());//手机IMEI
			AppStaticUtil.parm(object);
			JSONArray array = new JSONArray();
			array.add(object);
			showDialog();
			// The reply returns on mHandler as what 1 and goes to shenbaoRes, which closes the
			// dialog shown just above.
			API.get().sendPost(array.toString(), mHandler, 1);
			showLog("申报登记",array.toString());
			App.showLog("表单"+array.toString());
		} catch (Exception e) {
			e.printStackTrace();
			showToast("申报失败");
		}
	}
	
	
	/**
	 * A fresh handler per call remembers pId in parentId, so several area requests in flight each
	 * cache their reply under their own parent. On a cache hit, the cached reply is posted with
	 * the same what code and goes through the same parse path as a network reply.
	 */
	public void getArea(String pId,int what){
		MyHandler hd = new MyHandler(getActivity(),this);
		hd.parentId = pId;
		if(null != mCache.getAsString(pId)){
			hd.obtainMessage(what, mCache.getAsString(pId)).sendToTarget(); 
			return;
		}
		
		// The "area_sheng" key stands for the top level, sent as PARENT_ID "0". Any other key is
		// sent unchanged.
		String s = "area_sheng".equals(pId)?"0":pId;
		List<Map<String,String>> params_list = new ArrayList<Map<String,String>>();
		Map<String,String> params = new HashMap<String,String>();
		params.put("SYNC_ACT", "AIS-2002000100000001");
		params.put("PARENT_ID",s);
		params_list.add(params);
		API.get().sendPost(Constant.API_HOST_SYNC_SB, JSON.toJSONString(params_list), hd, what);
	}
	
	/**
	 * 根据大类，动物分类
	 * @param categoryId
	 * @param kindId
	 */
	public void getDwOrCpSort(String categoryId,String kindId,int what){
		// Sends CATEGORYID and KINDID. The reply is parsed into categoryList for what 7 or into
		// sortList for what 8.
		try{
			JSONObject object = new JSONObject();
			object.put("SYNC_ACT", "AIS-2018000100000001");
			object.put("CATEGORYID", categoryId);
			object.put("KINDID", kindId);
			AppStaticUtil.parm(object);
			JSONArray array = new JSONArray();
			array.add(object);
			API.get().sendPost(array.toString(), mHandler, what);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the list from the RECORD array of the reply, with a placeholder row first. A
	 * missing unit becomes "". If parsing fails, loadFail runs and the list keeps only the rows
	 * added so far.
	 */
	private void parseDwOrCpSort(String result,List<Map<String,String>> list,SortAdapter adapter){
		list.clear();
		Map<String,String> m = new HashMap<String,String>();
		m.put("sort", "请选择……");
		list.add(m);
		try {
			JSONArray iArray = JSON.parseArray(JSON.parseObject(result).getString("RECORD"));
			for (int i = 0; i < iArray.size(); i++) {
				JSONObject o = iArray.getJSONObject(i);
				Map<String,String> m2 = new HashMap<String,String>();
				m2.put("sort", o.getString("sort"));
				String hasChild = o.getString("haschild");
				m2.put("haschild", hasChild);
				m2.put("code", o.getString("code"));
				try{
					m2.put("unit", o.getString("unit"));
				}catch(Exception e){
					m2.put("unit", "");
				}
				list.add(m2);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			loadFail();
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Empties both lists before a category change, so stale sorts are not shown while the new
	 * request is in flight.
	 */
	public void reloadDwOrCpSort(){
		categoryList.clear();
		sortList.clear();
		categoryAdapter.notifyDataSetChanged();
		sortAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the list as a placeholder row followed by one row for each id/name pair in
	 * SYNC_DATA. Only parsed data is cached under cachekey, and an empty or odd-length result
	 * leaves just the placeholder.
	 */
	public void parseArea(String result,List<Map<String,String>> list,ListSpinnerAdapter adapter,String cachekey,String defVal){
		try {
			list.clear();
			Map<String,String> m = new HashMap<String,String>();
			m.put("id", "1");
			m.put("name", defVal);
			list.add(m);
			
			String area = JSON.parseObject(result).getString("SYNC_DATA");
			if(null == area ) return;
			if(area.isEmpty()) return;
			if(area.equals("[]")) return;
			String[] arrays = area.split(",");
			// Tokens come in pairs. For example, ["a","b","c","d"] splits into 4 tokens, and
			// unquote gives the rows a→b and c→d.
			if(arrays.length == 0 || arrays.length % 2 != 0) return;
			for (int i = 0; i < arrays.length; i++) {
				if(i % 2 == 0){
					Map<String,String> map = new HashMap<String,String>();
					try{
						map.put("id", unquote(arrays[i]));
						// A token without quotes makes unquote throw, and that pair is skipped.
						map.put("name", unquote(arrays[i+1]));
					}catch(Exception e){
						continue;
					}
					list.add(map);
				}
			}
			mCache.put(cachekey, result);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns the text between the first and last double quote, so "\"12\"]" gives 12.
	 */
	private static String unquote(String quoted){
		return quoted.substring(quoted.indexOf("\"")+1,quoted.lastIndexOf("\""));
	}
	
	/**
	 * The seed row uses id "1" and the given placeholder name, the same shape parseArea writes
	 * first.
	 */
	class MyArrList extends ArrayList<Map<String,String>>  {
		public MyArrList(String defVal){
			Map<String,String> m = new HashMap<String,String>();
			m.put("id", "1");
			m.put("name", defVal);
			this.add(m);
		}
	}
	
	/**
	 * 禁止 加载数据后自动滚动到底部
	 */
	private void disableAutoScrollToBottom(){
	    // With FOCUS_BEFORE_DESCENDANTS the ScrollView takes focus before its children, so an
	    // input field does not take focus as data loads and scroll the form.
	    mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
	    mScrollView.setFocusable(true);
	    mScrollView.setFocusableInTouchMode(true);
	    // Focus is moved on touch. Returning false lets the touch still reach scrolling and the
	    // child views.
	    mScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 v.requestFocusFromTouch();
				return false;
			}
		});
	}
	
	/**
	 * Static, holding the fragment only through a WeakReference, so a pending message does not
	 * keep the fragment alive.
	 */
	private static class MyHandler extends BaseHandler{
		WeakReference<FragmentJYSB> fragmentRef;
		String parentId;//请求地区列表时的上级ID，返回的列表按它缓存
		public MyHandler(Context c,FragmentJYSB f) {
			super(c);
			fragmentRef = new WeakReference<FragmentJYSB>(f);
		}
		
		@Override
		public void handleMessage(Message msg) {
			FragmentJYSB f = fragmentRef.get();
			// Replies that arrive after the fragment is gone or detached are dropped.
			if (f == null || f.getActivity() == null) return;
			super.handleMessage(msg);
			// Codes follow the what values passed to sendPost and getArea. -1 shows a timeout
			// toast and closes the dialog.
			switch(msg.what){
			case -1:
				f.showToast("网络超时");
				f.disDialog();
				break;
			case 1:
				f.shenbaoRes(msg.obj.toString());
				break;
			case 2://启运市
				// The cache key here is the fixed qyShengId. Cases 3, 5 and 6 use the parentId
				// stored by getArea.
				f.parseArea(msg.obj.toString(),f.qyShiList,f.qyShiAdapter,f.qyShengId,"请选择市级名称");
				break;
			case 3://启运县
				f.parseArea(msg.obj.toString(),f.qyXianList,f.qyXianAdapter,parentId,"请选择县级名称");
				break;
			case 4://到达省
				f.parseArea(msg.obj.toString(),f.ddShengList,f.ddShengAdapter,"area_sheng","请选择省级名称");
				break;
			case 5://到达市
				f.parseArea(msg.obj.toString(),f.ddShiList,f.ddShiAdapter,parentId,"请选择市级名称");
				break;
			case 6://到达县
				f.parseArea(msg.obj.toString(),f.ddXianList,f.ddXianAdapter,parentId,"请选择县级名称");
				break;
				//大类
			case 7:
				// What 7 refills the categories and what 8 refills the sorts, both through
				// parseDwOrCpSort.
				f.parseDwOrCpSort(msg.obj.toString(),f.categoryList,f.categoryAdapter);
				break;
			case 8://小类
				f.parseDwOrCpSort(msg.obj.toString(),f.sortList,f.sortAdapter);
				break;
			}
		}		
	}
	
	/**
	 * Only the field is cleared. Messages already queued are still guarded by the WeakReference
	 * check in handleMessage.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler = null;
	}
	
	
}
