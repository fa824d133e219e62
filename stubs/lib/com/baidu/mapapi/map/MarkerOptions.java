/* Plain stand-in for the Baidu map SDK, a map renderer that is not rebuilt here: a marker's icon (where it stands is not kept). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

	private BitmapDescriptor icon;

	/**
	 * The position is dropped, unlike Baidu's MarkerOptions, which keeps it.
	 */
	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	@Override
	Overlay create() {
		return new Marker(icon);
	}
}
