/* Plain stand-in for the Baidu map SDK, a map renderer that is not rebuilt here: something drawn on the map, with the caller's data. */
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Overlay {

	private Bundle extraInfo;

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
