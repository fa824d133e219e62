/*
 * Shows a paged list of subjects for the action code passed in as the "num" argument, and opens a
 * detail popup when a row is tapped. Pulling to refresh clears the list and requests page 1 with
 * message code 1, and load-more requests the next page with code 2. Both codes end in loadList,
 * which appends rows. A row tap posts a detail request with code 3; the handler passes it to
 * loadDetail, which fills popup text fields and renders the HTML content in a WebView. pageIndex,
 * list and itemView are shared between the listeners and the handler.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.App;
import com.zaltefen.ydzf.henan.jysb.BaseFragment;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.utils.API;
import com.zaltefen.ydzf.henan.jysb.utils.AppStaticUtil;
import com.zaltefen.ydzf.henan.jysb.utils.Constant;
import com.zaltefen.ydzf.henan.jysb.widget.MyListView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zrc.widget.ZrcListView;

/**
 * 培训宣传列表
 *
 */
public class FragmentPeixun extends BaseFragment implements ZrcListView.OnItemClickListener {
	/**
	 * Used as SYNC_ACT for list requests, and compared in onItemClick to pick the detail request
	 * code.
	 */
	private String num="";//标记是培训还是宣传
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	private MyHandler handler;
	private WebView wvContent;
	private TextView tvZt;
	private TextView tvDw;
	private TextView tvDx;
	private TextView tvDd;
	private MyListView lv;
	private PopupWindow popup;
	private View view;
	private View itemView;
	View v;
	/**
	 * The page number is 1-based; loadList also reads it to decide which empty-result toast to
	 * show.
	 */
	private int pageIndex=1;
	/**
	 * onCreateView reads "num" back from these arguments; a fragment created without them gets
	 * null from getArguments() there.
	 */
	public static FragmentPeixun newInstance(String str){
		FragmentPeixun fragment = new FragmentPeixun();
        Bundle bundle = new Bundle();
        bundle.putString("num", str);
        fragment.setArguments(bundle);
        return fragment;
	}
	private SwipeRefreshLayout refreshView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		v = inflater.inflate(R.layout.fragment_peixun, container, false);
		this.num = this.getArguments().getString("num");
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	private void initView() {
		handler = new MyHandler(this);
		refreshView = (SwipeRefreshLayout)v.findViewById(R.id.refreshView);
		refreshView.setColorScheme(R.color.holo_green_light,
				R.color.holo_blue_light,R.color.holo_orange_light,R.color.holo_red_light);
		lv = (MyListView)v.findViewById(R.id.lv_result);
		adapter = new SimpleAdapter(getActivity(), list,
				R.layout.title_item, new String[] { "subject" }, new int[] { R.id.tv });
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The list is cleared before the request so page 1 replaces the old rows instead
				// of being appended to them.
				pageIndex = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				getData(pageIndex, 1);
			}
		});
		//加载更多
		lv.setOnLoadMoreStartListener(
			new ZrcListView.OnStartListener() {
				@Override
				public void onStart() {
					// The page number is advanced before the request is sent, so loadList sees the
					// page being loaded.
					pageIndex++;
					getData(pageIndex,2);
				}
			}
		);
		// The first load shows the refresh spinner and uses code 1, which turns it off when the
		// response arrives.
		refreshView.setRefreshing(true);
		getData(pageIndex, 1);
	}
	private void getData(int pageIndex,int what) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("SYNC_ACT", num);
			jo.put("PAGENO", pageIndex);
			jo.put("PAGESIZE", Constant.PAGE_SIZE);
			AppStaticUtil.parm(jo);
			JSONArray ja = new JSONArray();
			ja.add(jo);
			API.get().sendPost(ja.toString(), handler,what);
		} catch (JSONException e) {
			loadFail();
		}
	}
	public void loadList(String value) {
		try {
			JSONArray job = JSON.parseObject(value).getJSONArray("RECORD");
			// A page shorter than PAGE_SIZE is the last page. For example, with a size of 10, a
			// second page of 3 rows shows the no-more toast and still appends its 3 rows. An empty
			// page returns early without appending anything, and an empty first page says there is
			// no data.
			if(job.size()<Integer.parseInt(Constant.PAGE_SIZE)){
				if(pageIndex>1){
					showToast("没有更多数据");
				}
				if(job.size()==0){
					if(pageIndex==1){
						showToast("暂无数据");
					}
					return;
				}
			}
			for (int i = 0; i < job.size(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				// The id is kept for the detail request in onItemClick, and the subject is the
				// only column the adapter displays.
				map.put("id", job.getJSONObject(i).get("ID").toString());
				map.put("subject", job.getJSONObject(i).get("SUBJECT").toString());
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("暂无数据");
		}
		// The adapter is refreshed even after a parse failure, so rows already loaded stay shown.
		adapter.notifyDataSetChanged();
	}
	private void loadDetail(String value) {
		// A new popup is built for each detail response, and initView(View) rebinds the text
		// fields to this new view.
		view = getActivity().getLayoutInflater().inflate(R.layout.popup_px, null);
		popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setBackgroundDrawable(new PaintDrawable());
		popup.setFocusable(true);
		initView(view);
		// An empty response only closes the progress dialog; no popup is shown.
		if(value==null||value.equals("")){
			disDialog();
			return;
		}
		try {
			JSONObject jo = JSON.parseObject(value);
			JSONObject joDetail = jo.getJSONObject("TRAIN_DATA");
			tvZt.setText(joDetail.getString("subject"));
			tvDw.setText(joDetail.getString("company"));
			tvDx.setText(joDetail.getString("trainObj"));
			tvDd.setText(joDetail.getString("location"));
			// This placeholder HTML is shown when the record has no content or its content is
			// null.
			String content = "<p align='center'>暂无内容</p>";
			try {
				if(joDetail.getString("content") != null){
					content = joDetail.getString("content");
				}
			} catch (JSONException e) {
			}
			wvContent.setBackgroundColor(Color.TRANSPARENT);
			wvContent.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
			// itemView is the row tapped in onItemClick, used here only as the popup's anchor.
			popup.showAtLocation(itemView, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
			showToast("加载失败");
		}
		// The progress dialog closes whether parsing succeeded or failed.
		disDialog();
	}
	private void initView(View view) {
		wvContent = (WebView) view.findViewById(R.id.wv_content);
		tvZt = (TextView) view.findViewById(R.id.tv_zt);
		tvDw = (TextView) view.findViewById(R.id.tv_dw);
		tvDx = (TextView) view.findViewById(R.id.tv_dx);
		tvDd = (TextView) view.findViewById(R.id.tv_dd);
	}
	/**
	 * Codes: 1 is a refresh page, 2 is a load-more page, 3 is a detail record and -1 is a failure.
	 */
	private static class MyHandler extends Handler{
		private WeakReference<FragmentPeixun> fragmentRef;
		MyHandler(FragmentPeixun frag) {
			fragmentRef = new WeakReference<FragmentPeixun>(frag);
		}
		@Override
		public void handleMessage(Message msg) {
			FragmentPeixun fragment = fragmentRef.get();
			if(fragment == null || fragment.getActivity() == null){
				return;
			}
			super.handleMessage(msg);
			if(msg.what==1){
				App.showLog(fragment.pageIndex+"---------------------------");
				// If refreshView is null, the response is dropped before loadList runs.
				if(fragment.refreshView==null){
					App.showLog("-------nulll--------");
					return;
				}
				fragment.refreshView.setRefreshing(false);
				fragment.loadList(msg.obj.toString());
			}
			if(msg.what==2){
				fragment.lv.setLoadMoreSuccess();
				fragment.loadList(msg.obj.toString());
			}
			if(msg.what==3){
				fragment.loadDetail(msg.obj.toString());
			}
			if(msg.what==-1){
				fragment.disDialog();
				fragment.loadFail();
			}
		}
	}
	@Override
	public void onItemClick(ZrcListView parent, View view,
			int position, long id) {
		// The tapped row is kept as the popup anchor. The dialog shown here is closed by
		// loadDetail or by the -1 path.
		itemView = view;
		showDialog();
		//获取当前选中项的ID
		String source_id = list.get(position).get("id");
		JSONObject jo = new JSONObject();
		try {
			//如果是培训
			if(num.equals("AIS-2004000100000001")){
				//参数是培训参数
				jo.put("SYNC_ACT", "AIS-2004000100000002");
			}else{
				//参数是宣传参数
				jo.put("SYNC_ACT", "AIS-2004000200000002");
			}
			jo.put("TRAINID", source_id);
			AppStaticUtil.parm(jo);
		} catch (JSONException e) {
			// Setting jo to null sends a build failure down the same loadFail path as below.
			jo = null;
		}
		if(jo == null){
			loadFail();
		}else{
			JSONArray ja = new JSONArray();
			ja.add(jo);
			showLog("培训宣传列表项参数", ja.toString());
			API.get().sendPost(ja.toString(), handler,3);
		}
	}
}
