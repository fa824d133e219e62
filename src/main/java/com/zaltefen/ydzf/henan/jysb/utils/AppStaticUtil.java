/*
 * Static helpers used across the app: string checks, a random id, the common request fields,
 * network state, zero-padded date parts, page counts, and the full height of a ListView placed
 * inside a scroll view.
 */
package com.zaltefen.ydzf.henan.jysb.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltefen.ydzf.henan.jysb.App;
import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

/**
 * 静态工具
 */
public class AppStaticUtil {

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNumeric(String s) {
		// Only ASCII digits, at least one of them, pass; a sign, a decimal point or an empty
		// string fails.
		return s != null && s.matches("[0-9]+");
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 请求的公共参数：用户、令牌、位置、设备、版本
	 */
	public static JSONObject parm(JSONObject o) {
		// Mutates and returns the same object so calls can be chained; the token comes from the
		// same preference key that API sends as __tokens.
		o.put("__UID", Constant.userName);
		o.put("__TOKEN", App.get().getSharedPreferences(Constant.spName, Context.MODE_PRIVATE).getString("tokens", ""));
		o.put("__GPS_X", App.GPS_X);
		o.put("__GPS_Y", App.GPS_Y);
		o.put("__IMEI", App.IMEI);
		o.put("__VER", "APP.1.01");
		return o;
	}

	public static boolean isNetwork(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 月份（从0起）转为两位 */
	public static String parseMonth(int month) {
		// Calendar months start at 0, so 0 becomes "01" and 11 becomes "12".
		return parseDayOfMonth(month + 1);
	}

	public static String parseDayOfMonth(int day) {
		return day < 10 ? "0" + day : String.valueOf(day);
	}

	/**
	 * 总页数（每页20条），至少1页
	 */
	public static String getPages(String total) {
		int n = Integer.parseInt(total);
		// Rounds up: 41 records give (41+19)/20 = 3 pages and 20 give 1; 0 is mapped to 1 so there
		// is always a page. A non-numeric total makes parseInt throw NumberFormatException.
		return String.valueOf(n == 0 ? 1 : (n + 19) / 20);
	}

	/**
	 * 按所有行的高度设置列表高度（列表在滚动视图中时）
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// A measure spec of 0 is UNSPECIFIED, which lets each row take its natural height.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
