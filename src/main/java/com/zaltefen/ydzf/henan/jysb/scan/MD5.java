/*
 * Delegates hashing to App.MD5 and returns its result unchanged.
 */
package com.zaltefen.ydzf.henan.jysb.scan;

import com.zaltefen.ydzf.henan.jysb.App;

/**
 * MD5，32位小写
 */
public class MD5 {

	public static String GetMD5Code(String s) {
		return App.MD5(s);
	}
}
