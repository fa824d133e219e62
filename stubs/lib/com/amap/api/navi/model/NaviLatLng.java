/* Stand-in for AMap navigation's NaviLatLng (a navigation engine that is not rebuilt here): a point of a route. */
package com.amap.api.navi.model;

public class NaviLatLng {

	private final double latitude;
	private final double longitude;

	public NaviLatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
