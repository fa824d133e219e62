/* Plain stand-in for the Baidu map SDK, a map renderer that is not rebuilt here: the map view; its markers are its children. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MapView extends LinearLayout {

	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * These do nothing here; Baidu's MapView passes them to its map.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
