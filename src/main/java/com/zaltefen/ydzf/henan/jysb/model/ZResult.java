package com.zaltefen.ydzf.henan.jysb.model;

/**
 * 
 * 同步结果返回的处理
 */
public class ZResult {

	/**
	 * 任务编码
	 */
	public String SYNC_NO;

	/** 同步状态 */
	public String SYNC_STATUS;

	/** 同步异常提示 */
	public String SYNC_EXCEPTION;

}
