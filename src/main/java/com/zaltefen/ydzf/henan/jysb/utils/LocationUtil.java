/*
 * Keeps a system LocationManager and a LocationListener whose callbacks only write to the log
 * under the "GPS" tag. Each new fix logs its time, longitude, latitude and altitude, and each
 * provider status change logs one of three messages. init must run before lm is used, because the
 * field stays null until then.
 */
package com.zaltefen.ydzf.henan.jysb.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

public class LocationUtil {
	
	LocationManager lm;
	
	String TAG = "GPS";
	
	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			//位置更改时执行
			Log.i(TAG, "时间：" + location.getTime());
			Log.i(TAG, "经度：" + location.getLongitude());
			Log.i(TAG, "纬度：" + location.getLatitude());
			Log.i(TAG, "海拔：" + location.getAltitude());
		}

		@Override
		public void onProviderDisabled(String provider) {
			//provider被禁用时执行
		}

		@Override
		public void onProviderEnabled(String provider) {
			//provider被开启时执行
		}

		// Status codes other than the three LocationProvider constants fall through the switch
		// without any log line.
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			//provider的状态在可用、暂时不可用和无服务三个状态直接切换是执行
			switch(status)
			{
			case LocationProvider.AVAILABLE:
				Log.i(TAG, "当前GPS状态为可见状态");
				break;
			case LocationProvider.OUT_OF_SERVICE:
				Log.i(TAG, "当前GPS状态为服务区外状态");
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				Log.i(TAG, "当前GPS状态为暂停服务状态");
				break;
			}
		}
	};
	
	/**
	 * Looks up the location service from the given Context. Calling it again replaces lm with a
	 * fresh lookup.
	 */
	public void init( Context c){
		 lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);  
		
	}

}
