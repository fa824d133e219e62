/*
 * Plain stand-in for AMap navigation's AMapNavi, a navigation engine (routes, GPS guidance) that is not
 * rebuilt here: it takes the route request, keeps it, and tells its listener the route is ready.
 */
package com.amap.api.navi;

import android.content.Context;

import com.amap.api.navi.model.NaviLatLng;

import java.util.List;

public class AMapNavi {

	public static final int DrivingDefault = 0;

	private static AMapNavi instance;

	private AMapNaviListener listener;
	private List<NaviLatLng> from, to;

	public static AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi();
		}
		return instance;
	}

	public void setAMapNaviListener(AMapNaviListener listener) {
		this.listener = listener;
	}

	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
		this.from = from;
		this.to = to;
		if (listener != null) {
			listener.onCalculateRouteSuccess();
		}
		return true;
	}

	/** the start and end of the last route asked for */
	public List<NaviLatLng> getRouteFrom() {
		return from;
	}

	public List<NaviLatLng> getRouteTo() {
		return to;
	}
}
