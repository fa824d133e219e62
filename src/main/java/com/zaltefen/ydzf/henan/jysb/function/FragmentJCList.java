/*
 * Shows a paged search of inspection records filtered by city, county, date range and keyword, and
 * opens a full-screen popup with the details of a tapped record. Spinner selections set shiId and
 * xianId. The query button and the page controls call cx, which posts a JSON request tagged 1.
 * MyHandler sends each reply back to load_list, which fills the ListView. A tapped row posts a
 * request tagged 2, and its reply goes through load_detail and getListStr into the popup. The
 * fields pageNo, pages and list carry state between these steps, so a row click depends on the
 * list built by the last load_list.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltefen.ydzf.henan.jysb.BaseFragment;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance acts as the listener for both spinners and for every clickable view, so
 * onItemSelected and onClick tell the sources apart by view id.
 */
public class FragmentJCList extends BaseFragment implements OnItemSelectedListener, OnClickListener {
	
	private Spinner spShi;
	private Spinner spXian;
	
	private ListSpinnerAdapter shiAdapter;
	private ListSpinnerAdapter xianAdapter;
	
	private List<Map<String,String>> shiList;
	private List<Map<String,String>> xianList;
	
	private EditText etKeyword;
	private EditText etSdate,etEdate;
	private Button btnCx;
	private LinearLayout llCxLoading;
	
	private LinearLayout llQuery;
	
	private LinearLayout llData;
	private TextView tvPre;
	private TextView tvNext;
	private EditText etPage;
	private Button btnGo;
	private TextView tvPage;
	
	private ListView lv;
	
	private ProgressDialog loadDialog;
	
	private MyHandler handler;
	
	/**
	 * The value "1" means no city or county is chosen, and cx then leaves that level out of
	 * AREAID.
	 */
	private String shiId = "1";
	private String xianId = "1";
	/**
	 * Fixed province id: the city spinner is filled from it and it always opens AREAID.
	 */
	private String shengId = "2c9081851baf7c52011bafce9a810071";
	
	/**
	 * Paging values are kept as strings and parsed on each use; pages is the upper bound checked
	 * by the Go button.
	 */
	private String total = "0";
	private boolean isFirst = true;
	private String pageNo = "1";
	private String pages = "1";
	
	private AppUtil util;
	
	/**
	 * The row view last tapped, kept so load_detail can anchor the popup to it after the reply
	 * arrives.
	 */
	private View itemView;
	
	private List<String> listStr = null;
	private List<Map<String,String>> listXq = null;
	
	private View v_detail;
	private Button popupBtnBack;
	private ListView popupLv;
	
	private PopupWindow popup;
	
	View rootView;
	
	/**
	 * Runs network replies on the handler's thread and holds the fragment only weakly, so a
	 * pending reply does not keep a destroyed fragment alive.
	 */
	private static class MyHandler extends BaseHandler {

		WeakReference<FragmentJCList> fragmentRef;

		public MyHandler(Context activity, FragmentJCList fragment) {
			super(activity);
			fragmentRef = new WeakReference<FragmentJCList>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			FragmentJCList fragment = fragmentRef.get();
			// Drops the reply if the fragment was collected or detached, since both loaders need
			// getActivity().
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			super.handleMessage(msg);
			// The what codes match the tags passed to sendPost: 1 from cx, 2 from the row click.
			switch (msg.what) {
			case 1: // 列表结果
				fragment.load_list(msg.obj.toString());
				break;
			case 2: // 详情
				fragment.load_detail(msg.obj.toString());
				break;
			default:
				break;
			}
			
			// Runs after either loader, so the detail spinner is closed even when load_detail
			// returned early.
			if (fragment.loadDialog != null) {
				fragment.loadDialog.cancel();
			}
		}

	}
	
	
	public static FragmentJCList newInstance() {
		return new FragmentJCList();
	}
	
	public FragmentJCList(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_jclist, container, false);     
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must exist before initView and any cx call, because each request is posted with this
		// handler.
		handler = new MyHandler(getActivity(), this);
		
