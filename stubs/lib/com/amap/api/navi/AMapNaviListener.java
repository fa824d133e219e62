/* Stand-in for AMap navigation's AMapNaviListener (a navigation engine that is not rebuilt here): the route's outcome. */
package com.amap.api.navi;

public interface AMapNaviListener {

	void onCalculateRouteSuccess();

	void onCalculateRouteFailure(int errorInfo);
}
