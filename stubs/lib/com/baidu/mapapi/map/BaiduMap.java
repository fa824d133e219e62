/*
 * Plain stand-in for the Baidu map SDK, a map renderer that is not rebuilt here: shows each marker
 * as a tappable view of its MapView (no tiles are drawn, the map type and camera are not kept).
 */
package com.baidu.mapapi.map;

import android.view.View;
import android.widget.ImageView;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	private OnMarkerClickListener listener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapType(int mapType) {
	}

	public void animateMapStatus(MapStatusUpdate update) {
	}

	public void setMapStatus(MapStatusUpdate update) {
	}

	public Overlay addOverlay(OverlayOptions options) {
		final Overlay overlay = options.create();
		if (overlay instanceof Marker) {
			ImageView marker = new ImageView(view.getContext());
			marker.setImageBitmap(((Marker) overlay).icon.bitmap);
			marker.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) listener.onMarkerClick((Marker) overlay);
				}
			});
			view.addView(marker);
		}
		return overlay;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.listener = listener;
	}
}
