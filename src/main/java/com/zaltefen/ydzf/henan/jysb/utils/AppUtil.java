/*
 * Helpers bound to one Context. The pickers open a date or time dialog and write the chosen value
 * into an EditText. The lookups build a JSON request whose SYNC_ACT selects the server action,
 * then stamp it with AppStaticUtil.parm. The request method posts it to the sync endpoint on a new
 * thread while the caller waits for the reply. The load method keeps region lists in AppStore
 * keyed by parent id, and the same list object is set as a Spinner's tag so the Spinner is only
 * rebound when the list changes.
 */
package com.zaltefen.ydzf.henan.jysb.utils;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.adapter.ListSpinnerAdapter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/***
 * 画面动作以外相关的一些工具类
 */
public class AppUtil {
	
	private Context context;
	public AppUtil(Context context) {
		this.context = context;
	}
	
	/**
	 * 初始化日期
	 * @param et 日期输入框组件
	 * @param year 年
	 * @param month 月
	 * @param day 日
	 */
	public void setDate(final EditText et, int year, int month, int day) {
        // The dialog's month is zero-based, and monthOfYear is passed to AppStaticUtil.parseMonth
        // unchanged; the text is year, month and day joined by hyphens.
        DatePickerDialog dpd = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener(){
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				et.setText(new StringBuilder().append(year).append("-")
						.append(AppStaticUtil.parseMonth(monthOfYear)).append("-")
                        .append(AppStaticUtil.parseDayOfMonth(dayOfMonth)).toString());
			}
        }, year, month, day);
        dpd.show();
	}
	
	/**
	 * 初始化日期(转换格式,便于界面显示)
	 * @param et 日期输入框组件
	 * @param year 年
	 * @param month 月
	 * @param day 日
	 */
	public void setDate2(final EditText et, int year, int month, int day) {
        DatePickerDialog dpd = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener(){
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// The dialog's month is zero-based, so it gets +1 here: monthOfYear 2 prints "3月".
				// substring(2) keeps only the last two digits of a four-digit year.
				et.setText(new StringBuilder().append(AppStaticUtil.parseDayOfMonth(dayOfMonth))
						.append("-").append((monthOfYear+1)).append("月-")
						.append((year+"").substring(2)).toString());
			}
        }, year, month, day);
        dpd.show();
	}
	
	/**
	 * 初始化时间
	 * @param et 时间输入框组件
	 * @param hour 小时
	 * @param minute 分钟
	 */
	public void setTime(final EditText et, int hour, int minute) {
        // The final true selects the 24-hour view.
        TimePickerDialog tpd = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener(){
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Hour and minute are appended without padding, so hour 9 and minute 5 give "9:5".
				et.setText(new StringBuilder().append(hourOfDay).append(":").append(minute).toString());
			}
        }, hour, minute, true);
        tpd.show();
	}

	/**
	 * 通用加载下拉列表item内容(如区域,车种,企业性质等),当前为空实现
	 * @param list 列表容器
	 * @param listSpinnerAdapter 适配器
	 * @param s 要加载到的下拉列表
	 * @param type 交易号
	 * @param selected 需要默认选择的那一项('0'就不默认选择了)
	 */
	@SuppressWarnings("unchecked")
	public void load(final List<Map<String, String>> list, final ListSpinnerAdapter listSpinnerAdapter, final Spinner s, final String type, final String selected){
		// The cache key is type, the parent id, and a cached list always starts with the
		// placeholder entry.
		List<Map<String, String>> areas = (List<Map<String, String>>) AppStore.getCache(type);
		//只有默认一项时(如上次请求失败)重新请求
		if (areas == null || areas.size() == 1 && !"1".equals(type)) {
			areas = new ArrayList<Map<String, String>>();
			// The placeholder always comes first, with id "1", and shows selected as its name.
			Map<String, String> single = new HashMap<String, String>();
			single.put("id", "1");
			single.put("name", selected);
			areas.add(single);
			// Type "1" never queries the server, so its list is only the placeholder.
			if (!"1".equals(type)) {
				JSONObject parm = new JSONObject();
				parm.put("SYNC_ACT", "AIS-2002000100000001");
				parm.put("PARENT_ID", type);
				try {
					//下级地区：id,名称,id,名称……
					JSONArray data = JSON.parseArray(JSON.parseObject(request(parm)).getString("SYNC_DATA"));
					// The loop steps two at a time, and i + 1 < size drops any unpaired tail: 5
					// elements give pairs (0,1) and (2,3), and element 4 is ignored.
					for (int i = 0; i + 1 < data.size(); i += 2) {
						Map<String, String> m = new HashMap<String, String>();
						m.put("id", data.getString(i));
						m.put("name", data.getString(i + 1));
						areas.add(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The list is cached even after a failure, which is what makes that retry possible.
			AppStore.addCache(type, areas);
		}
		//下拉框已是这一级的列表时不再重设
		if (s.getTag() != areas) {
			s.setTag(areas);
			s.setAdapter(new ListSpinnerAdapter(context, R.layout.spinner_item, areas));
		}
	};

	/**
	 * 加载分类
	 * @param type 分类类别
	 * @param master 上级分类
	 * @return 
	 */
	public List<Map<String, String>> loadSort(String type, String master){
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> single = new HashMap<String, String>();
		// Index 0 is a prompt row with only "sort", with no code, unit or haschild.
		single.put("sort", "请选择……");
		list.add(single);
		
		JSONObject parm = new JSONObject();
		parm.put("SYNC_ACT", "AIS-2018000100000001");
		parm.put("CATEGORYID", type);
		parm.put("KINDID", master);
		// Any failure, including a reply without RECORD (a NullPointerException), is caught, and
		// only the prompt row is returned.
		try {
			JSONArray record = JSON.parseObject(request(parm)).getJSONArray("RECORD");
			for (int i = 0; i < record.size(); i++) {
				JSONObject o = record.getJSONObject(i);
				Map<String, String> m = new HashMap<String, String>();
				// Fields missing from a record are stored as null.
				m.put("sort", o.getString("sort"));
				m.put("haschild", o.getString("haschild"));
				m.put("code", o.getString("code"));
				m.put("unit", o.getString("unit"));
				list.add(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 同步引擎请求：在子线程中发送，等待其结果
	 */
	private String request(JSONObject parm) throws InterruptedException, ExecutionException {
		// parm runs before __TOKEN is read, because no caller here sets that key itself.
		AppStaticUtil.parm(parm);
		final JSONArray json = new JSONArray();
		// The body is a JSON array that wraps the single parameter object.
		json.add(parm);
		final String tokens = parm.getString("__TOKEN");
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() {
				return new HttpUtil().postMethod(Constant.API_HOST_SYNC_SB, json.toJSONString(), tokens);
			}
		});
		new Thread(task).start();
		// get blocks the calling thread until the post returns; an exception thrown inside call
		// comes out as ExecutionException.
		return task.get();
	}

	/**
	 * 查询场站/结构列表(或其他分类字典)--禁用掉APP版的直接查询
	 * @param type：查询类别
	 * @param master：上节点节
	 */
	public List<Map<String, String>> getDwOrCpSort(String type, String master) throws JSONException, InterruptedException, ExecutionException{
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
		JSONObject parm = new JSONObject();
		parm.put("SYNC_ACT", "AIS-2018000100000001");//交易号主要的差别
		parm.put("CATEGORYID", type);
		parm.put("KINDID", master);
		
		AppStaticUtil.parm(parm);
		
		JSONArray json = new JSONArray();
		json.add(parm);

		//是否有网络
		if(!AppStaticUtil.isNetwork(context)){
			list = null;
		}
		return list;
	}

	/**
	 * 查询市属检测站
	 */
	public List<Map<String, String>> getJCZList() {
		//选择器集合
		List<Map<String, String>> jczList = new ArrayList<Map<String, String>>();
		// The default list is stored in AppStore under this key.
		String jczCacheKey = "JCZ_1";
		Map<String, String> single = new HashMap<String, String>();
		//默认选择
		single.put("id", "1");
		single.put("name", "请选择……");
		//查询条件
		final String areaId = "2c9081851baf7c52011bafce9a810071";
		final String pagesize = "20";	
		JSONObject param = new JSONObject();
		if(!AppStaticUtil.isNetwork(context)){
			//直接给个默认的
			jczList.add(0, single);
			AppStore.addCache(jczCacheKey, jczList);
		} else {
			try {
				param.put("SYNC_ACT", "AIS-2013001100000001");
				param.put("PAGESIZE", pagesize);
				param.put("PAGENO", "1");
				param.put("AREAID", areaId);
				param.put("SEARCH_KEY", "");
				AppStaticUtil.parm(param);
			} catch (JSONException e) {
				//直接给个默认的
				jczList.add(0, single);
				AppStore.addCache(jczCacheKey, jczList);
				return jczList;
			}
			
			JSONArray json = new JSONArray();
			json.add(param);
		}
		return jczList;
	}
	
	/**
	 * 解析返回结果中的RECORD_LIST,按ID/NAME存入列表
	 */
	private void parseJson(String result, List<Map<String, String>> list) throws JSONException {
		String data = JSON.parseObject(result).getString("RECORD_LIST");
		if (data != null && !data.isEmpty() && !data.equals("[]")) {
			Map<String, String> m;
			JSONArray ja = JSON.parseArray(data);
			for (int j = 0; j < ja.size(); j++) {
				JSONObject jsonObject = ja.getJSONObject(j);
				m = new HashMap<String, String>();
				m.put("id", jsonObject.getString("ID"));
				m.put("name", jsonObject.getString("NAME"));
				list.add(m);
			}
		}
	}
}
