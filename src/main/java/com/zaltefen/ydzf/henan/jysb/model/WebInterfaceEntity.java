package com.zaltefen.ydzf.henan.jysb.model;

/**
 * 
 * 功能:页面js接口
 */
public class WebInterfaceEntity {

	/** 随机id */
	public String _NONCE_ID;

	/**
	 * 回调类型
	 */
	public String CALLBACKTYPE;

	/**
	 * 页面内容
	 */
	public String DESCRIPTION;

	/** 经度 */
	public String GPS_X;

	/** 纬度 */
	public String GPS_Y;
}
