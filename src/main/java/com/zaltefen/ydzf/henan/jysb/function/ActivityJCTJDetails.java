/*
 * Shows inspection records for one named entity: the name and date range come from the intent
 * extras, and a list query is posted under request code 1. MyHandler sends that reply to loadList,
 * which fills list with id/indate pairs shown as Gallery items. Selecting an item posts a detail
 * query for that ID under code 2, and loadData pairs the parsed fields with the Constant.JCCX_ITEM
 * labels in the ListView. The list field is shared by the gallery adapter, the selection listener
 * and loadList.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.BaseActivity;
import com.zaltefen.ydzf.henan.jysb.BaseHandler;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.utils.API;
import com.zaltefen.ydzf.henan.jysb.utils.AppStaticUtil;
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

public class ActivityJCTJDetails extends BaseActivity{

	/**
	 * Routes server replies back to this activity by request code while holding it only weakly.
	 */
	private MyHandler handler;
	private TextView tvTitle;
	private Gallery gallery;
	private ListView lv;
	private TextView tvInDate;
	/**
	 * Rebuilt on each successful detail load and backs the ListView's SimpleAdapter.
	 */
	private List<Map<String,String>> listXq = null;
	/**
	 * Backing data of the gallery adapter; loadList appends to it and the listener reads the ID at
	 * the selected position.
	 */
	private List<Map<String,String>> list;
	/**
	 * Ordered detail values; the value at index i is shown under the label Constant.JCCX_ITEM[i].
	 */
	private List<String> listStr = null;
	
	@Override
	protected void onCreate(Bundle bundel) {
		super.onCreate(bundel);
		setContentView(R.layout.activity_jctj_details);
		handler = new MyHandler(this, this);
		initView();
		
	}
	
	private void initView(){
		tvTitle = (TextView) findViewById(R.id.tv_title);
		gallery = (Gallery) findViewById(R.id.gallery);
		lv = (ListView) findViewById(R.id.lv);
		tvInDate = (TextView) findViewById(R.id.tv_indate);
		// Created before the request and before setAdapter, so getCount and loadList never see
		// null.
		list = new ArrayList<Map<String,String>>();
		Bundle bundel = getIntent().getExtras();
		String name = bundel.getString("name");
		String sDate = bundel.getString("sdate");
		String eDate = bundel.getString("edate");
		tvTitle.setText(name);
		// The request is asynchronous; its reply arrives later through the handler, so the adapter
		// can be attached right after.
		initData(name,sDate,eDate);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(new ItemSelectedListener());
	}
	
	private void initData(String name, String sDate, String eDate) {
		try {
			JSONObject object;
			object = new JSONObject();
			object.put("SYNC_ACT", "AIS-2009000200000001");
			object.put("PAGESIZE", Constant.PAGE_SIZE);
			// Only the first page of results is asked for, with Constant.PAGE_SIZE entries per
			// page.
			object.put("PAGENO", "1");
			object.put("AREAID", "2c9081851baf7c52011bafce9a810071");
			object.put("SDATE", sDate);
			object.put("EDATE", eDate);
			object.put("KEYWORD", name);
			object.put("SEARCHLEVEL", 2);
			AppStaticUtil.parm(object);
			JSONArray array = new JSONArray();
			array.add(object);
			showLog("检查查询参数 ", array.toString());
			// Request code 1 makes MyHandler pass the reply to loadList.
			API.get().sendPost(array.toString(), handler, 1);
		} catch (Exception e) {
		}
	}

	/**
	 * 检查记录：日期列表
	 */
	private void loadList(String result) {
		// A reply without RECORD shows the failure toast; an empty array adds nothing and still
		// refreshes.
		JSONArray array = JSON.parseObject(result).getJSONArray("RECORD");
		if(array == null){
			showToast("加载失败");
			return;
		}
		for (int i = 0; i < array.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", array.getJSONObject(i).getString("ID"));
			map.put("indate", array.getJSONObject(i).getString("INDATE"));
			// Entries are appended, never cleared, so the gallery grows with each reply handled
			// here.
			list.add(map);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 请求成功后，用以下来设置数据
	 */
	private void loadData(String result) {
		showLog("详情结果：", result);
		try {
			// Any parse failure leaves listStr null, which the check below reports as a load
			// failure.
			getListStr(result);
		} catch (Exception e) {
			listStr = null;
		}
		if(listStr == null || listStr.size() == 0){
			showToast("加载失败");
		}else{
			listXq = new ArrayList<Map<String,String>>();
			// The loop runs over the labels, so the order of values added in getListStr must match
			// Constant.JCCX_ITEM.
			for (int i = 0; i < Constant.JCCX_ITEM.length; i++) {
				Map<String, String> map = new HashMap<String,String>();
				map.put("title", Constant.JCCX_ITEM[i]);
				map.put("name", listStr.get(i));
				listXq.add(map);
			}
			showLog("详情长度", String.valueOf(listXq.size()));
			// A new adapter on each selection replaces the details of the previously selected
			// record.
			SimpleAdapter adapter = new SimpleAdapter(this, listXq, R.layout.comp_item, new String[]{"title","name"}, new int[]{R.id.tv_title,R.id.tv_content});
			lv.setAdapter(adapter);
		}
	}
	private void getListStr(String result) throws JSONException{
		listStr = new ArrayList<String>();
		// The detail fields sit in a nested JSON string, so it is parsed a second time.
		String data = JSON.parseObject(result).getString("CHECKRECORD_DATA");
		JSONObject obj = JSON.parseObject(data);
		listStr.add(obj.getString("placeType"));
		listStr.add(obj.getString("name"));
		listStr.add(obj.getString("legalName"));
		listStr.add(obj.getString("legalTel"));
		listStr.add(obj.getString("dispAddress"));
		listStr.add(obj.getString("certificateNo"));
		
		// If reading others throws, that line of the combined text shows empty.
		String others= "";
		try{
			others= obj.getString("others");
		}catch(JSONException e){
		}
		// Six inspection aspects are merged into one multi-line value at index 6, so together they
		// take a single label slot.
		listStr.add(
				"选址：" + obj.getString("selectArea") + "\n" +
				"布局：" + obj.getString("office") + "\n" +
				"设施设备：" + obj.getString("equipment") + "\n" +
				"制度记录：" + obj.getString("recorde") + "\n" +
				"防疫活动：" + obj.getString("activity") + "\n" +
				"其它：" + others); 
		
		listStr.add(obj.getString("existPro"));
		listStr.add(obj.getString("dealAdvice"));
		listStr.add(obj.getString("checkerA"));
		listStr.add(obj.getString("checkerB"));
		listStr.add(obj.getString("legalSign"));
	}
	/**
	 * Gallery监听事件
	 *
	 */
	private class ItemSelectedListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long rowId) {
			//点击后，获取ID发送请求
			final String id = list.get(position).get("id");
			tvInDate.setText(list.get(position).get("indate"));
			
			JSONObject object = new JSONObject();
			JSONArray array = new JSONArray(); 
			try {
				object.put("SYNC_ACT", "AIS-2009000200000002");
				object.put("ID", id);
				AppStaticUtil.parm(object);
				
			} catch (JSONException e) {

			}
			array.add(object);
			showLog("列表项参数", array.toString());
			// Request code 2 makes MyHandler pass the reply to loadData.
			API.get().sendPost(array.toString(), handler, 2);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
		
	}
	private static class MyHandler extends BaseHandler{
		
		WeakReference<ActivityJCTJDetails> activityRef;
		
		public MyHandler(Context context, ActivityJCTJDetails activity) {
			super(context);
			this.activityRef = new WeakReference<ActivityJCTJDetails>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ActivityJCTJDetails activity = activityRef.get();
			// Once the activity has been collected, the message is dropped before any base
			// handling.
			if(activity == null){
				return;
			}
			super.handleMessage(msg);
			if(msg.what==1){
				activity.loadList(msg.obj.toString());
			}
			if(msg.what==2){
				activity.loadData(msg.obj.toString());
			}
		}
	}
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.gallery_item, null);
			view.setBackgroundColor(0x30ff0000);
			TextView tv = (TextView) view.findViewById(R.id.tv);
			String inDate = list.get(position).get("indate");
			// A value such as "A B" is split at the space and shown as "A" over "B"; a value with
			// no space is shown unchanged, and parts after the second are dropped.
			String [] dates = inDate.split(" ");
			if(dates.length>=2){
				tv.setText(dates[0]+"\n"+dates[1]);
			}else{
				tv.setText(inDate);
			}
			return view;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row ID, as list entries have no numeric key.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	};
}
