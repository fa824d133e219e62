/*
 * Reads start and end coordinates from string extras, where Y is latitude and X is longitude. It
 * shows them as longitude,latitude text, then asks AMapNavi to compute a driving route with the
 * default strategy and no waypoints.
 */
package com.zaltefen.ydzf.henan.jysb.navi;

import android.os.Bundle;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.BaseActivity;
import com.zaltefen.ydzf.henan.jysb.R;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;

import java.util.Collections;

/**
 * 导航：按起点、终点（经度 X、纬度 Y）规划驾车路线
 */
public class SimpleNaviRouteActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_route);
		((TextView) findViewById(R.id.def_head_tv)).setText("导航");
		NaviLatLng start = point("mNaviStartY", "mNaviStartX");
		NaviLatLng end = point("mNaviEndY", "mNaviEndX");
		((TextView) findViewById(R.id.navi_route_distance)).setText("起点：" + start.getLongitude() + "," + start.getLatitude()
				+ "\n终点：" + end.getLongitude() + "," + end.getLatitude());
		AMapNavi.getInstance(this).calculateDriveRoute(Collections.singletonList(start), Collections.singletonList(end), null,
				AMapNavi.DrivingDefault);
	}

	private NaviLatLng point(String lat, String lng) {
		// A missing extra gives null and parseDouble throws, so all four extras must be present
		// and numeric.
		return new NaviLatLng(Double.parseDouble(getIntent().getStringExtra(lat)), Double.parseDouble(getIntent().getStringExtra(lng)));
	}
}