		initView();
	}

	private void initView() {
		llQuery = (LinearLayout) rootView.findViewById(R.id.ll_query);
		
		etKeyword = (EditText) rootView.findViewById(R.id.et_keyword);
		
		etSdate = (EditText) rootView.findViewById(R.id.et_sdate);
		etSdate.setOnClickListener(this);
		
		etEdate = (EditText) rootView.findViewById(R.id.et_edate);
		etEdate.setOnClickListener(this);
		
		spShi = (Spinner) rootView.findViewById(R.id.sp_shi);
		spShi.setOnItemSelectedListener(this);
		
		spXian = (Spinner) rootView.findViewById(R.id.sp_xian);
		spXian.setOnItemSelectedListener(this);
		
		btnCx = (Button) rootView.findViewById(R.id.btn_cx);
		btnCx.setOnClickListener(this);
		
		llCxLoading = (LinearLayout) rootView.findViewById(R.id.ll_cx_loading);
		llData = (LinearLayout) rootView.findViewById(R.id.ll_data);
		
		tvPre = (TextView) rootView.findViewById(R.id.tv_pre);
		tvPre.setOnClickListener(this);
		tvNext = (TextView) rootView.findViewById(R.id.tv_next);
		tvNext.setOnClickListener(this);
		
		etPage = (EditText) rootView.findViewById(R.id.et_page);
		
		btnGo = (Button) rootView.findViewById(R.id.btn_go);
		btnGo.setOnClickListener(this);
		
		tvPage = (TextView) rootView.findViewById(R.id.tv_page);
		
		lv = (ListView) rootView.findViewById(R.id.lv);
		
		util = new AppUtil(getActivity());
		loadDialog = new ProgressDialog(getActivity());
		loadDialog.setMessage("正在加载...");
    	loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
    	// Starts the cascade: filling the city spinner is expected to fire onItemSelected, which
    	// then fills the county spinner.
    	util.load(shiList, shiAdapter, spShi, shengId, "请选择市级名称");
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.sp_shi:
			//加载县级列表
			shiList = (List<Map<String,String>>) AppStore.getCache(shengId); 
			shiId = shiList.get(position).get("id");
			util.load(xianList, xianAdapter, spXian, shiId, "请选择县级名称");
			break;
		case R.id.sp_xian:
			//查询县级对应的id
			xianList = (List<Map<String,String>>) AppStore.getCache(shiId);
			xianId = xianList.get(position).get("id");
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
		case R.id.btn_cx:
			// A new search always starts from page 1, so stale page numbers from an earlier query
			// are dropped.
			pageNo = "1"; // 重置页码
			try {
				cx(pageNo);
			} catch (Exception e1) {
				cxFailed();
			}
			break;
		case R.id.tv_pre:
			// The previous and next arrows are hidden at the bounds by load_list, so pageNo stays
			// within 1..pages here.
			pageNo = String.valueOf(Integer.valueOf(pageNo) - 1); // 向前一页
			try {
				cx(pageNo);
			} catch (Exception e1) {
				cxFailed();
			}
			break;
		case R.id.tv_next:
			pageNo = String.valueOf(Integer.valueOf(pageNo) + 1); // 下一页
			try {
				cx(pageNo);
			} catch (Exception e1) {
				cxFailed();
			}
			break;
		case R.id.btn_go:
			String page = etPage.getText().toString().trim();
			
			// Checks run in order: blank, then above pages, then below 1, then same page. For
			// example, with pages "5", an entry of "7" is rejected, while "3" on page 2 sets
			// pageNo and queries.
			if (AppStaticUtil.isBlank(page)) {
				Toast.makeText(getActivity(), "页码不能为空", Toast.LENGTH_SHORT).show();
			} else if (Integer.valueOf(page) > Integer.valueOf(pages)) {
				Toast.makeText(getActivity(), "您输入的页码超过了当前总页数", Toast.LENGTH_SHORT).show();
			} else if (Integer.valueOf(page) < 1) {
				Toast.makeText(getActivity(), "页码不能小于1", Toast.LENGTH_SHORT).show();
			} else if (page.equals(pageNo)) {
				Toast.makeText(getActivity(), "您输入的页码是当前页", Toast.LENGTH_SHORT).show();
			} else {
				pageNo = page;
				try {
					cx(pageNo);
				} catch (Exception e1) {
					cxFailed();
				}
			}
			break;
		case R.id.et_sdate:
			// Both date fields are handed the same year, month and day, captured when the fragment
			// was built.
			util.setDate(etSdate, year, month, day);
			break;
		case R.id.et_edate:
			util.setDate(etEdate, year, month, day);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The calendar must be declared before year, month and day, since field initializers run in
	 * textual order.
	 */
	final Calendar calendar = Calendar.getInstance();
	private int year = calendar.get(Calendar.YEAR);
	private int month = calendar.get(Calendar.MONTH);
	private int day = calendar.get(Calendar.DAY_OF_MONTH);
	
	/**
	 * 按页码查询列表
	 */
	private void cx(String pageNo) {
		try {
			llCxLoading.setVisibility(View.VISIBLE);
			llData.setVisibility(View.GONE);
			btnCx.setVisibility(View.GONE);
			
			String keyword = etKeyword.getText().toString().trim();

			String sdate = etSdate.getText().toString().trim();
			
			String edate = etEdate.getText().toString().trim();
			
			// Builds the area path with no selection giving shengId, a city alone giving
			// "shengId,shiId", and a city plus county giving "shengId,shiId,xianId". A county is
			// ignored unless a city is chosen.
			String areaId = shengId;

			if (!shiId.equals("1")) {
				areaId = areaId + "," + shiId;
				if (!xianId.equals("1")) {
					areaId = areaId + "," + xianId;
				}
			}
			
			JSONObject obj = new JSONObject();
			obj.put("SYNC_ACT", "AIS-2009000200000001");
			obj.put("PAGESIZE", Constant.PAGE_SIZE);
			obj.put("PAGENO", pageNo);
			obj.put("AREAID", areaId);
			obj.put("SDATE", sdate);
			obj.put("EDATE", edate);
			obj.put("KEYWORD", keyword);
			obj.put("SEARCHLEVEL", 1);
			AppStaticUtil.parm(obj);
			
			JSONArray array = new JSONArray();
			// The server takes an array, so the single request object is wrapped.
			array.add(obj);
			
			showLog("检查查询参数 ", array.toString());
			// The reply comes back as message 1 and is handled by load_list.
			API.get().sendPost(array.toString(), handler, 1);
			
		} catch (Exception e) {
			cxFailed();
		}
	}
	
	/**
	 * 加载列表结果
	 * @param result
	 */
	private void load_list(String result) {
		
		try {
			// Visibility is reset before parsing, so a bad reply that throws still ends in
			// cxFailed with the loading row gone.
			btnCx.setVisibility(View.VISIBLE);
			llCxLoading.setVisibility(View.GONE);
			llData.setVisibility(View.VISIBLE);
			
			showLog("检查列表结果：", result);
			
			JSONObject obj = JSON.parseObject(result);
			JSONArray arr = obj.getJSONArray("RECORD");
			
			// An empty RECORD array keeps the query form shown; a reply with no RECORD at all
			// throws here and goes to cxFailed.
			if (arr.size() == 0) {
				llData.setVisibility(View.GONE);
				llQuery.setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), "无相关信息", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Total and page count are taken from each reply, because isFirst stays true.
			if (isFirst) {
				total = obj.getString("TOTAL");
				isFirst = true;
				pages = AppStaticUtil.getPages(total);
			}
			tvPage.setText(pageNo + "/" + pages + "页");
			
			// With pages "1" both arrows hide; on page 3 of 5 both show; on page 5 of 5 only the
			// previous arrow shows.
			if (pageNo.equals("1")) { // 第一页时
				tvPre.setVisibility(View.INVISIBLE); // 隐藏向前翻的按钮
				tvNext.setVisibility(pageNo.equals(pages) ? View.INVISIBLE : View.VISIBLE);
			} else if (pageNo.equals(pages)) { // 最后一页时
				tvPre.setVisibility(View.VISIBLE);
				tvNext.setVisibility(View.INVISIBLE); // 隐藏向后翻的按钮
			} else { // 其他
				tvPre.setVisibility(View.VISIBLE);
				tvNext.setVisibility(View.VISIBLE);
			}
			
			list = new ArrayList<Map<String,String>>();
			for (int i = 0; i < arr.size(); i++) {
				JSONObject json = arr.getJSONObject(i);
				Map<String,String> map = new HashMap<String,String>();
				map.put("id", json.getString("ID"));
				map.put("name", json.getString("NAME"));
				
				String indate = json.getString("INDATE");
				// "day time" becomes two lines, the day above the time; a value without a space is
				// kept whole.
				String[] indates = indate.split(" ");
				if (indates.length > 1) {
					map.put("indate", indates[0] + "\n" + indates[1]);
				} else {
					map.put("indate", indate);
				}
				list.add(map);
			}
			
			// Only name and indate are shown; id stays in each map for the row click.
			SimpleAdapter adapter = new SimpleAdapter(getActivity(), list, R.layout.tongzhi_item,
					new String[]{"name","indate"}, new int[]{R.id.tv_title,R.id.tv_date});
			
			lv.setAdapter(adapter);
			
			// The listener indexes into list, so it must be set after list is rebuilt.
			lv.setOnItemClickListener(new ItemClickListener());
			
			llQuery.setVisibility(View.GONE);
			
		} catch (Exception e) {
			cxFailed();
		}
	}
	
	/**
	 * 重置查询的加载中状态
	 */
	private void cxFailed() {
		// Returns the screen to the query form with the button usable again; both cx and load_list
		// fall back to it.
		showToast("加载失败");
		btnCx.setVisibility(View.VISIBLE);
		llCxLoading.setVisibility(View.GONE);
		llData.setVisibility(View.GONE);
		llQuery.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Rebuilt by each load_list; row positions in the ListView index straight into it.
	 */
	private List<Map<String,String>> list;
	private class ItemClickListener implements  android.widget.AdapterView.OnItemClickListener{
		
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int i, long id)
	    {
	    	itemView = view;
	    	
	        // The position i maps to the same index in list, since the adapter was built from it.
	        String itemId = list.get(i).get("id");
	        
	        JSONObject obj = new JSONObject();
	        JSONArray array = new JSONArray();
	        
	        try {
	        	obj.put("SYNC_ACT", "AIS-2009000200000002"); // 查看详情
	        	obj.put("ID", itemId);
	        	AppStaticUtil.parm(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        
	        array.add(obj);
	        
	        showLog("列表项参数", array.toString());
	        
	        // Shown here and cancelled by MyHandler after load_detail runs.
	        loadDialog.show();
			API.get().sendPost(array.toString(), handler, 2);
	    }
	    
	}
	
	/**
	 * 加载详情
	 * @param result
	 */
	private void load_detail(String result) {
		showLog("详情结果：", result);
		v_detail = getActivity().getLayoutInflater().inflate(R.layout.popup_jclist_details, null);
		
		popupBtnBack = (Button) v_detail.findViewById(R.id.btn_close);
		popupLv = (ListView) v_detail.findViewById(R.id.lv);
		
		popupBtnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		
		// The popup view and its close button are built fresh for every reply.
		popup = new PopupWindow(v_detail, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		popup.setBackgroundDrawable(new PaintDrawable());
		popup.setFocusable(true);
		
		// Any parse error sets listStr to null, so the check below treats it like an empty result.
		try {
			getListStr(result);
		} catch (Exception e2) {
			listStr = null;
		}
		
		if (listStr == null || listStr.size() == 0) {
			if (loadDialog != null) {
				loadDialog.cancel();
			}
			showToast("加载失败");
			return;
		}
		
		listXq = new ArrayList<Map<String,String>>();
		// Titles from Constant.JCCX_ITEM are paired with listStr by position, so getListStr must
		// add values in the same order as those titles.
		for (int i = 0; i < Constant.JCCX_ITEM.length; i++) {
			Map<String,String> map = new HashMap<String,String>();
			map.put("title", Constant.JCCX_ITEM[i]);
			map.put("name", listStr.get(i));
			listXq.add(map);
		}
		
		showLog("详情长度", String.valueOf(listXq.size()));
		
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), listXq, R.layout.comp_item,
				new String[]{"title","name"}, new int[]{R.id.tv_title,R.id.tv_content});
		
		popupLv.setAdapter(adapter);
		
		if (loadDialog != null) {
			loadDialog.cancel();
		}
		
		// Shown only on success, centred in the window of the row that was tapped.
		popup.showAtLocation(itemView, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Adds the detail values in a fixed order to listStr: six basic fields, one combined
	 * inspection text, existPro, then the four remaining fields.
	 */
	private void getListStr(String result) throws JSONException {
		
		listStr = new ArrayList<String>();
		JSONObject json = JSON.parseObject(result);
		JSONObject obj = json.getJSONObject("CHECKRECORD_DATA");
		
		listStr.add(obj.getString("placeType"));
		listStr.add(obj.getString("name"));
		listStr.add(obj.getString("legalName"));
		listStr.add(obj.getString("legalTel"));
		listStr.add(obj.getString("dispAddress"));
		listStr.add(obj.getString("certificateNo"));
		
		// A JSONException while reading others leaves the line as "其它：" with nothing after it.
		String others = "";
		try {
			others = obj.getString("others");
		} catch (JSONException e) {
			
		}
		
		// Joins six inspection aspects into one multi-line entry, each line labelled.
		listStr.add("选址：" + obj.getString("selectArea") + "\n" 
			+ "布局：" + obj.getString("office") + "\n" 
			+ "设施设备：" + obj.getString("equipment") + "\n" 
			+ "制度记录：" + obj.getString("recorde") + "\n" 
			+ "防疫活动：" + obj.getString("activity") + "\n" 
			+ "其它：" + others
		);
		
		// Any exception while reading existPro adds an empty string instead, keeping later entries
		// in their positions.
		try {
			listStr.add(obj.getString("existPro"));
		} catch (Exception e) {
			listStr.add("");
		}
		
		listStr.add(obj.getString("dealAdvice"));
		listStr.add(obj.getString("checkerA"));
		listStr.add(obj.getString("checkerB"));
		listStr.add(obj.getString("legalSign"));
		
	}
	
}
