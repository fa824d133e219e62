/*
 * Android screen that searches supervision records of one place type, filtered by city, county and
 * a search key, and pages through the results. The query button and the pager controls call
 * getData, which posts a JSON request; MyHandler routes reply 1 to loadList, which fills the list
 * and pager arrows. Tapping a row posts a detail request; reply 2 goes to loadDetail, which shows
 * a popup over that row. pageNo, pages, shiId, xianId, list and itemView are shared between these
 * steps, so a detail request depends on a list already loaded.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.BaseActivity;
import com.zaltefen.ydzf.henan.jysb.BaseHandler;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.adapter.ListSelectAdapter;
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
 * 监督制度-监督档案
 */
public class ActivityJianDuDangAn extends BaseActivity implements
		OnItemSelectedListener, OnClickListener {
	private Button btnCx;
	private LinearLayout llLoading;
	private LinearLayout llData;
	private TextView tvPre;
	private TextView tvNext;
	private EditText etPage;
	private Button btnGo;
	private TextView tvPage;

	private List<Map<String, String>> shiList;
	private ListSpinnerAdapter shiAdapter;
	private List<Map<String, String>> xianList;
	private ListSpinnerAdapter xianAdapter;
	/**
	 * "1" means no city chosen; getData then leaves the city and county out of the area path.
	 */
	private String shiId = "1";
	private String xianId = "1";

	private ListView lv;
	private List<Map<String, String>> list;

	private AppUtil util;

	private MyHandler handler;
	private ProgressDialog loadDialog;

	private TextView tvTitle;
	/**
	 * Paging values are kept as decimal strings and are converted with Integer.valueOf only for
	 * arithmetic and range checks.
	 */
	private String total = "0"; // 总记录数
	private boolean isFirst = true;
	private String pageNo = "1";
	private String pages = "1"; // 总页数

	private EditText etSearchKey;
	private Spinner spShi;
	private Spinner spXian;

	/**
	 * Both come from the launching intent; placeTypeNo is sent as SYNC_ACT for list queries and is
	 * also the base of the detail action code.
	 */
	private String placeType = "";
	private String placeTypeNo = "";

	/**
	 * The row view that was last tapped, used as the anchor when the detail popup is shown.
	 */
	private View itemView;
	private PopupWindow popup;// 弹出popupwindow
	private TextView popupTvName;
	private TextView popupTvAddress;
	private TextView popupTvUser;
	private TextView popupTvTel;
	private Button popupBtnBack;
	private View view;
	/**
	 * Name of the tapped row, shown in the popup when the detail reply has no usable farmName.
	 */
	private String placeName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiandudangan);
		// The handler keeps only a weak reference to this activity, so a pending reply does not
		// keep it in memory.
		handler = new MyHandler(this, this);
		util = new AppUtil(this);
		initView();
	}

	/**
	 * 获取控件
	 */
	private void initView() {
		// The launching intent must carry extras with "type" (title text) and "type_no" (action
		// code).
		Bundle bundle = getIntent().getExtras();
		placeType = bundle.getString("type");
		placeTypeNo = bundle.getString("type_no");

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(placeType);
		etSearchKey = (EditText) findViewById(R.id.et_search_key);
		spShi = (Spinner) findViewById(R.id.sp_shi);
		spShi.setOnItemSelectedListener(this);
		spXian = (Spinner) findViewById(R.id.sp_xian);
		spXian.setOnItemSelectedListener(this);
		btnCx = (Button) findViewById(R.id.btn_cx);
		btnCx.setOnClickListener(this);
		llLoading = (LinearLayout) findViewById(R.id.ll_cx_loading);
		llData = (LinearLayout) findViewById(R.id.ll_data);
		tvPre = (TextView) findViewById(R.id.tv_pre);
		tvPre.setOnClickListener(this);
		tvNext = (TextView) findViewById(R.id.tv_next);
		tvNext.setOnClickListener(this);
		etPage = (EditText) findViewById(R.id.et_page);
		btnGo = (Button) findViewById(R.id.btn_go);
		btnGo.setOnClickListener(this);
		tvPage = (TextView) findViewById(R.id.tv_page);
		lv = (ListView) findViewById(R.id.lv);

		loadDialog = new ProgressDialog(this);
		loadDialog.setMessage("正在加载...");

		// The root area id is also the AppStore cache key from which onItemSelected reads the city
		// list back.
		util.load(shiList, shiAdapter, spShi,
				"2c9081851baf7c52011bafce9a810071", "请选择市级名称");
	}

	/**
	 * 加载数据列表
	 * 
	 * @param pageNo
	 *            请求的页码
	 */
	private void getData(String pageNo) {
		try {
			String searchKey = etSearchKey.getText().toString().trim();

			llLoading.setVisibility(View.VISIBLE);
			llData.setVisibility(View.GONE);
			btnCx.setVisibility(View.GONE);

			// Area path grows from the root: city "A" with no county gives root + ",A", and county
			// "B" gives root + ",A,B". A county is added only when a city is chosen.
			String areaId = "2c9081851baf7c52011bafce9a810071";
			if (!shiId.equals("1")) {
				areaId += "," + shiId;
				if (!xianId.equals("1")) {
					areaId += "," + xianId;
				}
			}

			JSONObject obj = new JSONObject();
			obj.put("SYNC_ACT", placeTypeNo);
			obj.put("PAGESIZE", Constant.PAGE_SIZE);
			obj.put("PAGENO", pageNo);
			obj.put("AREAID", areaId);
			obj.put("SEARCH_KEY", searchKey);
			AppStaticUtil.parm(obj);

			JSONArray arr = new JSONArray();
			arr.add(obj);
			showLog("监督档案查询参数 ", arr.toString());
			// The request is sent as a one-element JSON array; the reply comes back to MyHandler
			// with what = 1.
			API.get().sendPost(arr.toString(), handler, 1);
		} catch (Exception e) {
		}
	}

	/**
	 * 生成列表
	 * 
	 * @param json
	 *            返回值
	 */
	private void loadList(String json) {
		try {
			// The query button and data area are restored before parsing, so every outcome leaves
			// the loading indicator hidden.
			btnCx.setVisibility(View.VISIBLE);
			llLoading.setVisibility(View.GONE);
			llData.setVisibility(View.VISIBLE);

			showLog("监督档案查询结果：", json);
			JSONObject jsonObj = JSON.parseObject(json);
			JSONArray arr = JSON.parseArray(jsonObj.getString("RECORD_LIST"));

			// An empty RECORD_LIST counts as a failure, which hides the data area.
			if (arr.size() == 0) {
				cxFail();
				return;
			}

			// 当前记录总数
			if (isFirst) {
				total = jsonObj.getString("TOTAL");
				isFirst = true;
				pages = AppStaticUtil.getPages(total);
			}
			tvPage.setText(pageNo + "/" + pages + "页");
			// Arrow visibility follows the page: with pages "3", page "1" hides previous and shows
			// next, page "2" shows both, and page "3" hides next.
			if (pageNo.equals("1")) {
				tvPre.setVisibility(View.INVISIBLE);
				if (pages.equals("1")) {
					tvNext.setVisibility(View.INVISIBLE);
				} else {
					tvNext.setVisibility(View.VISIBLE);
				}
			} else {
				if (pageNo.equals(pages)) {
					tvPre.setVisibility(View.VISIBLE);
					tvNext.setVisibility(View.INVISIBLE);
				} else {
					tvPre.setVisibility(View.VISIBLE);
					tvNext.setVisibility(View.VISIBLE);
				}
			}

			// The list is rebuilt on every load, and the row-click handler reads it by position,
			// so rows and entries stay aligned.
			list = new ArrayList<Map<String, String>>();
			for (int i = 0; i < arr.size(); i++) {
				JSONObject obj = arr.getJSONObject(i);

				Map<String, String> map = new HashMap<String, String>();
				map.put("id", obj.getString("ID"));
				map.put("name", obj.getString("NAME"));
				list.add(map);
			}

			lv.setAdapter(new ListSelectAdapter(this, list));
			lv.setOnItemClickListener(new ItemClickListener());
		} catch (Exception e) {
			cxFail();
		}
	}

	/**
	 * 监督档案详情
	 * 
	 * @param json
	 *            返回值
	 */
	private void loadDetail(String json) {
		showLog("监督档案详情结果：", json);
		// A new popup view and window are made for every detail reply.
		view = getLayoutInflater().inflate(R.layout.popup_jddaxq, null);
		popupBtnBack = (Button) view.findViewById(R.id.btn_close);
		popupTvName = (TextView) view.findViewById(R.id.tv_name);
		popupTvAddress = (TextView) view.findViewById(R.id.tv_address);
		popupTvUser = (TextView) view.findViewById(R.id.tv_user);
		popupTvTel = (TextView) view.findViewById(R.id.tv_tel);
		popupBtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});

		popup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// A background drawable together with focus lets the popup take touches outside itself and
		// the back key.
		popup.setBackgroundDrawable(new PaintDrawable());
		popup.setFocusable(true);

		try {
			JSONObject obj = JSON.parseObject(json);
			JSONObject iObj = JSON.parseObject(obj.getString("RECORD_DATA"));

			// A failed farmName read falls back to the name taken from the tapped list row.
			try {
				popupTvName.setText(iObj.getString("farmName"));
			} catch (Exception e) {
				popupTvName.setText(placeName);
			}
			popupTvAddress.setText(iObj.getString("dispAddress"));
			try {
				popupTvUser.setText(iObj.getString("legalName"));
			} catch (JSONException e) {
				popupTvUser.setText("");
			}
			try {
				popupTvTel.setText(iObj.getString("legalTel"));
			} catch (JSONException e) {
				popupTvTel.setText("");
			}

			loadDialog.cancel();
			// The popup fills the screen, centred against the tapped row's window.
			popup.showAtLocation(itemView, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
			// Any parse failure closes the dialog and shows the failure toast instead of the
			// popup.
			cancelDialog();
		}
	}

	/**
	 * 查询失败的统一处理
	 */
	private void cxFail() {
		// Shows the query button again and hides both the loading indicator and the data area.
		showToast("加载失败");
		btnCx.setVisibility(View.VISIBLE);
		llLoading.setVisibility(View.GONE);
		llData.setVisibility(View.GONE);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Choosing a city reads the city list from the AppStore cache and reloads county options
		// keyed by that city's id. The county list is read back from the cache under the same city
		// id.
		switch (parent.getId()) {
		case R.id.sp_shi:
			shiList = (List<Map<String, String>>) AppStore
					.getCache("2c9081851baf7c52011bafce9a810071");
			shiId = shiList.get(position).get("id");
			util.load(xianList, xianAdapter, spXian, shiId, "请选择县级名称");
			break;
		case R.id.sp_xian:
			xianList = (List<Map<String, String>>) AppStore.getCache(shiId);
			xianId = xianList.get(position).get("id");
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cx: // 查询
			pageNo = "1";
			try {
				getData(pageNo);
			} catch (Exception e) {
				cxFail();
			}
			break;
		case R.id.tv_pre: // 上一页
			// Previous and next change the page by one, e.g. "2" becomes "1", before the request
			// is sent. The arrows are hidden at the ends, so the page stays within 1..pages.
			pageNo = (Integer.valueOf(pageNo) - 1) + "";
			try {
				getData(pageNo);
			} catch (Exception e) {
				cxFail();
			}
			break;
		case R.id.tv_next: // 下一页
			pageNo = (Integer.valueOf(pageNo) + 1) + "";
			try {
				getData(pageNo);
			} catch (Exception e) {
				cxFail();
			}
			break;
		// Typed page is checked in order: blank, above the total, below 1, equal to the current
		// page. Only a page that passes all four checks is requested.
		case R.id.btn_go: // 跳转
			String page = etPage.getText().toString().trim();
			if (AppStaticUtil.isBlank(page)) {
				showToast("页码不能为空");
				break;
			}
			if (Integer.valueOf(page) > Integer.valueOf(pages)) {
				showToast("您输入的页码超过了当前总页数");
				break;
			}
			if (Integer.valueOf(page) < 1) {
				showToast("页码不能小于1");
				break;
			}
			if (page.equals(pageNo)) {
				showToast("您输入的页码是当前页");
				break;
			}
			pageNo = page;
			try {
				getData(pageNo);
			} catch (Exception e) {
				cxFail();
			}
			break;
		}
	}

	/**
	 * 点击监督档案详情
	 */
	private class ItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			itemView = view;
			String id = list.get(position).get("id");
			placeName = list.get(position).get("name");

			JSONObject obj = new JSONObject();
			try {
				// The detail action code replaces the last character of placeTypeNo with "2", e.g.
				// "X01" becomes "X02".
				obj.put("SYNC_ACT",
						placeTypeNo.substring(0, placeTypeNo.length() - 1) + 2);
				obj.put("ID", id);
				AppStaticUtil.parm(obj);
			} catch (JSONException e) {
				showToast("加载失败");
				return;
			}

			JSONArray arr = new JSONArray();
			arr.add(obj);
			showLog("监督档案详情参数：", arr.toString());
			// The dialog shown here is closed by MyHandler once the detail reply has been handled.
			loadDialog.show();
			API.get().sendPost(arr.toString(), handler, 2);
		}
	}

	/**
	 * 自定义Handler防止内存泄漏
	 */
	private static class MyHandler extends BaseHandler {
		/**
		 * If the activity has already been collected, the message is dropped.
		 */
		WeakReference<ActivityJianDuDangAn> activityRef;

		public MyHandler(Context context, ActivityJianDuDangAn activity) {
			super(context);
			activityRef = new WeakReference<ActivityJianDuDangAn>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActivityJianDuDangAn activity = activityRef.get();
			if (activity == null)
				return;

			// The base handler runs first, then the message is routed by what: 1 for the list, 2
			// for the detail.
			super.handleMessage(msg);
			if (msg.what == 1) {
				activity.loadList(msg.obj.toString());
			} else if (msg.what == 2) {
				activity.loadDetail(msg.obj.toString());
			}
			// The loading dialog is closed after every message, whatever its kind.
			if (activity.loadDialog != null)
				activity.loadDialog.cancel(); // 查询
		}
	}

	/**
	 * 关闭加载框并给出提示
	 */
	private void cancelDialog() {
		// Used when the detail reply cannot be parsed.
		if (loadDialog != null)
			loadDialog.cancel();
		showToast("加载失败");
	}
}
