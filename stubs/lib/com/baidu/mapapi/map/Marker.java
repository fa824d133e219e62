/* Plain stand-in for the Baidu map SDK, a map renderer that is not rebuilt here: a marker. */
package com.baidu.mapapi.map;

public class Marker extends Overlay {

	final BitmapDescriptor icon;

	Marker(BitmapDescriptor icon) {
		this.icon = icon;
	}
}
