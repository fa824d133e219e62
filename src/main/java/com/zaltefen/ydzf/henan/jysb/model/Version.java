/*
 * Holds app update details; parse fills one from a JSON string with fastjson, so keys absent from
 * the JSON keep the field defaults.
 */
package com.zaltefen.ydzf.henan.jysb.model;

import com.alibaba.fastjson.JSON;

public class Version {

	//更新内容
	public String update_content = "";
	//版本号
	public String version_code = "1";
	//apk包名称
	public String apk_name = "";
	//apk下载地址
	public String apk_url = "";

	/**
	 * 解析JSON,返回更新版本对象
	 */
	public static Version parse(String json) {
		return JSON.parseObject(json, Version.class);
	}

}
