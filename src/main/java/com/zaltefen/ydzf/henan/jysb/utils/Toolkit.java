/*
 * Hashes a string with MD5 by delegating to App.MD5.
 */
package com.zaltefen.ydzf.henan.jysb.utils;

import com.zaltefen.ydzf.henan.jysb.App;

/**
 * 工具
 */
public class Toolkit {

	/** MD5，32位小写 */
	public static String md5(String s) {
		return App.MD5(s);
	}
}
