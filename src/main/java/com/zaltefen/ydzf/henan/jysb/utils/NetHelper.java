/*
 * Reports whether the network is available by delegating to AppStaticUtil.isNetwork.
 */
package com.zaltefen.ydzf.henan.jysb.utils;

import android.content.Context;

/**
 * 网络状态
 */
public class NetHelper {

	public static boolean checkNetwork(Context context) {
		return AppStaticUtil.isNetwork(context);
	}
}
