/*
 * Lets the user pick a city and county, choose one of three query types through radio groups, post
 * a JSON request, and show the reply as a list. Each request is a one-element JSON array sent
 * through API.get().sendPost with a reply code. MyHandler routes each reply by that code: 1 and 3
 * fill the paged person or institution list, 5 fills the statistics table, and 2 and 4 open a
 * detail popup for a tapped row. The radio handlers set shared fields (czType, list_act, itemAct,
 * msgWhat, vetType, xq_data, searchLevel) that later queries and row taps read, so the choice must
 * be made before the query button is pressed or a row is tapped. Paging state is kept as strings
 * in pageNo and pages.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.App;
import com.zaltefen.ydzf.henan.jysb.BaseActivity;
import com.zaltefen.ydzf.henan.jysb.BaseHandler;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.adapter.ListSpinnerAdapter;
import com.zaltefen.ydzf.henan.jysb.utils.API;
import com.zaltefen.ydzf.henan.jysb.utils.AppStaticUtil;
import com.zaltefen.ydzf.henan.jysb.utils.AppStore;
import com.zaltefen.ydzf.henan.jysb.utils.AppUtil;
import com.zaltefen.ydzf.henan.jysb.utils.Constant;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 机构人员
 */
public class ActivityJiGou extends BaseActivity implements AdapterView.OnItemSelectedListener,
		RadioGroup.OnCheckedChangeListener,View.OnClickListener{
	private MyHandler handler;
	private Spinner spShi, spXian;
	private ListSpinnerAdapter shiAdapter, xianAdapter;
	/**
	 * Province area ID; it is always the first segment of AREAID and the cache key under which the
	 * city list is read.
	 */
	private String shengId = "2c9081851baf7c52011bafce9a810071";		//省级ID
	private AppUtil util;
	/**
	 * Action code sent by queryRycx; the person-type radio swaps it, and load_ry compares it to
	 * pick which first-page flag gates reading TOTAL.
	 */
	private String list_act = "AIS-2008000100000001";
	/**
	 * Key in the detail reply whose value holds the person record; it switches with the same radio
	 * as list_act.
	 */
	private String xq_data = "VETERINARY_DATA";
	/**
	 * While set, a list reply rereads TOTAL and recomputes pages; onClick sets the person flags
	 * before each person request and the institution flag before a new institution query.
	 */
	private boolean isSyFirst = true;
	private boolean isXjyFirst = true;
	private boolean isCxjgFirst = true;
	private List<Map<String, String>> shiList,xianList;				//市，县列表数据
	/**
	 * "1" means nothing chosen: that level is then left out of AREAID, and a city of "1" also
	 * drops the county.
	 */
	private String shiId = "1",xianId = "1";									//市，县ID号
	private String searchLevel = "1";								//查询级别
	private String vetType = "1"; 									//兽医人员类型 0:协检员 1：兽医
	private LinearLayout llQuery,llPage,llData,llRy,llJgtj,llCxLoading;
	private RadioGroup rgCxType,rgRyType,rgRank;
	private EditText etKeyword,etPage,etKname;
	private Button btnCx,btnGo;
	private TextView tvPre,tvNext,tvPage;
	private ListView lv;
	private List<Map<String,String>> listMaps,listXq;
	/**
	 * Chosen by the query-type radio and dispatched on in onClick; its default matches the default
	 * itemAct and msgWhat, which are used for institution detail.
	 */
	private String czType = "jgcx";				//操作类型		rycx：人员查询  jgcx：机构查询   jgtj：机构统计
	private String pageNo = "1";				// 当前查询的页码
	private String total = "0";					// 当前查询的总条数
	private String pages = "1";					// 总页数
	/**
	 * itemAct and msgWhat go together: a row tap sends itemAct as SYNC_ACT and msgWhat as the
	 * reply code, so 2 lands in load_ry_detail and 4 in load_jg_detail.
	 */
	private String itemAct = "AIS-2013000100000002";
	private int msgWhat = 4;					//一项的查询消息号
	private PopupWindow popup;		
	/**
	 * itemView is the last tapped row, kept as the popup anchor; view is the popup's inflated
	 * layout.
	 */
	private View itemView,view;
	private ProgressDialog loadDialog;
	/**
	 * Detail values filled by getRyListStr or getJgListStr and read by position against the
	 * matching title array.
	 */
	private List<String> listStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jigou);
		
		TextView tvHead = (TextView) findViewById(R.id.def_head_tv);
		tvHead.setText(getResources().getString(R.string.navi_jgry));
		
		// Must exist before any request, since every sendPost call passes it to receive the reply.
		handler = new MyHandler(this, this);
		util = new AppUtil(this);
		
		initView();
	}
	
	
	private void initView() {
		llQuery = (LinearLayout) findViewById(R.id.ll_query);
		rgCxType = (RadioGroup) findViewById(R.id.rg_cxtype);
		rgCxType.setOnCheckedChangeListener(this);
		llRy = (LinearLayout) findViewById(R.id.ll_ry);
		llJgtj = (LinearLayout) findViewById(R.id.ll_jgtj);
		etKname = (EditText) findViewById(R.id.et_kname);
		rgRyType = (RadioGroup) findViewById(R.id.rg_rytype);
		rgRyType.setOnCheckedChangeListener(this);
		etKeyword = (EditText) findViewById(R.id.et_keyword);
		rgRank = (RadioGroup) findViewById(R.id.rg_rank);
		rgRank.setOnCheckedChangeListener(this);
		spShi = (Spinner) findViewById(R.id.sp_shi);
		spShi.setOnItemSelectedListener(this);
		spXian = (Spinner) findViewById(R.id.sp_xian);
		spXian.setOnItemSelectedListener(this);
		btnCx = (Button) findViewById(R.id.btn_cx);
		btnCx.setOnClickListener(this);
		llCxLoading = (LinearLayout) findViewById(R.id.ll_cx_loading);
		llData = (LinearLayout) findViewById(R.id.ll_data);
		llPage = (LinearLayout) findViewById(R.id.ll_page);
		lv = (ListView) findViewById(R.id.lv);
		tvPre = (TextView) findViewById(R.id.tv_pre);
		tvPre.setOnClickListener(this);
		tvNext = (TextView) findViewById(R.id.tv_next);
		tvNext.setOnClickListener(this);
		etPage = (EditText) findViewById(R.id.et_page);
		btnGo = (Button) findViewById(R.id.btn_go);
		btnGo.setOnClickListener(this);
		tvPage = (TextView) findViewById(R.id.tv_page);
		
		// Built once and shown on each row tap; MyHandler and the detail loaders cancel it when a
		// reply arrives.
		loadDialog=new ProgressDialog(this);
		loadDialog.setMessage("正在加载...");
		loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		//加载市级列表
		util.load(shiList, shiAdapter, spShi, shengId, "请选择市级名称");
	}
	
	/**
	 * 执业人员、协检员查询
	 * @param cs
	 */
	private void queryRycx(String cs){
		// Builds a person-list request for page cs; the loading row replaces the query button
		// until load_ry restores it, and any exception goes through queryFail.
		try {
			String keyWord = etKeyword.getText().toString().trim();
			btnCx.setVisibility(View.GONE);
			llCxLoading.setVisibility(View.VISIBLE);
			llData.setVisibility(View.GONE);
			
			// AREAID joins the chosen levels with commas: city C with county "1" gives
			// shengId+",C", and city C with county D gives shengId+",C,D".
			String areaId = shengId;
			if(!shiId.equals("1")){
				areaId =areaId+ ","+ shiId;
				if(!xianId.equals("1"))
					areaId = areaId+","+xianId;
			}
			
			JSONObject map = new JSONObject();
			map.put("SYNC_ACT", list_act);
			map.put("PAGENO", cs);	
			map.put("PAGESIZE",Constant.PAGE_SIZE);
			map.put("AREAID", areaId);
			map.put("VET_TYPE", vetType);
			map.put("KEYWORD",keyWord);
			map.put("SEARCHLEVEL", searchLevel);
			// Called only after all query fields are in the map, so AppStaticUtil.parm sees the
			// complete request.
			AppStaticUtil.parm(map);
			
			JSONArray jArray = new JSONArray();
			jArray.add(map);
			showLog("人员参数", jArray.toString());
			// Reply code 1 routes the answer to load_ry.
			API.get().sendPost(jArray.toString(),handler,1);
		} catch (Exception e) {
			queryFail();
		}
	}
	
	/**
	 * 机构查询
	 * @param cs
	 */
	private void queryJgcx(String cs){
		// Same pattern as the person query, without keyword, type or level; reply code 3 routes
		// the answer to load_jg.
		try {
			btnCx.setVisibility(View.GONE);
			llCxLoading.setVisibility(View.VISIBLE);
			llData.setVisibility(View.GONE);
			
			String areaId = shengId;
			if(!shiId.equals("1")){
				areaId =areaId+ ","+ shiId;
				if(!xianId.equals("1"))
					areaId = areaId+","+xianId;
			}
			
			JSONObject map = new JSONObject();
			map.put("SYNC_ACT", "AIS-2013000100000001");
			map.put("PAGENO", cs);	
			map.put("PAGESIZE",Constant.PAGE_SIZE);
			map.put("AREAID", areaId);
			AppStaticUtil.parm(map);
			
			JSONArray jArray = new JSONArray();
			jArray.add(map);
			showLog("机构参数", jArray.toString());
			API.get().sendPost(jArray.toString(),handler,3);
		} catch (Exception e) {
			queryFail();
		}
	}
	
	/**
	 * 机构统计
	 */
	private void queryJgtj(){
		// The statistics request has no paging; it sends the etKname filter and the area, and
		// reply code 5 routes the answer to load_tj.
		try {
			String kName = etKname.getText().toString().trim();
			String areaId = shengId;
			if(!shiId.equals("1")){
				areaId =areaId+ ","+ shiId;
				if(!xianId.equals("1"))
					areaId = areaId+","+xianId;
			}
			
			btnCx.setVisibility(View.GONE);
			llCxLoading.setVisibility(View.VISIBLE);
			llData.setVisibility(View.GONE);
			
			JSONObject map = new JSONObject();
			map.put("SYNC_ACT", "AIS-2013000100000003");
			map.put("KNAME", kName);
			map.put("AREAID", areaId);
			AppStaticUtil.parm(map);
			
			JSONArray jArray = new JSONArray();
			jArray.add(map);
			showLog("机构统计参数", jArray.toString());
			API.get().sendPost(jArray.toString(),handler,5);
		} catch (Exception e) {
			queryFail();
		}
	}
	
	
	/**
	 * 执业兽医、协检员信息
	 * @param result
	 */
	private void load_ry(String result){
		// Restores the query button first, so it reappears whatever the reply holds.
		btnCx.setVisibility(View.VISIBLE);
		llCxLoading.setVisibility(View.GONE);
		showLog("人员返回结果", result);
		try {
			JSONObject json = JSON.parseObject(result);
			String AIS_STATUS = json.getString("AIS_STATUS");
			// Only status AIS-000000 renders anything; any other status leaves the screen as it is
			// with no toast, and a parse error goes to queryFail.
			if(AIS_STATUS.equals("AIS-000000")){
				
				JSONArray jArray = JSONArray.parseArray(json.getString("RECORD"));
				// The active person type decides which flag gates reading TOTAL; pages is then
				// derived by AppStaticUtil.getPages.
				if(list_act.equals("AIS-2008000100000001")){
					if(isSyFirst){
						total = json.getString("TOTAL");
						pages = AppStaticUtil.getPages(total);
						isSyFirst = true;
					}	
				}else if(list_act.equals("AIS-2008000200000001")){
					if(isXjyFirst){
						isXjyFirst = true;
						total = json.getString("TOTAL");
						pages = AppStaticUtil.getPages(total);
					}
				}
				// On page 1 the previous arrow is hidden and next shows only if more pages exist.
				// For example, 1 of 3 shows only next, 2 of 3 shows both, 3 of 3 shows only
				// previous, and 1 of 1 shows neither.
				tvPage.setText(pageNo+"/"+pages+"页");
				if(pageNo.equals("1")){
					tvPre.setVisibility(View.INVISIBLE);
					tvNext.setVisibility(pageNo.equals(pages) ? View.INVISIBLE : View.VISIBLE);
				}else if(pageNo.equals(pages) ||Integer.valueOf(pageNo)>=Integer.valueOf(pages)){
					tvPre.setVisibility(View.VISIBLE);
					tvNext.setVisibility(View.INVISIBLE);
				}else {
					tvPre.setVisibility(View.VISIBLE);
					tvNext.setVisibility(View.VISIBLE);	
				}
				// An empty RECORD returns before listMaps is replaced, so listMaps keeps the
				// previous rows.
				if(jArray.size() == 0){
					llData.setVisibility(View.GONE);
					showToast("无相关信息");
					return ;
				}
				// listMaps is replaced, not appended, so a tapped position indexes the rows shown
				// now.
				listMaps = new ArrayList<Map<String,String>>();
				for (int i = 0; i < jArray.size(); i++) {
					JSONObject obj = jArray.getJSONObject(i);
					Map<String,String> map = new HashMap<String, String>();
					map.put("id", obj.getString("ID"));
					map.put("name", obj.getString("NAME"));
					listMaps.add(map);
				}
				llData.setVisibility(View.VISIBLE);
				llPage.setVisibility(View.VISIBLE);
				// Results replace the query form; in this class only queryFail makes the form
				// visible again.
				llQuery.setVisibility(View.GONE);
				SimpleAdapter adapter = new SimpleAdapter(this, listMaps, 
						R.layout.title_item, new String[]{"name"}, new int[]{R.id.tv});
				lv.setAdapter(adapter);
				
				// The listener reads listMaps at tap time, not at render time.
				lv.setOnItemClickListener(new ItemClickListener());
				
			}
		} catch (JSONException e) {
			queryFail();
		}
	}
	
	
	/**
	 * 查看兽医、协检员详情
	 * @param result 返回数据
	 */
	private void load_ry_detail(String result){
		//加载布局
		view = getLayoutInflater().inflate(R.layout.popup_jgry_details, null);
		// The popup is built before the reply is parsed, so after a parse failure it is created
		// but never shown.
		Button btnClose = (Button) view.findViewById(R.id.btn_close);
		ListView lv = (ListView) view.findViewById(R.id.lv_xq);
		//关闭弹出框
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		// Full-screen and focusable, so it takes input while open.
		popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popup.setBackgroundDrawable(new PaintDrawable());
		popup.setFocusable(true);
		
		//加载数据
		try {
			// Any exception while reading the reply counts as no data, so loadFailed runs and the
			// popup stays hidden.
			getRyListStr(result);
		} catch (Exception e) {
			listStr = null;
		}
		if(listStr == null || listStr.size() == 0){
			loadFailed();
			return ;
		}
		listXq = new ArrayList<Map<String,String>>();
		// Pairs each title in Constant.JGRY_ITEM with the value at the same index, so listStr must
		// hold at least that many values, in the order getRyListStr adds them.
		for (int i = 0; i < Constant.JGRY_ITEM.length; i++) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("title", Constant.JGRY_ITEM[i]);
			map.put("name", listStr.get(i));
			listXq.add(map);
		}
		
		showLog("详情长度", String.valueOf(listXq.size()));
		
		SimpleAdapter adapter = new SimpleAdapter(this,listXq, R.layout.comp_item, 
				new String[]{"title","name"}, new int[]{R.id.tv_title,R.id.tv_content});
		lv.setAdapter(adapter);
				
		if(loadDialog != null)
			loadDialog.cancel();		
		// Anchored to the row stored by ItemClickListener and centred in the window.
		popup.showAtLocation(itemView, Gravity.CENTER, 0, 0);
	}
	
	
	
	/**
	 * 机构查询返回结果
	 * @param result
	 */
	private void load_jg(String result){
		// Mirrors load_ry but reads RECORD_LIST instead of RECORD and uses a single first-page
		// flag.
		btnCx.setVisibility(View.VISIBLE);
		llCxLoading.setVisibility(View.GONE);
		showLog("机构查询结果", result);
		try {
			JSONObject json = JSON.parseObject(result);
			String AIS_STATUS = json.getString("AIS_STATUS");
			if(AIS_STATUS.equals("AIS-000000")){
				
				JSONArray jArray = JSON.parseArray(json.getString("RECORD_LIST"));
				if(isCxjgFirst){
					total = json.getString("TOTAL");
					pages = AppStaticUtil.getPages(total);
					isCxjgFirst = true;	
				}
				tvPage.setText(pageNo+"/"+pages+"页");
				if(pageNo.equals("1")){
					tvPre.setVisibility(View.INVISIBLE);
					tvNext.setVisibility(pageNo.equals(pages) ? View.INVISIBLE : View.VISIBLE);
				}else if(pageNo.equals(pages) ||Integer.valueOf(pageNo)>=Integer.valueOf(pages)){
					tvPre.setVisibility(View.VISIBLE);
					tvNext.setVisibility(View.INVISIBLE);
				}else {
					tvPre.setVisibility(View.VISIBLE);
					tvNext.setVisibility(View.VISIBLE);	
				}
				if(jArray.size() == 0){
					llData.setVisibility(View.GONE);
					showToast("无相关信息");
					return ;
				}
				listMaps = new ArrayList<Map<String,String>>();
				for (int i = 0; i < jArray.size(); i++) {
					JSONObject obj = jArray.getJSONObject(i);
					Map<String,String> map = new HashMap<String, String>();
					map.put("id", obj.getString("ID"));
					map.put("name", obj.getString("NAME"));
					listMaps.add(map);
				}
				llData.setVisibility(View.VISIBLE);
				llPage.setVisibility(View.VISIBLE);
				llQuery.setVisibility(View.GONE);
				SimpleAdapter adapter = new SimpleAdapter(this, listMaps, 
						R.layout.title_item, new String[]{"name"}, new int[]{R.id.tv});
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new ItemClickListener());
			}
		} catch (JSONException e) {
			queryFail();
		}	
	}
	
	/**
	 * 机构查询详情
	 * @param result
	 */
	private void load_jg_detail(String result){
		//加载布局
		view = getLayoutInflater().inflate(R.layout.popup_jgry_details, null);
		Button btnClose = (Button) view.findViewById(R.id.btn_close);
		ListView lv = (ListView) view.findViewById(R.id.lv_xq);
		//关闭弹出框
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popup.setBackgroundDrawable(new PaintDrawable());
		popup.setFocusable(true);
				
		//加载数据
		try {
			// Same failure handling as the person detail; the titles come from Constant.JGCX_ITEM
			// and are matched against the eight values getJgListStr adds.
			getJgListStr(result);
		} catch (Exception e) {
			listStr = null;
		}
		if(listStr == null || listStr.size() == 0){
			loadFailed();
			return;
		}
		listXq = new ArrayList<Map<String,String>>();
		for (int i = 0; i < Constant.JGCX_ITEM.length; i++) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("title", Constant.JGCX_ITEM[i]);
			map.put("name", listStr.get(i));
			listXq.add(map);
		}
		
		showLog("详情长度", String.valueOf(listXq.size()));
		
		SimpleAdapter adapter = new SimpleAdapter(this,listXq, R.layout.comp_item, 
				new String[]{"title","name"}, new int[]{R.id.tv_title,R.id.tv_content});
		lv.setAdapter(adapter);
						
		if(loadDialog != null)
			loadDialog.cancel();
		
		popup.showAtLocation(itemView, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * 机构统计结果
	 * @param result
	 */
	private void load_tj(String result){
		// No pager is updated here; the query-type radio already hid llPage when statistics was
		// chosen.
		btnCx.setVisibility(View.VISIBLE);
		llCxLoading.setVisibility(View.GONE);
		showLog("机构统计结果", result);
		try {
			JSONObject json = JSON.parseObject(result);
			
			String AIS_STATUS = json.getString("AIS_STATUS");
			if(AIS_STATUS.equals("AIS-000000")){
				
				// Each RECORD entry supplies an INVSTYPE code and a TOTAL.
				JSONArray jArray = JSON.parseArray(json.getString("RECORD"));
				if(jArray.size() == 0){
					llData.setVisibility(View.GONE);
					showToast("无相关信息");
					return ;
				}
				listMaps = new ArrayList<Map<String,String>>();
				for (int i = 0; i < jArray.size(); i++) {
					JSONObject obj = jArray.getJSONObject(i);
					Map<String,String> map = new HashMap<String, String>();
					map.put("type", getJgType(obj.getString("INVSTYPE")));
					map.put("total", obj.getString("TOTAL"));
					
					listMaps.add(map);
				}
				// The header row is inserted at index 0 after the loop so it heads the table; for
				// example, two records give three rows.
				Map<String,String> map = new HashMap<String, String>();
				map.put("type", "机构类型");
				map.put("total", "总数");
				listMaps.add(0,map);
				
				llData.setVisibility(View.VISIBLE);
				llQuery.setVisibility(View.GONE);
				SimpleAdapter adapter = new SimpleAdapter(this, listMaps, 
						R.layout.jgtj_item, new String[]{"type","total"}, 
						new int[]{R.id.tv_name,R.id.tv_total});
				lv.setAdapter(adapter);
				// Clears the row listener so tapping a statistics row sends no detail request.
				lv.setOnItemClickListener(null);
			}
		} catch (JSONException e) {
			queryFail();
		}
	}
	
	/**
	 * 机构类型编号转为类型名称
	 * @param typeId
	 * @return
	 */
	private String getJgType(String typeId){
		// Maps the two known codes to names and passes any other code through unchanged; for
		// example, "2" returns "2".
		String type = typeId;
		if(type.equals("0")){
			type = "动物卫生监督所";
		}else if(type.equals("1")){
			type = "动物检疫站";
		}
		return type;
	}
	
	
	/**
	 * 执业兽医、协检员信息
	 * @param result
	 * @throws JSONException 
	 */
	private void getRyListStr(String result) throws JSONException{
		// Starts a fresh list on each call; the record is a JSON string nested under the xq_data
		// key, so it is parsed a second time.
		listStr = new ArrayList<String>();
		JSONObject json = JSON.parseObject(result);
		String data = json.getString(xq_data);
		JSONObject obj = JSON.parseObject(data);
		listStr.add(obj.getString("name"));
		listStr.add(obj.getString("sex"));
		listStr.add(obj.getString("birthday"));
		listStr.add(obj.getString("tel"));	
		listStr.add(obj.getString("title"));
		listStr.add(obj.getString("unit"));
		listStr.add(obj.getString("education"));
		listStr.add(obj.getString("major"));
		// Address goes through getAddress before being stored.
		listStr.add(getAddress(obj.getString("address")));
		listStr.add(obj.getString("inDate"));
		listStr.add(obj.getString("userLevel"));	
	}
	
	/**
	 * 获取机构详情信息
	 * @param result
	 * @throws JSONException 
	 */
	private void getJgListStr(String result) throws JSONException{
		// Same nested parse, under RECORD_DATA; values are added in the order the JGCX_ITEM titles
		// expect.
		listStr = new ArrayList<String>();
		JSONObject json = JSON.parseObject(result);
		String data = json.getString("RECORD_DATA");
		JSONObject obj = JSON.parseObject(data);
		listStr.add(obj.getString("name"));
		listStr.add(obj.getString("tel"));
		listStr.add(obj.getString("dispAddress"));
		listStr.add(obj.getString("gpsCoordinateX"));
		listStr.add(obj.getString("gpsCoordinateY"));
		// A JSONException reading remark becomes an empty string, so later values keep their
		// positions.
		try {
			listStr.add(obj.getString("remark"));
		} catch (JSONException e) {
			listStr.add("");
		}
		listStr.add(obj.getString("inDate"));
		listStr.add(obj.getString("work"));
	}
	
	/**
	 * 获取地址信息
	 * @param address
	 * @return
	 */
	private String getAddress(String address){
		// A blank address yields an empty string.
		if(AppStaticUtil.isBlank(address)){
			return "";
		}
		StringBuffer sb = new StringBuffer();
		// Each comma-separated part keeps the text after its first underscore, and the parts are
		// joined with no separator: "a_X,b_Y" gives "XY". A part with no underscore is kept whole,
		// since indexOf returns -1 and the substring starts at 0.
		String[] parts = address.split(",");
		for (int i = 0; i < parts.length; i++) {
			sb.append(parts[i].substring(parts[i].indexOf("_")+1));
		}
		return sb.toString();
	}
	
	/**
	 * item 点击事件
	 *
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long rowId) {
			// Stored before the request because the detail loaders show the popup against it.
			itemView = view;
			// position indexes listMaps and is only meaningful while the adapter shows that same
			// list.
			String id = listMaps.get(position).get("id");
			App.showLog("id为"+id);
			
			JSONObject pMap = new JSONObject();
			JSONArray jArray = new JSONArray(); 		//参数数组
			try {	
				pMap.put("SYNC_ACT",itemAct);
				pMap.put("ID", id);
				// A JSONException here is only printed; the request is still sent with whatever
				// was put.
				AppStaticUtil.parm(pMap);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jArray.add(pMap);
			showLog("详情参数", jArray.toString());
			
			// Stays up until the reply arrives and MyHandler or a detail loader cancels it.
			loadDialog.show();
			
			// msgWhat decides which detail loader receives the reply.
			API.get().sendPost(jArray.toString(), handler, msgWhat);
		}
	}
	
	/**
	 * 查询失败
	 */
	private void queryFail(){
		// Shows the query form again and hides results so another query can be made.
		showToast("加载失败");
		llData.setVisibility(View.GONE);
		llQuery.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 加载失败
	 */
	private void loadFailed(){
		// Used when detail data is empty or unreadable; it only cancels the dialog and shows a
		// toast, leaving the list unchanged.
		if(loadDialog != null)
			loadDialog.cancel();
		showToast("加载失败");
	}
	

	@Override
	public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
		
		switch (p.getId()) {			
			case R.id.sp_shi:
				// The city list is read from AppStore under the province ID, so util.load must
				// have cached it before any selection; pos indexes that list, and the county
				// spinner then loads for the chosen city.
				shiList = (List<Map<String, String>>) AppStore.getCache(shengId);
				shiId = shiList.get(pos).get("id");
				util.load(xianList, xianAdapter, spXian, shiId, "请选择县级名称");
				break;
	
			case R.id.sp_xian:
				// The county list is cached under the current city ID.
				xianList = (List<Map<String, String>>) AppStore.getCache(shiId);
				xianId = xianList.get(pos).get("id");
				break;
			default:
				break;
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> p) {
		
	}

	@Override
	public void onCheckedChanged(RadioGroup gp, int checkId) {
		// Each group changes different shared fields; rg_cxtype switches the form sections and the
		// routing of row-tap replies.
		if(gp.getId() == R.id.rg_cxtype){
			switch (checkId) {
				case R.id.rb_ry:
					llRy.setVisibility(View.VISIBLE);
					llJgtj.setVisibility(View.GONE);
					llData.setVisibility(View.GONE);
					btnCx.setText("查    询");
					czType = "rycx";
					// Person-detail itemAct follows vetType at the moment this button is checked;
					// the person-type radio updates it again later.
					itemAct = vetType.equals("1")?"AIS-2008000100000002":"AIS-2008000200000002";
					msgWhat = 2;
					break;
				case R.id.rb_jg:
					llRy.setVisibility(View.GONE);
					llJgtj.setVisibility(View.GONE);
					llData.setVisibility(View.GONE);
					btnCx.setText("查    询");
					czType = "jgcx";
					itemAct = "AIS-2013000100000002";
					msgWhat = 4;
					break;
				// Statistics leaves itemAct and msgWhat unchanged; load_tj clears the row
				// listener, so they go unused.
				case R.id.rb_jgtj:
					llRy.setVisibility(View.GONE);
					llJgtj.setVisibility(View.VISIBLE);
					llData.setVisibility(View.GONE);
					llPage.setVisibility(View.GONE);
					btnCx.setText("统    计");
					czType = "jgtj";
					break;
	
				default:
					break;
			}
		}else if(gp.getId() == R.id.rg_rytype){
			switch (checkId) {
				// list_act, vetType, xq_data and itemAct switch together, keeping the list
				// request, the detail request and the detail reply key consistent.
				case R.id.rb_sy:
					list_act = "AIS-2008000100000001";
					vetType = "1";
					xq_data = "VETERINARY_DATA";
					itemAct = "AIS-2008000100000002";
					break;
				case R.id.rb_xjy:
					list_act = "AIS-2008000200000001";
					itemAct = "AIS-2008000200000002";
					vetType = "0";
					xq_data = "ASSISUSER_DATA";
					break;
	
				default:
					break;
			}
		}else if(gp.getId() == R.id.rg_rank){
			switch (checkId) {
				// Sets the SEARCHLEVEL sent with person queries.
				case R.id.rb_bj:
					searchLevel = "0";
					break;
				case R.id.rb_xj:
					searchLevel = "1";
					break;
				default:
					break;
			}
		}
	}


	@Override
	public void onClick(View w) {
		switch (w.getId()) {
			case R.id.btn_cx:
				// A new query resets to page 1 and sets the flag so TOTAL is read again.
				if(czType.equals("jgcx")){
					pageNo = "1";
					isCxjgFirst = true;
					queryJgcx(pageNo);
					return ;
				}
				if(czType.equals("jgtj")){
					queryJgtj();
					return ;
				}
				if(czType.equals("rycx")){
					pageNo = "1";
					isSyFirst = true;
					isXjyFirst = true;
					queryRycx(pageNo);
					return ;
				}
				break;
			// The arrows step pageNo by one and resend; any type other than jgcx goes to the
			// person query. load_ry and load_jg hide each arrow where stepping would leave the
			// page range.
			case R.id.tv_pre:
				pageNo = String.valueOf(Integer.valueOf(pageNo)-1);
				if(czType.equals("jgcx")){
					queryJgcx(pageNo);
					return ;
				}
				isSyFirst = true;
				isXjyFirst = true;
				queryRycx(pageNo);
				break;
			case R.id.tv_next:
				pageNo = String.valueOf(Integer.valueOf(pageNo)+1);
				if(czType.equals("jgcx")){
					queryJgcx(pageNo);
					return ;
				}
				isSyFirst = true;
				isXjyFirst = true;
				queryRycx(pageNo);
				break;
				
			case R.id.btn_go:
				// Blank input, a page above pages, a page below 1, or the current page each stop
				// with a toast; for example, 5 with pages "3" is refused. Any other page becomes
				// pageNo.
				String page = etPage.getText().toString().trim();
				if(AppStaticUtil.isBlank(page)){
					showToast("页码不能为空");
					return ;
				}
				if(Integer.valueOf(page) > Integer.valueOf(pages)){
					showToast("您输入的页码超过了当前总页数");
					return ;
				}
				if(Integer.valueOf(page) < 1){
					showToast("页码不能小于1");
					return ;
				}
				if(page.equals(pageNo)){
					showToast("您输入的页码是当前页");
					return ;
				}
				pageNo = page;
				if(czType.equals("jgcx")){
					queryJgcx(pageNo);
					return ;
				}
				isSyFirst = true;
				isXjyFirst = true;				
				queryRycx(pageNo);
				break;
			default:
				break;
		}
		
	}
	
	
	/**
	 * http请求返回处理
	 *
	 */
	private static class MyHandler extends BaseHandler {
		/**
		 * A weak reference keeps queued replies from holding the activity; a reply that arrives
		 * after the activity is collected is dropped.
		 */
		WeakReference<ActivityJiGou> activityRef;
		
		public MyHandler(Context context, ActivityJiGou activity) {
			super(context);
			this.activityRef = new WeakReference<ActivityJiGou>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActivityJiGou activity = activityRef.get();
			if(activity == null)
				return ;
			super.handleMessage(msg);
			// msg.obj carries the reply text, and msg.what matches the code passed to sendPost.
			switch (msg.what) {
				case 1:	
					activity.load_ry(msg.obj.toString());				//执业兽医、协检员信息
					break;
				case 2:	
					activity.load_ry_detail(msg.obj.toString());		//查看兽医、协检员详情
					break;
				case 3:	
					activity.load_jg(msg.obj.toString());				//机构查询
					break;
				case 4:	
					activity.load_jg_detail(msg.obj.toString());		//机构查询详情
					break;
				case 5:	
					activity.load_tj(msg.obj.toString());				//机构统计
					break;
				default:
					break;
			}
			
			// Runs after every message that reaches the switch, so the dialog closes even when a
			// loader returned early.
			if(activity.loadDialog != null)
				activity.loadDialog.cancel();
		}
	}

}
